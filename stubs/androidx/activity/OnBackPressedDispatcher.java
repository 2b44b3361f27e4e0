// Stand-in for androidx.activity.OnBackPressedDispatcher (AndroidX Activity), which can't be linked here.
// Only what the app calls: callbacks added last run first; without an enabled one, the fallback runs.
package androidx.activity;

import java.util.ArrayList;

public final class OnBackPressedDispatcher {
    private final Runnable fallbackOnBackPressed;
    private final ArrayList<OnBackPressedCallback> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher(Runnable fallbackOnBackPressed) {
        this.fallbackOnBackPressed = fallbackOnBackPressed;
    }

    // The owner (the activity) is not kept; the callback stays for the dispatcher's life, which is the activity's.
    public void addCallback(Object owner, OnBackPressedCallback callback) {
        // Added at once whatever the owner's state; AndroidX adds it only once the owner's
        // lifecycle is started.
        callbacks.add(callback);
    }

    public void onBackPressed() {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            OnBackPressedCallback callback = callbacks.get(i);
            if (callback.isEnabled()) {
                callback.handleOnBackPressed();
                return;
            }
        }
        if (fallbackOnBackPressed != null) {
            fallbackOnBackPressed.run();
        }
    }
}
