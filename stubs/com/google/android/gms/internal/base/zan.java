// Stand-in for com.google.android.gms.internal.base.zan (play-services-base, not served): zaa() tells whether
// receivers must be registered with an exported/not-exported flag, i.e. the platform is Android 13 (API 33) or later.
package com.google.android.gms.internal.base;

import android.os.Build;

final class zan {
    private zan() {
    }

    static boolean zaa() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
