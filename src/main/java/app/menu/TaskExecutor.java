/*
 * Tasks given to the shared executor run one at a time, in the order they were submitted.
 */
package app.menu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The one background thread that downloads go through. */
public final class TaskExecutor {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ExecutorService getInstance() {
        return executor;
    }
}
