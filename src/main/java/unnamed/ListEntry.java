/*
 * A doubly linked node with public links; code that relinks entries must update both previous and
 * next itself.
 */
package unnamed;

/**
 * One entry of a linked list: its value and the entries before and after it (null at either end).
 */
public class ListEntry {
    public Object value;
    public ListEntry previous;
    public ListEntry next;

    public ListEntry(Object value, ListEntry previous, ListEntry next) {
        this.value = value;
        this.previous = previous;
        this.next = next;
    }
}
