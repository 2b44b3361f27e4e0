/*
 * An abstract base only; the arity argument is accepted and discarded.
 */
package unnamed;

/**
 * Base of function objects; arity is the number of arguments the function takes (not kept).
 */
public abstract class LambdaBase {

    public LambdaBase(int arity) {
        super();
    }
}
