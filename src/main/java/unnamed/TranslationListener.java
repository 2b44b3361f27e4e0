/*
 * One object serves as both the animator listener and the transition listener for a single
 * translation. Of the animator callbacks only cancel acts; of the transition callbacks, end, pause
 * and resume act. Its state is the two views, the terminal translation fixed at construction, and
 * the translation saved at pause.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import androidx.transition.Transition;

/**
 * Listens to a translation made by SystemUtils.createTransitionAnimator. A cancelled animation leaves
 * its on-screen position in the transition_position tag of the view in the hierarchy, so the next
 * animation starts there; the end of the transition puts the moving view back at its terminal
 * translation.
 */
public class TranslationListener implements Transition.TransitionListener, Animator.AnimatorListener {
    public final View movingView;
    public final View viewInHierarchy;
    public final float terminalX;
    public final float terminalY;
    /**
     * Saved by onTransitionPause and restored by onTransitionResume. Both are 0 until the first
     * pause.
     */
    public float pausedX;
    public float pausedY;

    public TranslationListener(View movingView, View viewInHierarchy, float terminalX, float terminalY) {
        this.movingView = movingView;
        this.viewInHierarchy = viewInHierarchy;
        this.terminalX = terminalX;
        this.terminalY = terminalY;
        // A stored position is used once: the animator being built has already read it.
        if (viewInHierarchy.getTag(TransitionIds.transition_position) != null) {
            viewInHierarchy.setTag(TransitionIds.transition_position, null);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // These are screen coordinates, not translation: getLocationOnScreen puts x at index 0 and
        // y at index 1.
        int[] position = new int[2];
        movingView.getLocationOnScreen(position);
        viewInHierarchy.setTag(TransitionIds.transition_position, position);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
        // Applied at the end even if the animator stopped short, so the view settles at its
        // terminal translation.
        movingView.setTranslationX(terminalX);
        movingView.setTranslationY(terminalY);
        // Removed so a transition that is reused later does not call back into this finished
        // listener.
        transition.removeListener(this);
    }

    @Override
    public void onTransitionCancel(Transition transition) {
    }

    // While paused, the view shows its terminal translation; resuming puts the paused one back.
    @Override
    public void onTransitionPause(Transition transition) {
        // Example: paused at translation 40 on the way to a terminal of 100, the view jumps to 100
        // while paused and returns to 40 on resume.
        pausedX = movingView.getTranslationX();
        pausedY = movingView.getTranslationY();
        movingView.setTranslationX(terminalX);
        movingView.setTranslationY(terminalY);
    }

    @Override
    public void onTransitionResume(Transition transition) {
        movingView.setTranslationX(pausedX);
        movingView.setTranslationY(pausedY);
    }
}
