/*
 * Holds one shared immutable empty List; adding to it throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public abstract class EmptyCollections {
    public static final List EMPTY_LIST = Collections.emptyList();
}
