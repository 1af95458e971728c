/*
 * Holds the default flags constant, set to zero at class load.
 */
package unnamed;

import java.util.WeakHashMap;

public abstract class Constants {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
        new WeakHashMap<>();
    }

}
