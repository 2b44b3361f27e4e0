/*
 * Helpers shared across screens; here there is only a feedback mail.
 */
package unnamed;

import androidx.appcompat.app.AppCompatActivity;

public final class CommonUtils {
    private CommonUtils() {
    }

    // Opens a mail chooser whose body carries the app and OS versions; the user picks the address.
    public static void sendFeedback(AppCompatActivity activity) {
        // No recipients are filled in, and the two leading newlines leave room for the user's text
        // above the version info.
        SystemUtils.sendMail(activity, activity.getString(R.string.batch_feedback_title), new String[0],
                activity.getString(R.string.batch_feedback_subject), "\n\n" + SystemUtils.getVersionInfo(activity));
    }
}
