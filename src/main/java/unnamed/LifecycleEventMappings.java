/*
 * Maps LifecycleEvent ordinals to case numbers 1 to 3 for start, stop and destroy, and leaves
 * every other event at 0. Each assignment is guarded, so a missing constant leaves its slot at 0.
 */
package unnamed;

public abstract class LifecycleEventMappings {
    public static final int[] CASE_BY_ORDINAL;

    static {
        int[] is = new int[LifecycleEvent.values().length];
        try {
            is[LifecycleEvent.ON_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[LifecycleEvent.ON_STOP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[LifecycleEvent.ON_DESTROY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        CASE_BY_ORDINAL = is;
    }
}
