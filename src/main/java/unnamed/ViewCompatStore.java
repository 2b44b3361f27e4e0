/*
 * Offers an unhandled key event to listeners by walking the view tree depth-first, and records
 * which view consumed a key down. The state lives in view tags: a listener list on each view, and
 * an UnhandledKeyState on the root.
 */
package unnamed;

import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ViewCompatStore {
    private ViewCompatStore() {
    }

    /**
     * Before API 28, offers a key event that no view handled to the unhandled-key listeners
     * (KeyEventHandlers in the tag_unhandled_key_listeners list) of root's tree: children before
     * their parent, the last child first, a view's last listener first. On key down the consuming
     * view captures the key code, so SystemUtils.dispatchUnhandledKey sends the rest of that key to
     * it. Only called before API 28 (SystemUtils.preDispatchKeyEvent hands newer events on itself).
     */
    public static boolean dispatchKey(View root, KeyEvent event) {
        // Gets the first view whose listener consumed the event; the walk stops at that view.
        View consumer = dispatchInOrder(root, event);
        // Only non-modifier key downs are recorded. Up events, and modifier keys such as Shift
        // pressed alone, leave no entry.
        if (consumer != null && event.getAction() == KeyEvent.ACTION_DOWN
                && !KeyEvent.isModifierKey(event.getKeyCode())) {
            // The state object is created on the root the first time a key is captured, and its
            // capturedKeys map is created lazily as well.
            UnhandledKeyState state = (UnhandledKeyState) root.getTag(CoreIds.tag_unhandled_key_event_manager);
            if (state == null) {
                state = new UnhandledKeyState();
                root.setTag(CoreIds.tag_unhandled_key_event_manager, state);
            }
            if (state.capturedKeys == null) {
                state.capturedKeys = new SparseArray<>();
            }
            // Held weakly, so a captured view that leaves the tree can still be collected. A later
            // down of the same key code replaces the entry.
            state.capturedKeys.put(event.getKeyCode(), new WeakReference<>(consumer));
        }
        // True whenever any listener consumed the event, whether or not the key was recorded.
        return consumer != null;
    }

    // The view whose listener consumed the event, or null.
    private static View dispatchInOrder(View view, KeyEvent event) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Example: with children A at index 0 and B at index 1, B's subtree is asked first. If
            // it consumes the event, A is never asked and the parent's own listeners are never
            // asked.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View consumer = dispatchInOrder(group.getChildAt(i), event);
                if (consumer != null) {
                    return consumer;
                }
            }
        }
        // The tag holds an ArrayList of KeyEventHandler. A view without the tag has no listeners
        // and is passed over.
        ArrayList listeners = (ArrayList) view.getTag(CoreIds.tag_unhandled_key_listeners);
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                // A true return counts as consumed, and the view holding that listener is the one
                // returned.
                if (((KeyEventHandler) listeners.get(i)).superDispatchKeyEvent(event)) {
                    return view;
                }
            }
        }
        return null;
    }
}
