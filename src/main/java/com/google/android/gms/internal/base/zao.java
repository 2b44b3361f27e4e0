/*
 * Registers a broadcast receiver through the given context and returns what registerReceiver
 * returns, the first matching sticky intent or null. The method picks between the flags overload
 * with RECEIVER_EXPORTED and the plain two-argument overload according to zan.zaa().
 */
package com.google.android.gms.internal.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

import unnamed.BaseReceiver;

public final class zao extends BaseReceiver {
    @ResultIgnorabilityUnspecified
    @Deprecated
    public static Intent zaa(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // When zan.zaa() is true the receiver is registered with RECEIVER_EXPORTED; otherwise no
        // flags are passed.
        if (zan.zaa()) {
            int flags = zan.zaa() ? Context.RECEIVER_EXPORTED : 0;
            return context.registerReceiver(broadcastReceiver, intentFilter, flags);
        } else {
            return context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }
}
