/*
 * Chooses behaviour by the runtime class of the activity; kind is stored but never read in this
 * class. On the batch screen, the clicked item becomes currentItem and a new FaceAnalysisTask runs
 * through taskManager. On the main screen, the row's adapter item is shown in a dialog titled with
 * the title view's current text, with a single OK button that only closes it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import tk.lorratro.iaface.BatchActivity;
import tk.lorratro.iaface.FaceInsightActivity;

/**
 * Row clicks on both screens. FaceInsightActivity (kind 1): the result row is shown in a dialog.
 * BatchActivity (kind 0): the clicked item opens in the item dialog (FaceAnalysisTask mode 0).
 */
public class ItemClickHandler implements AdapterView.OnItemClickListener {

    public final Activity activity;
    public final int kind;

    public ItemClickHandler(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity instanceof BatchActivity) {
            BatchActivity batchActivity = (BatchActivity) activity;
            // The rows of the batch list are the items of results, in the same order.
            BatchItem item = batchActivity.results.get(position);
            batchActivity.currentItem = item;
            // The batch screen is passed twice: once as the owning activity and once as the
            // context argument.
            batchActivity.secondaryTask = new FaceAnalysisTask(batchActivity, item, batchActivity);
            batchActivity.taskManager.execute(batchActivity.secondaryTask);
            return;
        }
        FaceInsightActivity faceActivity = (FaceInsightActivity) activity;
        // String.valueOf turns a null row into the text "null" instead of throwing.
        new AlertDialog.Builder(faceActivity)
                .setTitle(faceActivity.titleView.getText())
                .setMessage(String.valueOf(parent.getItemAtPosition(position)))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
