// Stand-in for com.google.android.gms.internal.mlkit_vision_face.zzcq (ML Kit face detection's copy of Firebase's AtProtobuf builder),
// not served: zza(n) sets the protobuf field number, zzb() builds the annotation that carries it, to be given to
// FieldDescriptor.Builder.withProperty.
package com.google.android.gms.internal.mlkit_vision_face;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class zzcq {
    private int tag;

    public zzcq zza(int tag) {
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

            @Override
            public boolean equals(Object other) {
                return other instanceof Protobuf && ((Protobuf) other).tag() == value;
            }

            @Override
            public int hashCode() {
                return (127 * "tag".hashCode()) ^ value;
            }

            @Override
            public String toString() {
                return "@" + Protobuf.class.getName() + "(tag=" + value + ")";
            }
        };
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Protobuf {
        int tag();
    }
}
