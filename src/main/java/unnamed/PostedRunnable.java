/*
 * When run, this runnable passes the static FaceInsightActivity.imageUri to the activity's
 * processUri.
 */
package unnamed;

import tk.lorratro.iaface.FaceInsightActivity;

// Posted from onResume: analyses the image the screen was started with
public class PostedRunnable implements Runnable {

    public final FaceInsightActivity activity;
    public final int kind;

    public PostedRunnable(FaceInsightActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The static URI is read when the runnable runs, not when it is posted, so a value changed
        // in between is the one processed.
        activity.processUri(FaceInsightActivity.imageUri);
    }
}
