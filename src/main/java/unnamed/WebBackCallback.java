/*
 * Keeps the flag that turns Back handling for the WebView on or off. setActive stores the new
 * value, then has the queue of each handler entry that has a scope refresh its enabled state;
 * entries with a null scope are skipped.
 */
package unnamed;

import android.webkit.WebView;

import com.ralretro.electricgramado2.MainActivity;

import java.util.ArrayList;

/**
 * Back for the WebView: while enabled, Back asks the page to close its open dialog.
 */
public final class WebBackCallback {

    public final WebView webView;

    public final MainActivity activity;

    public final ArrayList<BackCallbackEntry> handlers = new ArrayList<>();

    public final ArrayList<AutoCloseable> closeables = new ArrayList<>();

    public boolean enabled = true;

    public WebBackCallback(WebView webView, MainActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    public final void setActive(boolean enabled) {
        // The flag is stored before the loop, so any queue that reads it while refreshing sees the
        // new value.
        this.enabled = enabled;
        for (BackCallbackEntry entry : handlers) {
            if (entry.scope != null) {
                entry.scope.queue.refreshEnabled();
            }
        }
    }
}
