/*
 * Packs three untyped values with a kind code, and run() casts them according to that code, so
 * callers must pass objects of the types each case expects. Kind 0 sends an error message and a
 * JSON result to the page's licencaResposta function. Kind 1 flips the stored lock-task
 * preference, starts or stops lock task to match, records the outcome in a flag and releases a
 * latch. Any other kind calls a window function named by the second value with the third as its
 * argument, unless events are muted.
 */
package unnamed;

import android.content.SharedPreferences;

import com.ralretro.electricgramado2.MainActivity;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * Runnable carrying up to three values and running the task selected by
 * {@code kind}: delivering a license reply to JavaScript, toggling the
 * lock-task setting, or invoking a JavaScript event callback.
 */
public final class JsCallbackTask
implements Runnable {
	public final Object first;

	public final Object second;

	public final Object third;

	public final int kind;

	public JsCallbackTask(Object first, Object second, Object third, int kind) {
		this.kind = kind;
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				LicenseManager licenseManager = (LicenseManager)first;
				String errorMessage = (String)second;
				JSONObject result = (JSONObject)third;
				// JSONObject.quote makes the message a quoted, escaped JavaScript string literal,
				// and the result is inserted as its JSON text; the && guard skips the call when
				// the page defines no handler.
				String script = "window.licencaResposta && window.licencaResposta(" +
					JSONObject.quote(errorMessage) + "," + result + ");";
				licenseManager.webView.evaluateJavascript(script, null);
				break;
			}

			case 1: {
				FlagValue lockEnabled = (FlagValue)first;
				MainActivity mainActivity = (MainActivity)second;
				CountDownLatch countDownLatch = (CountDownLatch)third;
				boolean ligada = !mainActivity.isLockTaskEnabled();
				((SharedPreferences) mainActivity.prefsHolder.get()).edit().putBoolean("travaLigada", ligada).apply();
				if (mainActivity.isLockTaskEnabled()) {
					mainActivity.lastLockTaskAttempt = 0L;
					mainActivity.tryStartLockTask();
				} else if (mainActivity.isLockTaskActive()) {
					try {
						mainActivity.stopLockTask();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
				// The flag is filled before countDown, and the latch makes writes done before
				// countDown visible to a thread returning from await, so a waiter reads the final
				// value.
				lockEnabled.value = mainActivity.isLockTaskEnabled();
				countDownLatch.countDown();
				break;
			}

			default: {
				ParksnetCatalog eventBridge = (ParksnetCatalog)first;
				String evento = (String)second;
				String detalhesJson = (String)third;
				// Both strings go into the script text unescaped, so evento must be a valid
				// property name and detalhesJson valid JavaScript; the if(window.…) guard skips
				// handlers that are not defined.
				if (!eventBridge.eventsMuted) {
					eventBridge.webView.evaluateJavascript(
						"if(window." + evento + "){window." + evento + "(" +
							detalhesJson + ");}",
						null);
				}
			}
		}
	}
}
