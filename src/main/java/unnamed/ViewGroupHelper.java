/*
 * Forwards layout suppression of a view group straight to the platform call; callers deal with the
 * call being absent on older releases.
 */
package unnamed;

import android.view.ViewGroup;

public final class ViewGroupHelper {
    private ViewGroupHelper() {
    }

    // ViewGroup.suppressLayout is public from API 29; below that the method may be missing, and the
    // caller catches the NoSuchMethodError.
    public static void suppressLayout(ViewGroup group, boolean suppress) {
        group.suppressLayout(suppress);
    }
}
