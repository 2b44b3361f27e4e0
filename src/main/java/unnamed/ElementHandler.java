/*
 * A callback that receives one undelivered element to handle.
 */
package unnamed;

/**
 * Called with an element that could not be delivered (see SystemUtils.deliverUndelivered).
 */
public interface ElementHandler {
    void invoke(Object element);
}
