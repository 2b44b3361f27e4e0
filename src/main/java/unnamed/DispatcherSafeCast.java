/*
 * A stateless type filter passed as a SafeCastFunction.
 */
package unnamed;

/**
 * The cast of BaseDispatcher.KEY: a BaseDispatcher passes, anything else gives null.
 */
public final class DispatcherSafeCast implements SafeCastFunction {
    /**
     * A single shared instance; the constructor is private.
     */
    public static final DispatcherSafeCast INSTANCE = new DispatcherSafeCast();

    private DispatcherSafeCast() {
        super();
    }

    @Override
    public Object invoke(Object value) {
        return value instanceof BaseDispatcher ? value : null;
    }
}
