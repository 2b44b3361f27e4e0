/*
 * Static helpers shared by the screens: a sorted-array search, readable likelihood text, EXIF
 * rotation of the picked image, settings reads with defaults, error logging with notices, and
 * opening the readme and settings. Setting keys come from string resources and are read from
 * FaceUtils' preferences, so a key missing from storage yields the default given here.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Locale;

import tk.lorratro.iaface.FaceInsightActivity;

public final class AppUtils {
    private AppUtils() {
    }

    // Searches the first size entries of a sorted array; returns the index or ~insertionPoint.
    public static int binarySearch(int size, int value, int[] array) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift halves lo + hi correctly even if the sum overflows into the sign
            // bit.
            int mid = (lo + hi) >>> 1;
            int midVal = array[mid];
            if (midVal < value) lo = mid + 1;
            else if (midVal > value) hi = mid - 1;
            else return mid;
        }
        return ~lo;
    }

    /**
     * Uses the identity hash, so the result does not depend on any overridden hashCode.
     */
    public static String getHexAddress(Object object) {
        return Integer.toHexString(System.identityHashCode(object));
    }

    // Maps a Vision likelihood ("VERY_LIKELY" or "very likely") to its readable text.
    public static String formatLikelihood(Context context, String likelihood) {
        // Example: " very likely " is trimmed, upper-cased to VERY LIKELY and becomes VERY_LIKELY.
        // Null and any unmatched text give the unknown text. Locale.US keeps the upper-casing
        // independent of the device language.
        String key = likelihood == null ? "" : likelihood.trim().toUpperCase(Locale.US).replace(' ', '_');
        int id;
        switch (key) {
            case "VERY_UNLIKELY":
                id = R.string.core_likelihood_very_unlikely;
                break;
            case "UNLIKELY":
                id = R.string.core_likelihood_unlikely;
                break;
            case "POSSIBLE":
                id = R.string.core_likelihood_possible;
                break;
            case "LIKELY":
                id = R.string.core_likelihood_likely;
                break;
            case "VERY_LIKELY":
                id = R.string.core_likelihood_very_likely;
                break;
            default:
                id = R.string.core_likelihood_unknown;
        }
        return context.getString(id);
    }

    // Degrees the picked image must be turned by, from its EXIF orientation; 0 when there is none.
    public static int getExifRotation(FaceInsightActivity activity) {
        // Reads the static imageUri rather than per-instance state; with no image picked the
        // result is 0.
        Uri uri = FaceInsightActivity.imageUri;
        if (uri == null) return 0;
        // try-with-resources closes the stream whether or not EXIF parsing succeeds.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in == null) return 0;
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Normal and mirrored orientations fall through to 0; only the three pure
                // rotations give degrees.
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getMaxImageSize(Context context) {
        // Stored as a string. Example: " 2048 " parses to 2048, and "abc" falls back to 1024.
        String value = FaceUtils.getPreferences(context).getString(context.getString(R.string.key_image_size), "1024");
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 1024;
        }
    }

    // Draw boxes and labels of the cloud results.
    public static boolean isDebugMode(Context context) {
        return FaceUtils.getPreferences(context).getBoolean(context.getString(R.string.key_debug_mode), false);
    }

    // Draw landmark dots and face boxes of the on-device results.
    public static boolean isDrawingEnabled(Context context) {
        return FaceUtils.getPreferences(context).getBoolean(context.getString(R.string.key_drawing), true);
    }

    // Read the results aloud once they are shown.
    public static boolean isSpeechEnabled(Context context) {
        return FaceUtils.getPreferences(context).getBoolean(context.getString(R.string.key_speech), false);
    }

    public static void logError(String tag, Activity activity, Throwable throwable) {
        // A null activity is logged as such instead of throwing.
        Log.e(tag, "Error in " + (activity != null ? activity.getClass().getSimpleName() : "null activity"), throwable);
    }

    /**
     * Logs the error; with notify set (unexpected errors) the user also gets a short notice. May be
     * called from a worker thread, so the notice is posted to the UI thread.
     */
    public static void logError(String tag, String message, final Activity activity, Throwable throwable, boolean notify) {
        Log.e(tag, message, throwable);
        // The notice is posted only when SystemUtils.isContextAlive accepts the activity.
        if (notify && SystemUtils.isContextAlive(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.core_error_notice, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // An image could not be loaded or its analysis could not start.
    public static void handleImageError(FaceInsightActivity activity, Throwable throwable) {
        Log.e("AppUtils", "Image load error", throwable);
        FaceUtils.showImageLoadError(activity);
    }

    // Clears the state of a cloud analysis that gave no result, before the on-device fallback.
    public static void resetAnalysis(FaceInsightActivity activity) {
        // These two are static fields shared by every instance of the screen; pendingTask belongs
        // to this instance.
        FaceInsightActivity.pickedImageCount = 0;
        FaceInsightActivity.resultText = "";
        activity.pendingTask = null;
    }

    public static void showReadme(Activity activity) {
        // A null OK listener just dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.core_readme_title)
                .setMessage(R.string.core_readme_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}
