/*
 * Small helpers for the face screens: geometry, preferences, dialogs, error display and equality.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.Objects;

import tk.lorratro.iaface.FaceInsightActivity;

public final class FaceUtils {
    private FaceUtils() {
    }

    /**
     * Euclidean distance; for example, (0,0) to (3,4) gives 5.
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static SharedPreferences getPreferences(Context context) {
        // The app's default shared preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Opens a page with 3D face models.
    public static void show3dModel(Activity activity) {
        SystemUtils.openUrl(activity, activity.getString(R.string.core_model_url));
    }

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showImageLoadError(FaceInsightActivity activity) {
        // Shows the load error and hides both progress views, leaving the screen idle.
        activity.statusView.setText(R.string.core_image_load_error);
        activity.progressBar.setVisibility(View.GONE);
        activity.loadingIcon.setVisibility(View.GONE);
    }

    public static boolean areEqual(Object first, Object second) {
        // Null-safe: two nulls are equal, but one null is not.
        return Objects.equals(first, second);
    }
}
