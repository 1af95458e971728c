/*
 * Exposes methods to JavaScript running in a WebView through @JavascriptInterface, each working on
 * the shared MainActivity. They report and toggle the lock-task state, consume a one-shot
 * guide-cleanup flag, wipe the app's stored data, and report the installed version. UI work is
 * posted with runOnUiThread, because these calls arrive on a different thread.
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Posts a JsCallbackTask to the UI thread with the current lock state in a shared FlagValue,
     * then waits on the latch. If the latch is not counted down within 2 seconds, the result of
     * await is ignored and the flag's value at that moment is still returned.
     */
    @JavascriptInterface
    public final boolean alternarTravaTablet() throws InterruptedException {
        final FlagValue isLocked = new FlagValue();
        isLocked.value = this.activity.isLockTaskEnabled();
        CountDownLatch latch = new CountDownLatch(1);
        
        this.activity.runOnUiThread(new JsCallbackTask(isLocked, this.activity, latch, 1));
        
        latch.await(2, TimeUnit.SECONDS);
        return isLocked.value;
    }

    /**
     * Works as a one-shot flag: the first call after clearGuideMode is set returns true and clears
     * it, and later calls return false.
     */
    @JavascriptInterface
    public final boolean concluirLimpezaGuia() {
        if (this.activity.clearGuideMode) {
            this.activity.clearGuideMode = false;
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public final boolean resetarAplicativo() {
        try {
            // 1. APAGAR TODAS AS PREFERÊNCIAS (XML) AUTOMATICAMENTE
            File sharedPrefsDir = new File(this.activity.getApplicationInfo().dataDir, "shared_prefs");
            File[] prefsFiles = sharedPrefsDir.listFiles();
            
            if (prefsFiles != null) {
                ArrayList<File> arrayList = new ArrayList<>();
                for (File f : prefsFiles) {
                    if (f.isFile()) {
                        String fileName = f.getName();
                        String extension = "";
                        // Only files whose extension after the last dot is xml, in any case, are
                        // collected. For example, "prefs.xml" gives dot index 5 and extension
                        // "xml"; a name with no dot gives an empty extension and is skipped.
                        int dotIndex = fileName.lastIndexOf('.', fileName.length() - 1);
                        if (dotIndex != -1) {
                            extension = fileName.substring(dotIndex + 1, fileName.length());
                        }
                        if (extension.equalsIgnoreCase("xml")) {
                            arrayList.add(f);
                        }
                    }
                }
                
                for (File file : arrayList) {
                    String name = file.getName();
                    // The preferences name is the file name without its extension, so "prefs.xml"
                    // becomes "prefs". commit() writes each clear synchronously before the
                    // directories are deleted.
                    int endIndex = name.lastIndexOf('.');
                    if (endIndex != -1) {
                        name = name.substring(0, endIndex);
                    }
                    // Limpa cada arquivo encontrado e salva imediatamente
                    activity.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
                }
            }

            // 2. LIMPAR PASTAS (Dados e Cache)
            MainActivity.deleteRecursively(this.activity.getFilesDir());
            MainActivity.deleteRecursively(this.activity.getCacheDir());
            MainActivity.deleteRecursively(this.activity.getCodeCacheDir());
            
            // After the data is wiped, an ActivityTask of type 4 is posted to the UI thread. The
            // method returns true once it is queued, and any exception during the reset returns
            // false instead.
            activity.runOnUiThread(new ActivityTask(activity, 4));
            
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @JavascriptInterface
    public final boolean tabletTravado() {
        return (this.activity.isLockTaskEnabled());
    }

    /**
     * Produces text such as "1.2 (build 15)". On API level P and above the build number comes from
     * the long version code, and below that from the int versionCode.
     */
    @JavascriptInterface
    public final String versaoApp() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = this.activity.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(this.activity.getPackageName(), 0);
        
        return packageInfo.versionName + " (build " + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageInfoUtils.getLongVersionCode(packageInfo) : packageInfo.versionCode) + ")";
    }
}
