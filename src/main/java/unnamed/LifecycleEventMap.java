/*
 * Translates LifecycleEvent ordinals into fixed switch case numbers 1 through 7, built once at
 * class load. Any event not listed keeps 0. Each assignment has its own NoSuchFieldError guard, so
 * an event constant missing at run time leaves only its slot unset. Example: ON_STOP maps to 2,
 * whatever its ordinal is.
 */
package unnamed;

public abstract class LifecycleEventMap {
    public static final int[] CASE_BY_ORDINAL;

    static {
        int[] map = new int[LifecycleEvent.values().length];

        try {
            map[LifecycleEvent.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[LifecycleEvent.ON_STOP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[LifecycleEvent.ON_START.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[LifecycleEvent.ON_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[LifecycleEvent.ON_RESUME.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[LifecycleEvent.ON_DESTROY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }

        try {
            map[LifecycleEvent.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }

        CASE_BY_ORDINAL = map;
    }
}
