/*
 * Process-wide singleton that keeps its levels in a sorted TreeSet. Registering the same level
 * twice keeps a single entry.
 */
package unnamed;

import java.util.Set;
import java.util.TreeSet;

/**
 * The SDK extension levels registered on this device.
 */
public final class SdkLevelRegistry {
    public static final SdkLevelRegistry INSTANCE = new SdkLevelRegistry();
    public final Set<Integer> levels = new TreeSet<>();

    public void register(int level) {
        this.levels.add(level);
    }
}
