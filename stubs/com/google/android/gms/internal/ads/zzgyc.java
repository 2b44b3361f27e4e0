// Stand-in for com.google.android.gms.internal.ads.zzgyc (the Ads SDK's shaded protobuf CodedOutputStream), not
// served: zzD(fieldNumber) is the size in bytes of that field's tag (field number << 3, as a varint).
package com.google.android.gms.internal.ads;

import com.google.android.gms.internal.play_billing.zzgr;

public final class zzgyc {
    private zzgyc() {
    }

    public static int zzD(int fieldNumber) {
        return zzgr.zzz(fieldNumber << 3);
    }
}
