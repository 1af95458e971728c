/*
 * Exposes speech to WebView JavaScript through disponivel, falar and parar. The engine initializes
 * asynchronously, and onInit filters and sorts the voices before setting ready. Until then,
 * disponivel returns false and falar does nothing. falar picks the voice on the calling thread and
 * hands the voice, sex flag and text to the UI thread. parar likewise posts its work to the UI
 * thread.
 */
package unnamed;

import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralretro.electricgramado2.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * JavaScript bridge for speech synthesis from a WebView.
 *
 * <p>Only installed pt-BR voices that need no network are used. A voice whose
 * name carries one of the suffixes for the requested sex is preferred; then the
 * first voice carrying none of the other sex's suffixes; then the first voice.
 */
public final class TextToSpeechBridge implements TextToSpeech.OnInitListener {
	public static final List<String> masculineVoiceSuffixes = Arrays.asList("ptd", "ptz", "pmj");
	public static final List<String> feminineVoiceSuffixes = Arrays.asList("afs", "pte", "ptc");

	public final TextToSpeech tts;
	public final MainActivity activity;
	public final WebView webView;
	/**
	 * volatile because onInit writes it while the JavaScript interface methods read it on the
	 * WebView's bridge thread.
	 */
	public volatile boolean ready;
	public List<Voice> voices;

	public TextToSpeechBridge(WebView webView, MainActivity activity) {
		this.activity = activity;
		this.webView = webView;
		// The third argument asks for a specific engine package instead of the system default.
		tts = new TextToSpeech(activity, this, "com.google.android.tts");
		voices = Collections.emptyList();
	}

	@Override
	public final void onInit(int status) {
		if (status != TextToSpeech.SUCCESS) {
			Log.w("Fala", "Mecanismo de voz indisponível: " + status);
			return;
		}
		tts.setLanguage(new Locale("pt", "BR"));
		Iterable<Voice> available = tts.getVoices();
		Iterable<Voice> installed = available != null ? available : Collections.emptySet();
		ArrayList<Voice> filtered = new ArrayList<>();
		for (Voice voice : installed) {
			if (CommonHelpers.areEqual(voice.getLocale().getLanguage(), "pt")) {
				String country = voice.getLocale().getCountry();
				boolean brazil = country != null && country.equalsIgnoreCase("BR");
				// A voice is kept only when its language is pt, its country is BR in any letter
				// case, it is installed and it needs no network.
				if (brazil && !voice.getFeatures().contains(TextToSpeech.Engine.KEY_FEATURE_NOT_INSTALLED) && !voice.isNetworkConnectionRequired()) {
					filtered.add(voice);
				}
			}
		}
		Comparator<Voice> comparator = new VoiceComparator();
		List<Voice> sorted;
		// Lists of zero or one voice skip sorting; for example, three voices are copied to an
		// array, sorted with VoiceComparator and wrapped as a fixed-size list.
		if (filtered.size() <= 1) {
			sorted = Collections.emptyList();
			int size = filtered.size();
			if (size != 0) {
				if (size != 1) {
					sorted = new ArrayList<>(filtered);
				} else {
					sorted = Collections.singletonList(filtered.get(0));
				}
			}
		} else {
			Voice[] array = filtered.toArray(new Voice[0]);
			if (array.length > 1) {
				Arrays.sort(array, comparator);
			}
			sorted = Arrays.asList(array);
		}
		voices = sorted;
		Log.i("Fala", "Vozes pt-BR: " + AppUtils.joinToString(sorted, null, new ErrorReporter(), 31));
		tts.setOnUtteranceProgressListener(new UtteranceListener(this));
		ready = true;
	}

	@JavascriptInterface
	public final boolean disponivel() {
		return ready && !voices.isEmpty();
	}

	@JavascriptInterface
	public final void falar(String text, String sexo) {
		if (!ready || text == null) {
			return;
		}
		int i = 0;
		// Stops at the first character that is neither whitespace nor a space char. Text made only
		// of spaces, including a non-breaking space, which isWhitespace alone would not catch,
		// returns without speaking.
		for (; i < text.length(); i++) {
			char chr = text.charAt(i);
			if (!Character.isWhitespace(chr) && !Character.isSpaceChar(chr)) {
				break;
			}
		}
		if (i >= text.length()) return;
		// Only a sexo equal to "m" selects the masculine suffixes; any other value selects the
		// feminine ones.
		boolean masc = CommonHelpers.areEqual(sexo, "m");
		List<String> preferidas = masc ? masculineVoiceSuffixes : feminineVoiceSuffixes;
		Voice selected = null;
		for (Voice candidate : voices) {
			boolean matches = false;
			for (String p : preferidas) {
				// A suffix matches only when it follows a hyphen in the voice name, for example
				// "-ptd".
				if (StringUtils.contains(candidate.getName(), "-" + p)) {
					matches = true;
					break;
				}
			}
			if (matches) {
				selected = candidate;
				break;
			}
		}
		if (selected == null) {
			List<String> remanescentes = masc ? feminineVoiceSuffixes : masculineVoiceSuffixes;
			// Primeira voz sem nenhum sufixo do outro sexo.
			for (Voice candidate : voices) {
				boolean matches = false;
				for (String p : remanescentes) {
					if (StringUtils.contains(candidate.getName(), "-" + p)) {
						matches = true;
						break;
					}
				}
				if (!matches) {
					selected = candidate;
					break;
				}
			}
			if (selected == null) {
				// Reached only when voices is empty, because otherwise the earlier fallback would
				// already have chosen a voice; VoiceSetup then receives null.
				selected = voices.isEmpty() ? null : voices.get(0);
			}
		}
		activity.runOnUiThread(new VoiceSetup(selected, masc, this, text));
	}

	@JavascriptInterface
	public final void parar() {
		activity.runOnUiThread(new DispatchRunnable(2, this));
	}
}
