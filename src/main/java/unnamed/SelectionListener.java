package unnamed;

/**
 * The listener a SelectionState reports to.
 */
public interface SelectionListener {
}
