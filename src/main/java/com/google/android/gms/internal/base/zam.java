/*
 * A final BatchCache subclass whose only constructor passes 10 to the BaseCache constructor.
 */
package com.google.android.gms.internal.base;

import unnamed.BaseCache;

public final class zam extends BaseCache {
    public zam() {
        super(10);
    }
}
