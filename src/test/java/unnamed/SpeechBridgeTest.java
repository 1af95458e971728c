/*
 * Checks the text-to-speech bridge the activity registers as "Fala": which voice it picks, the
 * pitch and rate it hands the engine, the state callbacks it sends to the page, and stop and
 * shutdown along the activity lifecycle. Voices are added to ShadowTextToSpeech before the
 * activity is built. Init is fired by hand through the engine's captured listener, so each test
 * controls when the bridge becomes available.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import com.ralretro.electricgramado2.MainActivity;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The "Fala" speech bridge, through the activity's own instance. */
@RunWith(RobolectricTestRunner.class)
public class SpeechBridgeTest {

    /**
     * Only the name, locale and network flag vary between voices. Quality, latency and the empty
     * feature set are the same for all of them.
     */
    private static Voice voice(String name, Locale locale, boolean network) {
        return new Voice(name, locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, network, Collections.<String>emptySet());
    }

    /**
     * Reads the engine's private mParams Bundle by reflection to see the pitch and rate it was
     * given. getInt returns 0 for a key that was never set.
     */
    private static int param(TextToSpeech tts, String key) {
        return ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt(key);
    }

    @Test
    public void picksVoiceSpeaksAndReportsStateToPage() {
        Locale br = new Locale("pt", "BR");
        ShadowTextToSpeech.addVoice(voice("pt-br-x-afs-local", br, false));
        ShadowTextToSpeech.addVoice(voice("pt-br-x-ptd-local", br, false));
        ShadowTextToSpeech.addVoice(voice("pt-br-x-pmj-network", br, true));
        ShadowTextToSpeech.addVoice(voice("pt-pt-x-ptz-local", new Locale("pt", "PT"), false));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextToSpeechBridge fala = (TextToSpeechBridge) shadowOf(activity.webView).getJavascriptInterface("Fala");
        ShadowTextToSpeech engine = shadowOf(fala.tts);
        ShadowWebView page = shadowOf(activity.webView);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Drains startup work first, so anything posted during setup cannot be mistaken for a
        // reaction to the calls below.
        main.idle();

        // Before init: not available, speech ignored.
        assertFalse(fala.disponivel());
        fala.falar("Olá", "m");
        assertNull(engine.getLastSpokenText());

        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(fala.disponivel());
        // Only the two installed offline pt-BR voices pass, sorted by name.
        assertEquals(2, fala.voices.size());
        assertEquals("pt-br-x-afs-local", fala.voices.get(0).getName());

        fala.falar("Olá", "m");
        // For "m" the ptd voice is chosen and pitch stays 100, because a male-tagged voice exists.
        // Rate 92 is what this call sets.
        assertEquals("pt-br-x-ptd-local", engine.getCurrentVoice().getName());
        assertEquals(100, param(fala.tts, TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(92, param(fala.tts, TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals("Olá", engine.getLastSpokenText());
        main.runOneTask(); // engine reports start
        main.runOneTask(); // start reaches the page
        assertEquals("if(window.onFalaEstado){window.onFalaEstado(true);}", page.getLastEvaluatedJavascript());
        main.idle(); // engine reports done
        assertEquals("if(window.onFalaEstado){window.onFalaEstado(false);}", page.getLastEvaluatedJavascript());

        // Blank text (spaces, a no-break space, a tab) is ignored.
        fala.falar(" \u00a0\t", "f");
        // The list still holds only "Olá", so the blank call never reached the engine.
        assertEquals(1, engine.getSpokenTextList().size());

        fala.falar("Oi", "f");
        // For "f" the afs voice is chosen, again at pitch 100.
        assertEquals("pt-br-x-afs-local", engine.getCurrentVoice().getName());
        assertEquals(100, param(fala.tts, TextToSpeech.Engine.KEY_PARAM_PITCH));

        // Pausing alone stops speech. Shutdown is checked only after stop and destroy.
        controller.pause();
        main.idle();
        assertTrue(engine.isStopped());
        controller.stop().destroy();
        assertTrue(engine.isShutdown());
    }

    @Test
    public void maleRequestWithoutMaleVoiceLowersPitch() {
        Locale br = new Locale("pt", "BR");
        ShadowTextToSpeech.addVoice(voice("pt-br-x-afs-local", br, false));
        ShadowTextToSpeech.addVoice(voice("pt-br-x-abc-local", br, false));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextToSpeechBridge fala = (TextToSpeechBridge) shadowOf(activity.webView).getJavascriptInterface("Fala");
        shadowOf(fala.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // No male-tagged voice: the first one without a female tag, spoken lower.
        fala.falar("Olá", "m");
        assertEquals("pt-br-x-abc-local", shadowOf(fala.tts).getCurrentVoice().getName());
        // Pitch is 82 here, against 100 when a male-tagged voice was found.
        assertEquals(82, param(fala.tts, TextToSpeech.Engine.KEY_PARAM_PITCH));
    }
}
