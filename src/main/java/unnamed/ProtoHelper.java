/*
 * Unrelated static helpers: size sums, binder unwrapping from a Parcel, field descriptors with one
 * integer property, a timestamp writer, a logging call and a two-entry map writer.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.ads.internal.zzv;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzdt;
import com.google.android.gms.internal.ads.zzgyc;
import com.google.android.gms.internal.mlkit_common.zzbh;
import com.google.android.gms.internal.mlkit_vision_face.zzcq;
import com.google.android.gms.internal.play_billing.zzgr;
import com.google.firebase.encoders.FieldDescriptor;

import java.util.HashMap;

public abstract class ProtoHelper {

    public static int computeTaggedSize(final int n, final int n2, final int n3) {
        // Adds n2 and n3 to the value zzgyc.zzD returns for n; computeTaggedVarintSize does the
        // same with zzgr.zzz.
        return zzgyc.zzD(n) + n2 + n3;
    }

    public static int computeTaggedVarintSize(final int n, final int n2, final int n3) {
        return zzgr.zzz(n) + n2 + n3;
    }

    public static IObjectWrapper unwrapBinder(final Parcel parcel) {
        final IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        // The parcel is recycled after the binder is read, so callers must not touch it again.
        parcel.recycle();
        return wrapper;
    }

    public static FieldDescriptor withIntProperty(final int n, final FieldDescriptor.Builder builder) {
        final zzbh property = new zzbh();
        // The property is built from n and attached to the builder, which is then built in the
        // same call.
        property.zza(n);
        return builder.withProperty(property.zzb()).build();
    }

    public static FieldDescriptor withLongProperty(final int n, final FieldDescriptor.Builder builder) {
        final zzcq property = new zzcq();
        property.zza(n);
        return builder.withProperty(property.zzb()).build();
    }

    public static void putCurrentTime(final Bundle bundle, final String s) {
        // Stores the current time in milliseconds from the clock zzv.zzC returns, under key s.
        bundle.putLong(s, zzv.zzC().currentTimeMillis());
    }

    public static void logWithTag(final String str, final String str2, final String str3) {
        // The logged text is str2 followed by str, with str3 passed as the first argument.
        zzdt.zzf(str3, str2.concat(String.valueOf(str)));
    }

    public static void putIntPair(final int n, final HashMap hashMap, final String s, final int i, final String s2) {
        // Values are boxed as Integer; if s equals s2, the second value replaces the first.
        hashMap.put(s, n);
        hashMap.put(s2, i);
    }
}
