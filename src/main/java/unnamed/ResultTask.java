/*
 * A BaseTask for the camera result. When it is run through TaskExecutor, onPreExecute shows the
 * progress bar on the caller's thread, call loads the capture on the worker thread, and
 * onPostExecute hides the bar on the main thread and hands the bitmap to the activity for
 * analysis.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;

import tk.lorratro.iaface.FaceInsightActivity;

// Camera result (request 9): loads the capture written by SystemUtils.launchCamera, then shows
// and analyses it
public class ResultTask extends BaseTask {

    public final FaceInsightActivity activity;
    public final int kind;

    public ResultTask(FaceInsightActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onPreExecute() {
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public Object call() {
        // The same file launchCamera handed to the camera app
        File capture = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg");
        // The capture is loaded scaled to the app's maximum image size. The bitmap is returned as
        // a plain Object, and onPostExecute casts it back to Bitmap.
        return SystemUtils.loadScaledBitmap(activity, Uri.fromFile(capture), AppUtils.getMaxImageSize(activity), true);
    }

    @Override
    public void onPostExecute(Object result) {
        activity.progressBar.setVisibility(View.GONE);
        activity.processBitmap((Bitmap) result);
    }
}
