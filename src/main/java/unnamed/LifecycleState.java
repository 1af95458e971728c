/*
 * Lifecycle states declared from DESTROYED up to RESUMED, so ordinal order follows lifecycle
 * progress.
 */
package unnamed;

public enum LifecycleState {

    DESTROYED,

    INITIALIZED,

    CREATED,

    STARTED,

    RESUMED;
}
