package unnamed;

/**
 * Settings handed to a ResultBuffer.
 */
public interface CacheConfig {
}
