/*
 * Runnable that posts a notice to the user; only kind 2 has one.
 */
package unnamed;

import android.app.Activity;
import android.widget.Toast;

/**
 * Notices posted by SystemUtils' folder picker. Kind 2: the asked storage volume was not found
 * (the picker opens at the default place instead).
 */
public final class ActivityAction implements Runnable {
    public final Activity activity;
    public final int kind;

    public ActivityAction(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any other kind does nothing; the toast has to run on the UI thread.
        if (kind == 2) Toast.makeText(activity, R.string.core_volume_not_found, Toast.LENGTH_LONG).show();
    }
}
