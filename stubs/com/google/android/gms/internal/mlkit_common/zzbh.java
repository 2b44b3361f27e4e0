// Stand-in for com.google.android.gms.internal.mlkit_common.zzbh (ML Kit common's copy of Firebase's AtProtobuf builder),
// not served: zza(n) sets the protobuf field number, zzb() builds the annotation that carries it, to be given to
// FieldDescriptor.Builder.withProperty.
package com.google.android.gms.internal.mlkit_common;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class zzbh {
    private int tag;

    public zzbh zza(int tag) {
        this.tag = tag;
        return this;
    }

    public Protobuf zzb() {
        final int value = tag;
        return new Protobuf() {
            @Override
            public int tag() {
                return value;
            }

            @Override
            public Class<? extends Annotation> annotationType() {
                return Protobuf.class;
            }
        };
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Protobuf {
        int tag();
    }
}
