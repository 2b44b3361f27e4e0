/*
 * A singleton empty context: lookups give null and removal returns itself.
 */
package unnamed;

/**
 * The context without elements.
 */
public final class EmptyContext implements ExecutionContext {
    /**
     * The private constructor keeps this the only instance, which ContextOps relies on when it
     * tests for emptiness with ==.
     */
    public static final ExecutionContext INSTANCE = new EmptyContext();

    private EmptyContext() {
        super();
    }

    @Override
    public CoroutineElement get(ContextKey key) {
        return null;
    }

    @Override
    public ExecutionContext minusKey(ContextKey key) {
        return this;
    }
}
