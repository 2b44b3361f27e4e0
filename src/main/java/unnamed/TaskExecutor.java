/*
 * Each BaseTask runs onPreExecute on the caller's thread, then call on the single worker, then
 * onPostExecute on the main thread through a main-looper Handler. Tasks run in submission order. A
 * task whose cancelled flag is seen set is not delivered.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one at a time on a single worker thread and hands each result back to the main
 * thread.
 */
public class TaskExecutor {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public void execute(final BaseTask task) {
        // Runs synchronously before the task is queued, so it happens on the caller's thread even
        // while the worker is busy.
        task.onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = task.call();
                // Checked on the worker so that a task cancelled during call is never posted at
                // all.
                if (task.cancelled) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel that came while the result was queued still drops it.
                        if (!task.cancelled) task.onPostExecute(result);
                    }
                });
            }
        });
    }

    public void shutdown() {
        // Tasks already queued still run, but the executor refuses work handed to execute
        // afterwards. By then that task's onPreExecute has already run.
        executor.shutdown();
    }
}
