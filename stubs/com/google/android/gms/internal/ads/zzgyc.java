// Stand-in for com.google.android.gms.internal.ads.zzgyc (the Ads SDK's shaded protobuf CodedOutputStream), not
// served: zzD(fieldNumber) is the size in bytes of that field's tag (field number << 3, as a varint).
package com.google.android.gms.internal.ads;

public final class zzgyc {
    private zzgyc() {
    }

    public static int zzD(int fieldNumber) {
        int tag = fieldNumber << 3;
        int size = 1;
        while ((tag & ~0x7F) != 0) {
            tag >>>= 7;
            size++;
        }
        return size;
    }
}
