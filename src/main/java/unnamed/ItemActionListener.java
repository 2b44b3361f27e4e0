/*
 * Reads the batch screen and the shown item back from the FaceAnalysisTask that built the dialog.
 * The open-on-main-screen kind passes the item's URI to a new FaceInsightActivity. The other two
 * kinds step one place through results, replace currentItem and secondaryTask, and run the new
 * task through taskManager.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import tk.lorratro.iaface.BatchActivity;
import tk.lorratro.iaface.FaceInsightActivity;

/**
 * Buttons of the batch item dialog: kind 0 opens the previous item, kind 1 the next one (the
 * dialog of that item opens the same way a row click opens it), kind 2 ("test live") opens the
 * item's image on the main screen.
 */
public final class ItemActionListener implements View.OnClickListener {
    public final int kind;
    public final FaceAnalysisTask task;
    public final Context context;

    public ItemActionListener(int kind, FaceAnalysisTask task, Context context) {
        this.kind = kind;
        this.task = task;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        BatchActivity activity = (BatchActivity) task.activity;
        BatchItem item = (BatchItem) task.payload;
        if (kind == 2) {
            Intent intent = new Intent(activity, FaceInsightActivity.class);
            intent.putExtra("imagePathExtra", item.handle.uri);
            activity.startActivity(intent);
            return;
        }
        // indexOf uses equals, so the item must still be in results. For an item at index 3, kind
        // 0 gives 2 and kind 1 gives 4. If the item is no longer in the list, indexOf gives -1 and
        // kind 1 opens index 0.
        int index = activity.results.indexOf(item) + (kind == 0 ? -1 : 1);
        // Nothing before the first item or after the last one.
        if (index < 0 || index >= activity.results.size()) {
            return;
        }
        activity.currentItem = activity.results.get(index);
        activity.secondaryTask = new FaceAnalysisTask(activity, activity.currentItem, context);
        activity.taskManager.execute(activity.secondaryTask);
    }
}
