/*
 * Exposes two view tag keys as static fields copied from the app's R.id values.
 */
package unnamed;

/**
 * View tag keys of the unhandled-key dispatch (resource ids from res/values/ids_frag.xml).
 */
public final class CoreIds {
    private CoreIds() {
    }

    public static final int tag_unhandled_key_event_manager = R.id.tag_unhandled_key_event_manager;
    public static final int tag_unhandled_key_listeners = R.id.tag_unhandled_key_listeners;
}
