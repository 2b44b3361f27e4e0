/*
 * Background task for one batch. onPreExecute resets the shared batch state and the screen on the
 * main thread. call() then takes a wake lock and loads the folder on the worker thread, tagging
 * the work with this task's id.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;

import tk.lorratro.iaface.BatchActivity;

/**
 * Runs one batch over the picked folder (kind 0). The screen turns busy before the work starts;
 * BatchDoneRunnable ends that state. A partial wake lock keeps the device working until
 * finishBatch releases it.
 */
public final class BatchTask extends BaseTask {
    public final BatchActivity activity;
    public final int kind;

    public BatchTask(BatchActivity activity, int kind) {
        super();
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onPreExecute() {
        BatchActivity.busy = true;
        // checkBatchDone reports each batch once, so every new batch needs the flag again.
        BatchActivity.completionPending = true;
        // Set before the worker starts, so the batch's own early finish is not taken as stale.
        BatchActivity.currentTaskId = this.id;
        BatchActivity.batchSummary = "";
        // Old results and rows are dropped so the list never mixes two batches.
        activity.results = null;
        activity.fileList.setAdapter(null);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.statusView.setText(R.string.batch_processing);
    }

    @Override
    public Object call() {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Stored on the activity so that finishBatch can release it later.
        activity.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "iaface:batch");
        activity.wakeLock.acquire();
        // Runs synchronously on the worker thread; this.id lets the results be matched to this
        // batch.
        BatchActivity.loadBatch(activity, this.id, BatchActivity.batchUri);
        return null;
    }
}
