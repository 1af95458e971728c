package unnamed;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.Iterator;
import java.util.List;

/**
 * Applies the voice, pitch and rate to the shared engine, then speaks the text.
 */
public final class VoiceSetup implements Runnable {
    public final Voice voice;

    public final boolean adjustPitch;

    public final TextToSpeechBridge bridge;

    public final String text;

    public VoiceSetup(Voice voice, boolean adjustPitch, TextToSpeechBridge textToSpeechBridge, String text) {
        this.voice = voice;
        this.adjustPitch = adjustPitch;
        this.bridge = textToSpeechBridge;
        this.text = text;
    }

    @Override
    public final void run() {
        int lowerPitch;
        TextToSpeech tts = this.bridge.tts;
        Voice voice = this.voice;
        if (voice != null) {
            tts.setVoice(voice);
        }
        if (this.adjustPitch && voice != null) {
            // The pitch is lowered only when the voice name carries none of the tags.
            lowerPitch = 1;
            List tags = TextToSpeechBridge.masculineVoiceSuffixes;
            Iterator iterator = tags.iterator();
            while (iterator.hasNext()) {
                String tag = (String) iterator.next();
                // A tag matches only as a "-" + tag substring of the voice name.
                if (StringUtils.contains(voice.getName(), "-" + tag)) {
                    lowerPitch = 0;
                    break;
                }
            }
        } else {
            lowerPitch = 0;
        }
        // 0.82 is the lowered pitch; 1.0 is normal.
        tts.setPitch(lowerPitch != 0 ? 0.82f : 1.0f);
        tts.setSpeechRate(0.92f);
        // The text is cut one below getMaxSpeechInputLength. Queue mode 0 flushes anything still
        // queued, and "descricao" is the utterance id.
        tts.speak(StringUtils.take(this.text, TextToSpeech.getMaxSpeechInputLength() - 1), 0, null, "descricao");
    }
}
