/*
 * Shows each string of the list as one line of the platform's simple list item layout.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// List adapter of the result rows: one plain text line item per entry
public class FaceAdapter extends ArrayAdapter<String> {

    public FaceAdapter(Context context, ArrayList<String> items) {
        // The adapter keeps the given list, so changes to it show after notifyDataSetChanged.
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
