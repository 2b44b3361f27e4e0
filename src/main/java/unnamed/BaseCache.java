/*
 * LruCache over Object keys and values in which each entry counts as one.
 */
package unnamed;

import android.util.LruCache;

/**
 * A cache holding at most maxSize entries; the least recently used one goes first.
 */
public class BaseCache extends LruCache<Object, Object> {
    public BaseCache(int maxSize) {
        super(maxSize);
    }
}
