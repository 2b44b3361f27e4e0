/*
 * Builds two settings dialogs that write into the preferences returned by
 * FaceUtils.getPreferences. The language dialog stores and applies a choice as soon as it is
 * tapped, then restarts the screen. The drawing dialog keeps its ticks in a local array and writes
 * both flags only when OK is pressed, so Cancel leaves the stored values as they were.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.Arrays;

public final class OptionsHelper {
    private OptionsHelper() {
    }

    /**
     * Lets the user pick the app language. The choice is stored (setting and app-locales record,
     * which Diagnostics.init applies at every screen start) and the screen is recreated with it.
     */
    public static void showLanguageOptions(final Activity activity) {
        final String[] tags = activity.getResources().getStringArray(R.array.batch_language_tags);
        final SharedPreferences preferences = FaceUtils.getPreferences(activity);
        final String key = activity.getString(R.string.key_app_language);
        // A stored tag missing from the list, or no stored tag, gives indexOf -1, and the list
        // then opens with nothing ticked.
        int checked = Arrays.asList(tags).indexOf(preferences.getString(key, ""));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.batch_language_title)
                .setSingleChoiceItems(R.array.batch_language_names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tags array and the names array are indexed together, so both
                        // resource arrays must list the languages in the same order.
                        preferences.edit().putString(key, tags[which]).apply();
                        SystemUtils.writeAppLocales(activity, tags[which]);
                        dialog.dismiss();
                        // recreate comes last, after both stores, so the new screen starts with
                        // the chosen language; apply has already updated the in-memory preferences
                        // even if the disk write is still pending.
                        activity.recreate();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Lets the user choose what is drawn on the images: landmarks and face boxes (key_drawing) and
     * the cloud results' boxes and labels (key_debug_mode).
     */
    public static void showLandmarkOptions(final Activity activity, final boolean recreate) {
        final SharedPreferences preferences = FaceUtils.getPreferences(activity);
        final String drawingKey = activity.getString(R.string.key_drawing);
        final String debugKey = activity.getString(R.string.key_debug_mode);
        // Defaults are drawing on and debug off when nothing is stored. The array is both the
        // dialog's starting state and the record of changes, so its indices 0 and 1 must follow
        // the order of names.
        final boolean[] checked = {preferences.getBoolean(drawingKey, true), preferences.getBoolean(debugKey, false)};
        String[] names = {activity.getString(R.string.batch_landmarks_drawing), activity.getString(R.string.batch_landmarks_debug)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.batch_landmarks_title)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(drawingKey, checked[0]).putBoolean(debugKey, checked[1]).apply();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
