/*
 * A raw Predicate that accepts any non-null object, whatever its type.
 */
package unnamed;

import java.util.function.Predicate;

/**
 * Matches the items of a SelectionState that are present (not null).
 */
public class MatchPredicate implements Predicate {
    @Override
    public boolean test(Object item) {
        return item != null;
    }
}
