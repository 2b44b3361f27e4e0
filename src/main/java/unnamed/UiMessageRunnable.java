/*
 * Runnable for the main thread that maps a kind number to a status-line message on the batch
 * screen. Only kind 0 has a message; any other kind does nothing.
 */
package unnamed;

import tk.lorratro.iaface.BatchActivity;

// Shows a batch message in the status line from the main thread (kind 0: no file could be loaded)
public final class UiMessageRunnable implements Runnable {
    public final BatchActivity activity;
    public final int kind;

    public UiMessageRunnable(BatchActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            activity.statusView.setText(R.string.batch_no_files);
        }
    }
}
