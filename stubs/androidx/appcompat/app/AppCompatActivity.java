// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat), which can't be linked here
// (its resources need aapt2). Only what the app calls, on top of android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher(new Runnable() {
        @Override
        public void run() {
            AppCompatActivity.super.onBackPressed();
        }
    });

    public AppCompatActivity() {
        super();
    }

    // The toolbar becomes the activity's action bar (the theme must have no window action bar).
    public void setSupportActionBar(Toolbar toolbar) {
        // Uses the framework action bar directly, where AppCompat wraps the toolbar in its own
        // support action bar.
        setActionBar(toolbar);
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    // Back goes to the last enabled callback; without one, the activity's own back handling runs.
    @Override
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }
}
