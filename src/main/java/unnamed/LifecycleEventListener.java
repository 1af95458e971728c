/*
 * Callback told of a lifecycle event together with the activity it concerns.
 */
package unnamed;

public interface LifecycleEventListener {

    void onStateChanged(ComponentActivityBase owner, LifecycleEvent event);
}
