/*
 * Runnable whose kind chooses between read-failure toasts and storing the app language chosen in
 * the settings.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

/**
 * Kinds 0 to 3 are notices posted to the UI thread when reading a document fails: 0 no read access
 * or no type, 1 other failure, 2 no input stream, 3 read error. Kind 5 is the background work of
 * SystemUtils.runInBackground: it stores the language chosen in the settings as the app locales
 * record, which Diagnostics.init applies when a screen starts.
 */
public final class ActivityTask implements Runnable {
    public final Activity activity;
    public final int kind;

    public ActivityTask(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kinds 1 and 3, and any kind not listed, show the generic read error.
        switch (kind) {
            case 0:
                Toast.makeText(activity, R.string.core_read_denied, Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(activity, R.string.core_file_missing, Toast.LENGTH_LONG).show();
                break;
            case 5:
                // When no language is stored, the empty default is passed on unchanged.
                String language = FaceUtils.getPreferences(activity).getString(activity.getString(R.string.key_app_language), "");
                // Runs on the background thread, so nothing here touches views.
                SystemUtils.writeAppLocales(activity, language);
                break;
            default:
                Toast.makeText(activity, R.string.core_read_error, Toast.LENGTH_LONG).show();
        }
    }
}
