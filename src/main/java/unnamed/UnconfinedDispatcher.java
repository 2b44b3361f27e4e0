/*
 * Dispatcher that ignores the context and runs the block synchronously.
 */
package unnamed;

/**
 * A dispatcher that needs no dispatch: the block runs at once in the calling thread.
 */
public final class UnconfinedDispatcher extends BaseDispatcher {

    @Override
    public void dispatch(ExecutionContext context, Runnable block) {
        // Exceptions from the block reach the caller of dispatch directly.
        block.run();
    }
}
