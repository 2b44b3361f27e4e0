// Stand-in for com.google.android.gms.internal.play_billing.zzgr (Play Billing's shaded protobuf
// CodedOutputStream), not served: zzz(value) is the size in bytes of value written as an unsigned varint.
package com.google.android.gms.internal.play_billing;

public final class zzgr {
    private zzgr() {
    }

    public static int zzz(int value) {
        int size = 1;
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }
}
