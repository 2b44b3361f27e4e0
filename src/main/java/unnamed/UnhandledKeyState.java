package unnamed;

import android.util.SparseArray;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

/**
 * Per-view state of the unhandled-key dispatch before API 28, kept in the view's
 * tag_unhandled_key_event_manager tag.
 */
public class UnhandledKeyState {
    // Views of the tree that hold unhandled-key listeners (not filled by this dispatch).
    public WeakHashMap viewsWithListeners;
    // Key code -> weak reference to the view that consumed that key's down event.
    public SparseArray capturedKeys;
    // The last event seen by SystemUtils.dispatchUnhandledKey, to skip repeated deliveries.
    public Reference lastEvent;
}
