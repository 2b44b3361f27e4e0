/*
 * A plain record behind WindowInsetsState. The platform insets are fixed at construction, while
 * setOverriddenInsets stores the array reference it receives without copying it.
 */
package unnamed;

import android.view.WindowInsets;

/**
 * What a WindowInsetsState holds: the platform insets and the insets set per inset type
 * (indexed by SystemUtils.typeToIndex).
 */
public final class InsetsImpl {
    public final WindowInsets platformInsets;
    public InsetValues[] overriddenInsets;

    public InsetsImpl(WindowInsets platformInsets) {
        super();
        this.platformInsets = platformInsets;
    }

    public void setOverriddenInsets(InsetValues[] insets) {
        this.overriddenInsets = insets;
    }
}
