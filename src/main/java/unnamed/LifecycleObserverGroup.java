package unnamed;

import java.util.ArrayList;

/**
 * The observers one launcher key added to a lifecycle.
 */
public final class LifecycleObserverGroup {

    public final LifecycleRegistry lifecycle;

    public final ArrayList observers = new ArrayList();

    public LifecycleObserverGroup(LifecycleRegistry lifecycle) {
        this.lifecycle = lifecycle;
    }
}
