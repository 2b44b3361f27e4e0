// Stand-in for com.google.android.gms.internal.ads.zzdt (the Ads SDK's logger), not served: zzf(tag, message)
// writes the message to the Android log under the tag.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class zzdt {
    private zzdt() {
    }

    public static void zzf(String tag, String message) {
        Log.d(tag, message);
    }
}
