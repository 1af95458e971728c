/*
 * ValueCallback for WebView script results whose target is either a WebView or the MainActivity,
 * depending on mode. Mode 0 ignores the result, clears the WebView cache and loads the
 * presentation page. Other modes parse the returned idle time in seconds, clamp it, store it as
 * milliseconds in the activity's timeoutMillis and reschedule the idle check.
 */
package unnamed;

import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ralretro.electricgramado2.MainActivity;

public final class IdleTimeoutCallback implements ValueCallback {
    public final int mode;
    public final KeyEvent.Callback target;
    public IdleTimeoutCallback(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }
    @Override
    public final void onReceiveValue(Object value) {
        switch (mode) {
            case 0:
                WebView webView = (WebView) target;
                webView.clearCache(true);
                webView.loadUrl("file:///android_asset/apresentacao.html");
                return;
            default:
                MainActivity activity = (MainActivity) target;
                String raw = (String) value;
                long segundos;
                if (raw != null) {
                    String cleaned = raw.trim();
                    if (cleaned != null) {
                        // evaluateJavascript hands back string results JSON-encoded, for example
                        // "\"240\"", so one quote is stripped from each end.
                        if (cleaned.startsWith("\"")) {
                            cleaned = cleaned.substring(1);
                        }
                        if (cleaned.endsWith("\"")) {
                            cleaned = cleaned.substring(0, cleaned.length() - 1);
                        }
                        AppUtils.checkRadix(10);
                        // Signed decimal parse; stays null on bad input or overflow.
                        Long longOrNull = null;
                        int length = cleaned.length();
                        if (length != 0) {
                            char first = cleaned.charAt(0);
                            int index = 1;
                            boolean negative = false;
                            // Digits are accumulated as a negative number so that Long.MIN_VALUE
                            // fits. limit is the most negative value allowed: -Long.MAX_VALUE for
                            // unsigned or '+' input, and Long.MIN_VALUE after '-'.
                            long limit = -Long.MAX_VALUE;
                            boolean valid = true;
                            // A leading character below '0' can only be a sign. A lone sign, or
                            // any other such character, rejects the string and leaves longOrNull
                            // null.
                            if (first < '0') {
                                if (length == 1) {
                                    valid = false;
                                } else if (first == '-') {
                                    limit = Long.MIN_VALUE;
                                    negative = true;
                                } else if (first != '+') {
                                    valid = false;
                                }
                            } else {
                                index = 0;
                            }
                            if (valid) {
                                long stopValue = -256204778801521550L;
                                long result = 0L;
                                while (true) {
                                    if (index >= length) {
                                        // Positive input is negated back at the end; for example,
                                        // "240" builds -240 and yields 240.
                                        longOrNull = negative ? Long.valueOf(result) : Long.valueOf(-result);
                                        break;
                                    }
                                    // Any non-digit ends the parse with longOrNull still null, so
                                    // "12a" or "1.5" fall back to 180.
                                    int digit = Character.digit(cleaned.charAt(index), 10);
                                    if (digit < 0) {
                                        break;
                                    }
                                    // Overflow guard: the first time result drops below stopValue,
                                    // stopValue is tightened to limit / 10. Dropping below that as
                                    // well means result * 10 would pass limit, so the parse stops.
                                    if (result < stopValue) {
                                        if (stopValue != -256204778801521550L) {
                                            break;
                                        }
                                        stopValue = limit / 10L;
                                        if (result < stopValue) {
                                            break;
                                        }
                                    }
                                    result *= 10L;
                                    // Checks that subtracting this digit keeps result at or above
                                    // limit before doing it.
                                    if (result < limit + digit) {
                                        break;
                                    }
                                    result -= digit;
                                    index++;
                                }
                            }
                        }
                        // Anything unparseable, including an empty string, uses the 180-second
                        // default.
                        segundos = longOrNull != null ? longOrNull : 180L;
                    } else {
                        segundos = 180L;
                    }
                } else {
                    segundos = 180L;
                }
                // Zero or negative seconds become 0 ms; positive values are capped at 86400
                // seconds. For example, 240 gives 240000 ms and 100000 gives 86400000 ms.
                activity.timeoutMillis = segundos > 0L ? 1000L * (segundos > 86400L ? 86400L : segundos) : 0L;
                activity.scheduleIdleCheck();
                return;
        }
    }
}
