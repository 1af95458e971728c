package unnamed;

import android.speech.tts.Voice;

import java.util.Comparator;

/**
 * Orders voices by name, so the fallback voice does not depend on the engine's set order.
 */
public final class VoiceComparator implements Comparator<Voice> {

    @Override
    public final int compare(Voice first, Voice second) {
        return first.getName().compareTo(second.getName());
    }
}
