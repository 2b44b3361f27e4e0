/*
 * Item-selected listener for the main screen's mode spinner. It stores the chosen position as the
 * static faceMode, zeroes the picked-image count, and asks the activity to reset.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import tk.lorratro.iaface.FaceInsightActivity;

// Mode spinner of the main screen: a chosen mode starts the screen over in that mode
public class SpinnerSelectionHandler implements AdapterView.OnItemSelectedListener {

    public final FaceInsightActivity activity;
    public final int kind;

    public SpinnerSelectionHandler(FaceInsightActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner also reports its first position by itself once laid out. When that is the
        // mode already set while the image carried by the intent is analysed (posted from
        // onResume), the screen is left as it is so that analysis is not cancelled.
        if (position == FaceInsightActivity.faceMode && FaceInsightActivity.imageUri != null) return;
        // The spinner position is stored directly as the mode number, so the order of the spinner
        // entries must match the mode numbering.
        FaceInsightActivity.faceMode = position;
        // Zeroed on every mode change, before resetState runs.
        FaceInsightActivity.pickedImageCount = 0;
        activity.resetState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
