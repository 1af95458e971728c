package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralretro.electricgramado2.MainActivity;

/**
 * After each page load, adds the update script and the theme scripts to the page and reads the
 * page's idle timeout again.
 */
public final class MainWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A missing or unreadable asset only leaves its script out.
        for (LazyRef script : new LazyRef[]{activity.primaryLazy, activity.secondaryLazy}) {
            try {
                view.evaluateJavascript((String) script.get(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new ActivityTask(activity, 3).run();
    }
}
