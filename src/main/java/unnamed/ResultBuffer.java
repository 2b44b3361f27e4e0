/*
 * Holds a lock object, an untyped pending list and a ready flag; the constructor ignores both its
 * arguments.
 */
package unnamed;

import java.util.ArrayList;

public final class ResultBuffer {

    public final Object lock = new Object();
    public final ArrayList pending = new ArrayList<>();

    public boolean ready;

    public ResultBuffer (CacheConfig cacheConfig, CacheListener cacheListener) {

    }

}
