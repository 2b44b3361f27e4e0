/*
 * Ignores kind and always posts launchCamera to the UI thread, so it can be run from any thread;
 * runOnUiThread runs it at once when the caller is already on that thread.
 */
package unnamed;

import tk.lorratro.iaface.FaceInsightActivity;

// Run once the camera permission (request 2) is granted: opens the camera on the UI thread
public class PermissionRunnable implements Runnable {

    public final FaceInsightActivity activity;
    public final int kind;

    public PermissionRunnable(FaceInsightActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SystemUtils.launchCamera(activity);
            }
        });
    }
}
