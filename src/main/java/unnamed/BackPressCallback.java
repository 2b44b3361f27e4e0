/*
 * Back handling that first closes an open start drawer and otherwise finishes the screen.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;

import androidx.activity.OnBackPressedCallback;
import androidx.drawerlayout.widget.DrawerLayout;

// Back press on both screens (FaceInsightActivity kind 1, BatchActivity kind 0): an open drawer is
// closed first, otherwise the screen is left.
public class BackPressCallback extends OnBackPressedCallback {

    public final Activity activity;
    public final int kind;

    public BackPressCallback(Activity activity, int kind) {
        // Enabled from creation, so it takes every back press while it is registered.
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleOnBackPressed() {
        // Looked up on each press; a screen without this view just finishes.
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawers();
        }
        else {
            activity.finish();
        }
    }
}
