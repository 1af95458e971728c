/*
 * Runnable that dispatches six jobs by mode; each mode casts the untyped target and payload to
 * fixed types. Mode 0 finishes a security-alert job. Mode 1 pushes update data to the page. Mode 2
 * starts APK installation. Mode 4 moves an update-check job onto the manager's executor, where it
 * re-enters as mode 3 and runs. The remaining mode refreshes one catalog product from its store
 * page and reports the outcome to the web page. The update modes other than 4 do nothing once the
 * UpdateManager is marked destroyed.
 */
package unnamed;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ralretro.electricgramado2.AlertaSegurancaJob;
import com.ralretro.electricgramado2.MainActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    public BackgroundTask(Object target, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                AlertaSegurancaJob alertJob = (AlertaSegurancaJob) target;
                JobParameters params = (JobParameters) payload;
                // checked stays false if sending throws. jobFinished then asks for a reschedule,
                // so the job is reported done only when sendPendingAlerts returns true.
                boolean checked = false;
                try {
                    Context applicationContext = alertJob.getApplicationContext();
                    checked = SecurityCheck.sendPendingAlerts(applicationContext);
                } catch (Exception e) {
                }
                alertJob.jobFinished(params, !checked);
                return;
            case 1:
                UpdateManager tracker = (UpdateManager) target;
                String js = (String) payload;
                if (!tracker.destroyed) {
                    // The payload is spliced in as raw JavaScript, so it must already be a valid
                    // expression such as serialized JSON. The call does nothing when the page
                    // defines no onAtualizacaoApp.
                    tracker.webView.evaluateJavascript("if(window.onAtualizacaoApp){window.onAtualizacaoApp(" + js + ");}", null);
                    return;
                }
                return;
            case 2:
                UpdateManager installer = (UpdateManager) target;
                File apk = (File) payload;
                if (!installer.destroyed && !installer.activity.isFinishing()) {
                    try {
                        MainActivity mainActivity = installer.activity;
                        // Pushes the next lock attempt 120000 ms (two minutes) into the future and
                        // leaves pinned mode, so the system installer screen can come up.
                        mainActivity.nextLockTaskTime = System.currentTimeMillis() + 120000;
                        if (mainActivity.isLockTaskActive()) {
                            try {
                                mainActivity.stopLockTask();
                            } catch (Exception e) {
                            }
                        }
                        // The re-lock attempt runs 120100 ms later, 100 ms after that window.
                        // ActivityTask mode 0 locks only if the activity is resumed by then.
                        installer.activity.mainHandler.postDelayed(new ActivityTask(mainActivity, 0), 120100L);
                        // Before Android 8 (O) there is no per-app install permission, so
                        // installation proceeds directly. From O on, the app must already hold the
                        // unknown-sources grant.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || installer.activity.getPackageManager().canRequestPackageInstalls()) {
                            // The authority must match the FileProvider declared as package name +
                            // ".updates". The flag grants the installer read access to the URI.
                            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".updates", apk), "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            installer.activity.startActivity(intent);
                        } else {
                            // Records that installation was deferred to the settings screen, where
                            // the toast asks the user to allow this source and come back.
                            installer.pendingInstall = true;
                            Toast.makeText(installer.activity, "Ative Permitir desta fonte e volte para instalar.", Toast.LENGTH_LONG).show();
                            installer.activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + installer.activity.getPackageName())));
                        }
                        return;
                    } catch (Exception e) {
                        // Any failure, including getUriForFile rejecting the file, reports the
                        // update as ready ('pronta') with a message to unlock the tablet and
                        // retry.
                        installer.setStatus("pronta", "Atualização pronta. Destrave o tablet na Configuração e tente instalar novamente.", -1);
                        return;
                    }
                }
                return;
            case 3:
                UpdateManager checker = (UpdateManager) target;
                ValueSupplier job = (ValueSupplier) payload;
                if (!checker.destroyed) {
                    try {
                        // The job's return value is ignored. Any Exception becomes an 'erro'
                        // status saying the app will try again.
                        job.next();
                    } catch (Exception e) {
                        checker.setStatus("erro", "Não foi possível verificar ou baixar agora. O app tentará novamente.", -1);
                    }
                    return;
                }
                return;
            case 4:
                UpdateManager runner = (UpdateManager) target;
                ValueSupplier queued = (ValueSupplier) payload;
                // Re-posts the same job to the manager's executor as mode 3, so the check runs off
                // the calling thread.
                runner.executor.execute(new BackgroundTask(runner, queued, 3));
                return;
            default:
                ParksnetCatalog sync = (ParksnetCatalog) target;
                String id = (String) payload;
                JSONObject item = null;
                try {
                    // Only lowercase letters, digits and hyphens pass, so a null or malformed id
                    // fails before any catalog read or network call. For example, 'abc-1' passes
                    // and 'Abc' does not.
                    if (id == null || !id.matches("[a-z0-9-]+")) {
                        throw new Exception("Identificador inválido");
                    }
                    JSONArray catalog = sync.readCatalogItems();
                    int i = 0;
                    int length = catalog.length();
                    // The scan does not stop at a match, so if ids repeat, the last matching entry
                    // wins.
                    while (i < length) {
                        if (id.equals(catalog.getJSONObject(i).optString("id"))) {
                            item = catalog.getJSONObject(i);
                        }
                        i++;
                    }
                    if (item == null) {
                        throw new Exception("Produto desconhecido");
                    }
                    String[] identity = ParksnetCatalog.parseDestinoAndSlug(item);
                    String host = identity[0];
                    String slug = identity[1];
                    String storeUrl = ParksnetCatalog.buildDestinoUrl(host, slug);
                    // Fetches the store page for host and slug and builds a refreshed item from
                    // it, passing along the old item. A null result means the page gave nothing
                    // usable.
                    JSONObject fresh = ParksnetCatalog.buildItemFromPage(host, slug, ParksnetCatalog.fetchPageHtml(storeUrl), item);
                    if (fresh == null) {
                        throw new Exception("Página não disponível");
                    }
                    // The read, edit and save of the saved catalog happen under catalogLock, so
                    // another thread holding the same lock cannot interleave between them.
                    synchronized (sync.catalogLock) {
                        JSONObject snapshot = sync.readSavedCatalog();
                        // With no saved snapshot, one is built from the current items with
                        // checkedAt 0.
                        if (snapshot == null) {
                            snapshot = new JSONObject()
                                    .put("items", sync.readCatalogItems())
                                    .put("checkedAt", 0);
                        }
                        JSONArray items = snapshot.getJSONArray("items");
                        int len = items.length();
                        // Every entry with this id is replaced, unlike the lookup above, which
                        // keeps only the last one.
                        for (int j = 0; j < len; j++) {
                            if (id.equals(items.getJSONObject(j).optString("id"))) {
                                items.put(j, fresh);
                            }
                        }
                        sync.saveCatalog(snapshot);
                    }
                    sync.sendEventToWeb("onParksnetProduct", new JSONObject().put("id", id).put("item", fresh));
                } catch (Exception e) {
                    // Any failure, including the validation exceptions thrown above, is logged and
                    // sent to the page as the same generic error with the id. Each put sits in its
                    // own try, so one failing put still leaves the other field set.
                    Log.w("ParksnetSync", "Produto " + id + ": " + e);
                    JSONObject errorObject = new JSONObject();
                    try {
                        errorObject.put("error", "Consulta indisponível");
                    } catch (Exception e2) {
                    }
                    try {
                        errorObject.put("id", id);
                    } catch (Exception e3) {
                    }
                    sync.sendEventToWeb("onParksnetProduct", errorObject);
                }
        }
    }
}
