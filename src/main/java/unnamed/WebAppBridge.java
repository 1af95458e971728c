/*
 * Methods exposed to the page's JavaScript, each acting on the shared MainActivity. They toggle
 * and query pinning, end guide-clearing mode, report the app version, and wipe preferences, files
 * and caches before web storage is reset. JavaScript calls arrive on a WebView background thread,
 * so UI work is posted with runOnUiThread.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.ralretro.electricgramado2.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class WebAppBridge {
    public final MainActivity activity;
    public WebAppBridge(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
    @JavascriptInterface public final boolean alternarTravaTablet() throws InterruptedException {
        // holder starts with the current lock state, and JsCallbackTask runs on the UI thread with
        // the holder and the latch.
        FlagValue holder = new FlagValue();
        holder.value = this.activity.isLockTaskEnabled();
        CountDownLatch latch = new CountDownLatch(1);
        this.activity.runOnUiThread(new JsCallbackTask(holder, this.activity, latch, 1));
        // Waits at most two seconds; on timeout, whatever holder contains at that moment is
        // returned.
        latch.await(2L, TimeUnit.SECONDS);
        return holder.value;
    }
    @JavascriptInterface
    public final boolean concluirLimpezaGuia() {
        // Returns true only for the first call after the flag is set, because the call clears it.
        if (!this.activity.clearGuideMode) {
            return false;
        }
        this.activity.clearGuideMode = false;
        return true;
    }
    @JavascriptInterface
    public final boolean resetarAplicativo() {
        MainActivity mainActivity = this.activity;
        try {
            File sharedPrefsDir = new File(mainActivity.getApplicationInfo().dataDir, "shared_prefs");
            File[] files = sharedPrefsDir.listFiles();
            if (files != null) {
                ArrayList arrayList = new ArrayList();
                // Keeps regular files whose extension after the last dot is 'xml' in any case.
                // Names without a dot get an empty extension and are skipped.
                for (File file : files) {
                    if (file.isFile()) {
                        String name = file.getName();
                        String extension = "";
                        int dotIndex = name.lastIndexOf('.', name.length() - 1);
                        if (dotIndex != -1) {
                            extension = name.substring(dotIndex + 1, name.length());
                        }
                        if (extension.equalsIgnoreCase("xml")) {
                            arrayList.add(file);
                        }
                    }
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    File file = (File) it.next();
                    String name = file.getName();
                    // Strips the last extension, so 'totem.xml' becomes the preferences name
                    // 'totem'.
                    int separatorPosition = name.lastIndexOf(".", name.length() - 1);
                    if (separatorPosition != -1) {
                        name = name.substring(0, separatorPosition);
                    }
                    // commit() writes synchronously, so each clear is on disk before the
                    // directories below are deleted.
                    mainActivity.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
                }
            }
            MainActivity.deleteRecursively(mainActivity.getFilesDir());
            MainActivity.deleteRecursively(mainActivity.getCacheDir());
            MainActivity.deleteRecursively(mainActivity.getCodeCacheDir());
            // Web storage is cleared last, on the UI thread, by ActivityTask's default mode, which
            // then reloads the presentation page. This method returns true without waiting for
            // that.
            mainActivity.runOnUiThread(new ActivityTask(mainActivity, 4));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    @JavascriptInterface
    public final boolean tabletTravado() {
        return this.activity.isLockTaskEnabled();
    }
    @JavascriptInterface
    public final String versaoApp() throws PackageManager.NameNotFoundException {
        Context context = activity;
        PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // getLongVersionCode exists from Android 9 (P) on; older releases fall back to the int
        // versionCode.
        long build = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? PackageInfoUtils.getLongVersionCode(pkg)
                : pkg.versionCode;
        return pkg.versionName + " (build " + build + ")";
    }
}
