/*
 * Registry holding a map from ids to Component values; get casts whatever it finds.
 */
package unnamed;

import java.util.HashMap;

public final class ComponentRegistry extends BaseRegistry {

    public final HashMap components = new HashMap();

    public final Component get(Object id) {
        return (Component) components.get(id);
    }
}
