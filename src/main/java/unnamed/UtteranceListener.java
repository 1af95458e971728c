package unnamed;

import android.speech.tts.UtteranceProgressListener;

/**
 * Tells the page when speech starts (true) and when it ends, fails or is stopped (false). The
 * WebView is called on its own thread, so each event is posted to it.
 */
public final class UtteranceListener extends UtteranceProgressListener {
    public final TextToSpeechBridge bridge;

    public UtteranceListener(TextToSpeechBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onStart(String utteranceId) {
        bridge.webView.post(new CatalogSyncTask(bridge, true, 0));
    }

    @Override
    public final void onDone(String utteranceId) {
        bridge.webView.post(new CatalogSyncTask(bridge, false, 0));
    }

    @Override
    public final void onError(String utteranceId) {
        bridge.webView.post(new CatalogSyncTask(bridge, false, 0));
    }

    @Override
    public final void onStop(String utteranceId, boolean interrupted) {
        bridge.webView.post(new CatalogSyncTask(bridge, false, 0));
    }
}
