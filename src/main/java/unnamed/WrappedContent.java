package unnamed;

/**
 * The content a WrappedValue stands for; its toString is the value's text.
 */
public interface WrappedContent {
}
