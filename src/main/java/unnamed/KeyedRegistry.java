/*
 * Looks up MapEntry values in a HashMap by key; an absent key gives null.
 */
package unnamed;

import java.util.HashMap;

public final class KeyedRegistry extends IterableMap {
    public final HashMap map = new HashMap<>();

    public final MapEntry get(Object key) {
        return (MapEntry) map.get(key);
    }
}
