package unnamed;

import android.view.KeyEvent;

/**
 * Something that takes key events: a window's own dispatch for SystemUtils.preDispatchKeyEvent, or
 * an unhandled-key listener kept in a view's tag_unhandled_key_listeners list.
 */
public interface KeyEventHandler {
    // True when the event was consumed.
    boolean superDispatchKeyEvent(KeyEvent event);
}
