/*
 * Holds one static id constant, used as a view tag key.
 */
package unnamed;

/**
 * View tag key of the transition animator (resource id from res/values/ids_frag.xml).
 */
public final class TransitionIds {
    private TransitionIds() {
    }

    // int[2]: where a cancelled translation stopped, on screen.
    public static final int transition_position = R.id.transition_position;
}
