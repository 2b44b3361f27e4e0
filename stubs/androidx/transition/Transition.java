// Stand-in for androidx.transition.Transition (AndroidX Transition), which can't be linked here. Only what the
// app's transition animator uses: the listener interface and adding/removing listeners.
package androidx.transition;

import java.util.ArrayList;

public abstract class Transition {
    /**
     * Only stored; nothing here calls them, whereas AndroidX notifies listeners as a transition
     * runs.
     */
    public final ArrayList<TransitionListener> listeners = new ArrayList<>();

    public Transition addListener(TransitionListener listener) {
        listeners.add(listener);
        return this;
    }

    public Transition removeListener(TransitionListener listener) {
        listeners.remove(listener);
        return this;
    }

    public interface TransitionListener {
        void onTransitionStart(Transition transition);

        void onTransitionEnd(Transition transition);

        void onTransitionCancel(Transition transition);

        void onTransitionPause(Transition transition);

        void onTransitionResume(Transition transition);
    }
}
