package tasks;

/** Stand-in for what is told that a tracked task is complete. */
public interface TaskHandler {
    void complete(Task task);
}
