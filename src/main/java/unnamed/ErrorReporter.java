package unnamed;

import android.speech.tts.Voice;
import android.util.Log;

/**
 * Logs problems that are reported and ignored. As an Extractor it turns a Voice into its name.
 */
public final class ErrorReporter implements Extractor {

    public static void report(String message) {
        Log.w("unnamed", message);
    }

    public static void report(String message, int value) {
        Log.w("unnamed", message + value);
    }

    @Override
    public final Object extract(Object voice) {
        return ((Voice) voice).getName();
    }
}
