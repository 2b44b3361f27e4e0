// Stand-in for androidx.transition.Visibility (AndroidX Transition), which can't be linked here: a Transition
// for views appearing and disappearing; the app only adds listeners to it.
package androidx.transition;

/**
 * Creates no animations, unlike AndroidX.
 */
public abstract class Visibility extends Transition {
}
