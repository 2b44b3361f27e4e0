/*
 * Joins context elements into a chain of Combined nodes, with the newest element on the right, and
 * reads or removes them by key.
 */
package unnamed;

public abstract class ContextOps {

    /**
     * The element plus the elements of context; an element of context replaces the one under the
     * same key.
     */
    public static ExecutionContext combine(ContextElement element, ExecutionContext context) {
        // Adding to an empty context gives the bare element, with no Combined wrapper.
        if (context == EmptyContext.INSTANCE) {
            return element;
        }
        // The key is already present here, so the context comes back unchanged and the new element
        // is dropped.
        if (context.get(element.getKey()) != null) {
            return context;
        }
        return new Combined(context, element);
    }

    /**
     * A context made of a rest and one more element.
     */
    public static final class Combined implements ExecutionContext {
        public final ExecutionContext left;
        public final CoroutineElement element;

        public Combined(ExecutionContext left, CoroutineElement element) {
            super();
            this.left = left;
            this.element = element;
        }

        @Override
        public CoroutineElement get(ContextKey key) {
            CoroutineElement found = this.element.get(key);
            return found != null ? found : this.left.get(key);
        }

        @Override
        public ExecutionContext minusKey(ContextKey key) {
            if (this.element.get(key) != null) {
                return this.left;
            }
            ExecutionContext rest = this.left.minusKey(key);
            // Nothing was removed below, so the same node is kept; for example, removing an absent
            // key returns this without copying.
            if (rest == this.left) {
                return this;
            }
            // With the rest empty, the lone element stands for itself, so chains never end in an
            // empty context.
            return rest == EmptyContext.INSTANCE ? this.element : new Combined(rest, this.element);
        }
    }
}
