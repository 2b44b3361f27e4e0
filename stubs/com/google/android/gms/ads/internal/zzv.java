// Stand-in for com.google.android.gms.ads.internal.zzv (the Ads SDK's holder of shared components), not served:
// zzC() gives its clock, play-services-basement's DefaultClock (wall time from System.currentTimeMillis()).
package com.google.android.gms.ads.internal;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.common.util.DefaultClock;

public final class zzv {
    private zzv() {
    }

    public static Clock zzC() {
        return DefaultClock.getInstance();
    }
}
