/*
 * Builds a plain-text ACTION_SEND intent on whatever thread runs it, then posts the chooser launch
 * to the activity's UI thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

// Shares a text (results of either screen) through the system chooser. Run on an executor
// thread, it posts the chooser to the UI thread.
public class ShareRunnable implements Runnable {

    public final int kind;
    public final Activity activity;
    public final String text;

    public ShareRunnable(int kind, Activity activity, String text) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // Declared final so the posted inner runnable can read it.
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may finish while the post waits in the queue. The chooser starts
                // only when SystemUtils.isContextAlive returns true; otherwise the share is
                // silently dropped.
                if (SystemUtils.isContextAlive(activity)) {
                    // Wrapped in a chooser titled from main_share_title, so the user picks the
                    // target app each time.
                    activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getString(R.string.main_share_title)));
                }
            }
        });
    }
}
