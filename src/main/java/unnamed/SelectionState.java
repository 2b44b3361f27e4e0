/*
 * Reports whether any item matches MatchPredicate, or whether enabled is set regardless of the
 * items.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzco;

import java.util.ArrayList;

public final class SelectionState {
    public zzco items;
    public ArrayList pending;
    public SelectionListener listener;
    public boolean enabled;

    public final boolean hasMatchingItem() {
        // getClass here only fails fast with a NullPointerException when listener is null.
        this.listener.getClass();
        return this.items.stream().anyMatch(new MatchPredicate()) || this.enabled;
    }
}
