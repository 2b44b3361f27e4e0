/*
 * Handles a failed face detection task on the insight screen.
 */
package unnamed;

import android.view.View;

import com.google.android.gms.tasks.OnFailureListener;

import tk.lorratro.iaface.FaceInsightActivity;

// Failure of the bounding-box detection run: hides the progress views and logs it
public class DetectionFailureListener implements OnFailureListener {

    public final FaceInsightActivity activity;

    public DetectionFailureListener(FaceInsightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception e) {
        // Both the progress bar and the loading icon are hidden, so the screen stops showing work
        // in progress after the failure.
        activity.progressBar.setVisibility(View.GONE);
        activity.loadingIcon.setVisibility(View.GONE);
        // The exception itself is not part of the logged message.
        Diagnostics.logError(activity, "FaceInsightActivity", "Face Detection Engine for bounding boxes failed.\n");
    }
}
