/*
 * Wraps platform window insets in an InsetsImpl and returns them through toWindowInsets; wrap
 * builds a state from its second argument alone.
 */
package unnamed;

import android.view.WindowInsets;

/**
 * Window insets as built by an InsetsBuilderBase.
 */
public final class WindowInsetsState {
    public final InsetsImpl impl;

    public WindowInsetsState(WindowInsets insets) {
        super();
        this.impl = new InsetsImpl(insets);
    }

    /**
     * The platform insets, or null when there are none.
     */
    public WindowInsets toWindowInsets() {
        // Reads the field that InsetsImpl kept from the constructor's argument.
        return this.impl.platformInsets;
    }

    /**
     * The state of insets; the root window's insets (the first argument) are not kept.
     */
    public static WindowInsetsState wrap(WindowInsets rootInsets, WindowInsets insets) {
        return new WindowInsetsState(insets);
    }
}
