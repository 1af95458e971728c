package unnamed;

/**
 * Finds the event that moves a lifecycle one step up or down from a state.
 */
public final class LifecycleEventCompanion {

    /**
     * ON_CREATE from INITIALIZED, ON_START from CREATED, ON_RESUME from STARTED, else null.
     */
    public final LifecycleEvent upFrom(LifecycleState state) {
        switch (state) {
            case INITIALIZED:
                return LifecycleEvent.ON_CREATE;
            case CREATED:
                return LifecycleEvent.ON_START;
            case STARTED:
                return LifecycleEvent.ON_RESUME;
            default:
                return null;
        }
    }

    /**
     * ON_DESTROY from CREATED, ON_STOP from STARTED, ON_PAUSE from RESUMED, else null.
     */
    public final LifecycleEvent downFrom(LifecycleState state) {
        switch (state) {
            case CREATED:
                return LifecycleEvent.ON_DESTROY;
            case STARTED:
                return LifecycleEvent.ON_STOP;
            case RESUMED:
                return LifecycleEvent.ON_PAUSE;
            default:
                return null;
        }
    }
}
