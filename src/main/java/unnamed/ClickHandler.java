/*
 * Click listener shared by the two screens; it branches on the activity's class first and then on
 * kind. On the main screen it either copies the action text or opens a source chooser leading to
 * the gallery, camera or URL path. The URL path ends in a PickedImageTask run by the activity's
 * task runner.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import tk.lorratro.iaface.BatchActivity;
import tk.lorratro.iaface.FaceInsightActivity;

/**
 * Clicks on both screens. FaceInsightActivity: kind 0 copies the action line (age or comparison
 * result), kind 1 (FAB) offers the image sources gallery, camera and URL. BatchActivity: kind 0
 * (FAB) and kind 1 (status line) open the folder picker.
 */
public class ClickHandler implements View.OnClickListener {

    public final Activity activity;
    public final int kind;

    public ClickHandler(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // The batch screen ignores kind, so both of its kinds do the same thing.
        if (activity instanceof BatchActivity) {
            // Request code 3 marks the folder picker result; BatchActivity refuses it while busy.
            SystemUtils.launchDirectoryPicker(activity, null, -1);
            return;
        }
        final FaceInsightActivity faceActivity = (FaceInsightActivity) activity;
        if (kind == 0) {
            // Copies whatever the action view shows at the moment of the click.
            SystemUtils.copyToClipboard(faceActivity, faceActivity.actionView.getText().toString());
            return;
        }
        // The order here fixes the index of each choice in the listener below.
        String[] sources = new String[]{
                faceActivity.getResources().getString(R.string.main_source_gallery),
                faceActivity.getResources().getString(R.string.main_source_camera),
                faceActivity.getResources().getString(R.string.main_source_url)};
        new AlertDialog.Builder(faceActivity)
                .setTitle(R.string.main_source_title)
                .setItems(sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) SystemUtils.pickCameraImage(faceActivity);
                        // launchCamera asks for the camera permission (request 2) when it is missing.
                        else if (which == 1) SystemUtils.launchCamera(faceActivity);
                        else askForUrl(faceActivity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // Asks for an image address and loads it through PickedImageTask's URL kind
    public static void askForUrl(final FaceInsightActivity activity) {
        final EditText urlInput = new EditText(activity);
        // The URI variation gives a keyboard suited to typing addresses.
        urlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        urlInput.setHint(R.string.main_url_hint);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.main_url_title)
                .setView(urlInput)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed so that spaces around a pasted address do not reach the loader;
                        // a blank entry counts as empty.
                        String url = urlInput.getText().toString().trim();
                        if (url.isEmpty()) {
                            // OK still closes the dialog, so the user has to reopen it to try
                            // again.
                            Toast.makeText(activity, R.string.main_url_empty, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Kind 2 (any kind but 0 and 1) loads the bitmap from the URL, then shows
                        // and analyses it.
                        activity.taskRunner.execute(new PickedImageTask(2, new ImageLoadHolder(activity), url));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
