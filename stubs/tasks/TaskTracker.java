package tasks;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for a tracker of pending tasks: its owner's handler hears of each completed one. */
public class TaskTracker {
    public TaskTracker owner = this;
    public TaskHandler handler;
    public final Set<Integer> pendingIds = new HashSet<Integer>();
}
