package unnamed;

/**
 * Listener handed to a ResultBuffer.
 */
public interface CacheListener {
}
