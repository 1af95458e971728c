package unnamed;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.Iterator;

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
        boolean lowerPitch;
        TextToSpeech tts = this.bridge.tts;
        if (voice != null) {
            tts.setVoice(voice);
        }
        if (this.adjustPitch && voice != null) {
            // The pitch is lowered only when the voice name carries none of the tags.
            lowerPitch = true;
            Iterator<String> iterator = TextToSpeechBridge.masculineVoiceSuffixes.iterator();
            while (iterator.hasNext()) {
                String tag = iterator.next();
                // A tag matches only as a "-" + tag substring of the voice name.
                if (StringUtils.contains(voice.getName(), "-" + tag)) {
                    lowerPitch = false;
                    break;
                }
            }
        } else {
            lowerPitch = false;
        }
        // 0.82 is the lowered pitch; 1.0 is normal.
        tts.setPitch(lowerPitch ? 0.82f : 1.0f);
        tts.setSpeechRate(0.92f);
        // The text is cut one below getMaxSpeechInputLength. QUEUE_FLUSH drops anything still
        // queued, and "descricao" is the utterance id.
        tts.speak(StringUtils.take(this.text, TextToSpeech.getMaxSpeechInputLength() - 1), TextToSpeech.QUEUE_FLUSH, null, "descricao");
    }
}
