/*
 * Main-thread end of a batch: it hides the progress bar, clears the busy flag, rebuilds the list
 * from activity.results, and writes the summary to the status line and the report header.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

import tk.lorratro.iaface.BatchActivity;

/**
 * Ends a batch on the main thread: leaves the busy state, lists one row per item and shows the
 * counts (doneCount items analysed, failedCount not analysed; see BatchActivity.finishBatch).
 */
public final class BatchDoneRunnable implements Runnable {
    public final BatchActivity activity;
    public final int doneCount;
    public final int failedCount;

    public BatchDoneRunnable(BatchActivity activity, int doneCount, int failedCount) {
        this.activity = activity;
        this.doneCount = doneCount;
        this.failedCount = failedCount;
    }

    @Override
    public void run() {
        // Touches views, so it must run on the main thread.
        activity.progressBar.setVisibility(View.GONE);
        BatchActivity.busy = false;

        // The rows follow the order of results, which the item click handlers rely on.
        ArrayList<String> rows = new ArrayList<>();
        // results stays null if the batch never filled it, which gives an empty list and an empty
        // report header.
        if (activity.results != null) {
            for (BatchItem item : activity.results) {
                // Each row has two lines, for example "1. a.jpg" followed by its label.
                rows.add(item.title + "\n" + item.label);
            }
        }
        activity.fileList.setAdapter(new FaceAdapter(activity, rows));

        // Example: 8 done, 2 failed and 1 skipped fill the batch_done format with 8, 2 and 1.
        String summary = activity.getString(R.string.batch_done, doneCount, failedCount, BatchActivity.skippedCount);
        // The report's header carries the summary; it stays empty when nothing was analysed.
        BatchActivity.batchSummary = rows.isEmpty() ? "" : summary;
        if (BatchActivity.totalCount == 0) {
            // An empty folder keeps its message above the counts.
            activity.statusView.append("\n" + summary);
        } else {
            activity.statusView.setText(summary);
        }
    }
}
