/*
 * Two markers with the same name are still different objects, because equals is not overridden;
 * kind is stored but not read here.
 */
package unnamed;

/**
 * A marker object that is compared by identity, such as SystemUtils.closedSentinel. The name is only
 * for printing.
 */
public final class NamedMarker {
    public final String name;
    public final int kind;

    public NamedMarker(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "<" + name + ">";
    }
}
