// Stand-in for com.google.android.gms.internal.play_billing.zzco (Play Billing's shaded immutable list), not
// served: a fixed list of the items it was made with.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;

public class zzco extends AbstractList<Object> {
    private final Object[] items;

    public zzco(Object... items) {
        this.items = items.clone();
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
