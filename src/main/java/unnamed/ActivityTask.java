/*
 * Runnable that performs one of five actions on the main activity, chosen by mode. Modes 0 and 2
 * try to start lock task, and mode 0 does so only while the activity is resumed. Mode 1 sends a
 * resumed activity back to the presentation page. Mode 3 reads the idle timeout from web storage
 * and hands it to IdleTimeoutCallback. Any other mode wipes web storage, then lets
 * IdleTimeoutCallback mode 0 clear the cache and reload the page.
 */
package unnamed;

import android.webkit.WebView;

import com.ralretro.electricgramado2.MainActivity;

public final class ActivityTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public ActivityTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                // The resumed flag is read when the task runs, not when it is posted, so a delayed
                // lock attempt is dropped if the activity has paused by then.
                if (mainActivity.resumed) {
                    mainActivity.tryStartLockTask();
                    return;
                }
                return;
            case 1:
                if (mainActivity.resumed) {
                    // Drops any pending idle callback before navigating, so it cannot fire again
                    // on the presentation page.
                    mainActivity.mainHandler.removeCallbacks(mainActivity.idleRunnable);
                    if (!mainActivity.isOnPresentationPage()) {
                        WebView webView = mainActivity.webView;
                        if (webView != null) {
                            webView.loadUrl("file:///android_asset/apresentacao.html");
                        }
                    }
                    return;
                }
                return;
            case 2:
                mainActivity.tryStartLockTask();
                return;
            case 3:
                WebView webView = mainActivity.webView;
                if (webView != null) {
                    // The script always yields a string and falls back to 180 when the key is
                    // missing or empty, or when storage throws. IdleTimeoutCallback mode 1 parses
                    // that string into the activity's timeout.
                    webView.evaluateJavascript("(function(){try{var v=localStorage.getItem('tempoIdleApresentacao');return String(v===null||v===undefined||v===''?180:v);}catch(e){return String(180);}})();", new IdleTimeoutCallback(mainActivity, 1));
                    return;
                }
                return;
            default:
                WebView view = mainActivity.webView;
                if (view != null) {
                    // After both storages are cleared, the three qr flags are written back as
                    // 'false'. The mode 0 callback receives the WebView, clears its cache and
                    // loads the presentation page.
                    view.evaluateJavascript("(function(){try{localStorage.clear();sessionStorage.clear();localStorage.setItem('qrIngressosAtivo','false');localStorage.setItem('qrPixAtivo','false');localStorage.setItem('qrContatoAtivo','false');}catch(e){console.log(e);}})();", new IdleTimeoutCallback(view, 0));
                    return;
                }
                return;
        }
    }
}
