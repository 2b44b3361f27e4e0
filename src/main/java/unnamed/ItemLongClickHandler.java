/*
 * Chooses the text by the activity's runtime class. Batch rows map by position to results and copy
 * that item's resultText; other lists copy the adapter item through String.valueOf. Returning true
 * marks the long click as consumed, so no ordinary click follows it.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import tk.lorratro.iaface.BatchActivity;

// Row long clicks on both screens: the row's text is copied to the clipboard (for a batch item,
// its result text)
public class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {

    public final Activity activity;

    public ItemLongClickHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity instanceof BatchActivity) {
            BatchItem item = ((BatchActivity) activity).results.get(position);
            SystemUtils.copyToClipboard(activity, item.resultText);
        }
        else {
            SystemUtils.copyToClipboard(activity, String.valueOf(parent.getItemAtPosition(position)));
        }
        return true;
    }
}
