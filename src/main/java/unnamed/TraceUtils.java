/*
 * Reports whether platform tracing through android.os.Trace is enabled.
 */
package unnamed;

import android.os.Trace;

public abstract class TraceUtils {
    public static boolean isTracing() {
        return Trace.isEnabled();
    }
}
