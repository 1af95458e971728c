/*
 * WebChromeClient that serves the page's file inputs by launching a picker through the activity's
 * launcher. The pending ValueCallback is kept in the activity's fileChooserCallback:
 * onShowFileChooser sets it, and onResult or onDismiss hands it a value and clears it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralretro.electricgramado2.MainActivity;

public final class FileChooserClient extends WebChromeClient implements Callback2 {
    public final MainActivity activity;

    public FileChooserClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Intent intent;
        MainActivity mainActivity = this.activity;
        // An earlier request that is still pending is answered with null first, so it is not left
        // without a reply when its callback is replaced.
        ValueCallback previousCallback = mainActivity.fileChooserCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        mainActivity.fileChooserCallback = valueCallback;

        try {
            // When there are no params, or they build no intent, a fallback GET_CONTENT picker for
            // openable images is used.
            if (fileChooserParams == null || (intent = fileChooserParams.createIntent()) == null) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            }
            mainActivity.launcher.launch(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            mainActivity.fileChooserCallback = null;
            return false;
        }
    }

    /**
     * The chosen file goes to the page's pending callback, which is then cleared. A cancel, or a
     * result without a file, gives null.
     */
    @Override
    public final void onResult(int resultCode, Object data) {
        ValueCallback callback = activity.fileChooserCallback;
        activity.fileChooserCallback = null;
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? ((Intent) data).getData() : null;
        if (callback != null) {
            callback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
        }
    }

    @Override
    public final void onDismiss() {
        // Dismissal counts as a cancel, so the pending callback still receives null.
        onResult(Activity.RESULT_CANCELED, null);
    }
}
