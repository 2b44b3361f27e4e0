// Stand-in for com.google.android.gms.internal.mlkit_vision_face.zzcq (ML Kit face detection's copy of Firebase's
// AtProtobuf builder), not served: the same job as the mlkit_common stand-in zzbh, which it hands on to.
package com.google.android.gms.internal.mlkit_vision_face;

import com.google.android.gms.internal.mlkit_common.zzbh;

import java.lang.annotation.Annotation;

public final class zzcq {
    private final zzbh builder = new zzbh();

    public zzcq zza(int tag) {
        builder.zza(tag);
        return this;
    }

    public Annotation zzb() {
        return builder.zzb();
    }
}
