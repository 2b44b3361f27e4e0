/*
 * Base of background tasks: each gets an id at construction and carries a cancel flag.
 */
package unnamed;

/**
 * A unit of work run by TaskExecutor: onPreExecute on the calling (main) thread, call() on the
 * worker thread, then onPostExecute(result) on the main thread unless the task was cancelled.
 */
public abstract class BaseTask {
    private static long lastId;

    // Unique per task, so late results of an older task can be told apart.
    public long id;
    public volatile boolean cancelled;

    public BaseTask() {
        // Locked on the class, so tasks built on different threads never share an id; the first id
        // is 1.
        synchronized (BaseTask.class) {
            id = ++lastId;
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public void onPreExecute() {
    }

    public abstract Object call();

    public void onPostExecute(Object result) {
    }
}
