/*
 * The private constructor leaves INSTANCE as the only object of this key type.
 */
package unnamed;

/**
 * The key of the interceptor element (the dispatcher) of a context.
 */
public final class InterceptorCompanion implements ContextKey {
    public static final InterceptorCompanion INSTANCE = new InterceptorCompanion();

    private InterceptorCompanion() {
        super();
    }
}
