/*
 * Builds a WindowInsetsState by forwarding each inset setter to a platform WindowInsets.Builder,
 * converting InsetValues to platform insets on the way. The copying constructor seeds the builder
 * from the source state's platform insets when it has them, and otherwise starts empty. build runs
 * prepareInsets first, wraps the platform result, then applies the base class's insetsByType
 * overrides to it.
 */
package unnamed;

import android.view.WindowInsets;

public class PlatformInsetsBuilder extends InsetsBuilderBase {
    public final WindowInsets.Builder platformBuilder;

    public PlatformInsetsBuilder() {
        super();
        this.platformBuilder = PlatformCompat.createInsetsBuilder();
    }

    public PlatformInsetsBuilder(final WindowInsetsState insets) {
        super(insets);
        WindowInsets.Builder platformBuilder;
        final WindowInsets wi = insets.toWindowInsets();
        if (wi != null) {
            platformBuilder = PlatformCompat.copyInsetsBuilder(wi);
        } else {
            platformBuilder = PlatformCompat.createInsetsBuilder();
        }
        this.platformBuilder = platformBuilder;
    }

    @Override
    public WindowInsetsState build() {
        this.prepareInsets();
        // The wrapped state gets no view (null); its insets come only from the builder.
        final WindowInsetsState insets = WindowInsetsState.wrap((WindowInsets) null, this.platformBuilder.build());
        insets.impl.setOverriddenInsets(this.insetsByType);
        return insets;
    }

    @Override
    public void setStableInsets(final InsetValues values) {
        PlatformCompat.setStableInsets(this.platformBuilder, values.toPlatformInsets());
    }

    @Override
    public void setSystemGestureInsets(final InsetValues values) {
        PlatformCompat.setSystemGestureInsets(this.platformBuilder, values.toPlatformInsets());
    }

    @Override
    public void setSystemWindowInsets(final InsetValues values) {
        PlatformCompat.setSystemWindowInsets(this.platformBuilder, values.toPlatformInsets());
    }

    @Override
    public void setTappableElementInsets(final InsetValues values) {
        PlatformCompat.setTappableElementInsets(this.platformBuilder, values.toPlatformInsets());
    }

    @Override
    public void setVisibleInsets(final InsetValues values) {
        PlatformCompat.setVisibleInsets(this.platformBuilder, values.toPlatformInsets());
    }
}
