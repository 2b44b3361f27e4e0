package unnamed;

/**
 * Names an element of an ExecutionContext; keys are compared by identity.
 */
public interface ContextKey {
}
