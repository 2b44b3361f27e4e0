package unnamed;

/**
 * An element stored under InterceptorCompanion.INSTANCE, such as a dispatcher.
 */
public interface InterceptorElement extends CoroutineElement {
}
