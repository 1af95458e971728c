package unnamed;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ralretro.electricgramado2.AlertaSegurancaJob;
import com.ralretro.electricgramado2.MainActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The mode selects the task. Target and payload are cast to the types that mode expects.
 */
public final class BackgroundTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object payload;
    public BackgroundTask(Object obj, Object obj2, int i) {
        mode = i;
        this.target = obj;
        this.payload = obj2;
    }
    @Override
    public final void run() {
        int i = this.mode;
        Object obj = this.payload;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                AlertaSegurancaJob alertJob = (AlertaSegurancaJob) obj2;
                JobParameters params = (JobParameters) obj;
                int i2 = AlertaSegurancaJob.MARKER;
                // An exception counts as a failed check.
                boolean checked = false;
                try {
                    SecurityCheck securityCheck = SecurityCheck.INSTANCE;
                    Context applicationContext = alertJob.getApplicationContext();
                    checked = SecurityCheck.sendPendingAlerts(applicationContext);
                } catch (Exception e) {
                }
                // The job asks to be rescheduled whenever the check did not pass.
                alertJob.jobFinished(params, !checked);
                return;
            case 1:
                UpdateManager tracker = (UpdateManager) obj2;
                String js = (String) obj;
                if (!tracker.destroyed) {
                    // The payload is inserted verbatim as a JavaScript expression, so it must
                    // already be valid JS or JSON.
                    tracker.webView.evaluateJavascript("if(window.onAtualizacaoApp){window.onAtualizacaoApp(" + js + ");}", null);
                    return;
                }
                return;
            case 2:
                UpdateManager tracker2 = (UpdateManager) obj2;
                File f2 = (File) obj;
                if (!tracker2.destroyed && !tracker2.activity.isFinishing()) {
                    try {
                        MainActivity mainActivity = tracker2.activity;
                        // Opens a 120000 ms unlock window so the installer screen can appear
                        // outside lock task mode.
                        mainActivity.nextLockTaskTime = System.currentTimeMillis() + 120000;
                        if (mainActivity.isLockTaskActive()) {
                            try {
                                mainActivity.stopLockTask();
                            } catch (Exception e2) {
                            }
                        }
                        // The relock runs 100 ms after the window ends, and only if the activity
                        // is still active.
                        tracker2.activity.mainHandler.postDelayed(new ActivityTask(mainActivity, 0), 120100L);
                        // Below API 26 there is no per-app install permission to check.
                        if (Build.VERSION.SDK_INT < 26 || tracker2.activity.getPackageManager().canRequestPackageInstalls()) {
                            MainActivity mainActivity2 = tracker2.activity;
                            // The authority must match the FileProvider declared as package name +
                            // ".updates". Flag 1 grants the installer read access to the URI.
                            Intent dados = new Intent("android.intent.action.VIEW").setDataAndType(FileProvider.getUriForFile(mainActivity2, mainActivity2.getPackageName() + ".updates", f2), "application/vnd.android.package-archive").addFlags(1);
                            tracker2.activity.startActivity(dados);
                        } else {
                            // The flag records that the user was sent to settings, so the install
                            // can resume when they return.
                            tracker2.pendingInstall = true;
                            Toast.makeText(tracker2.activity, "Ative Permitir desta fonte e volte para instalar.", 1).show();
                            tracker2.activity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + tracker2.activity.getPackageName())));
                        }
                        return;
                    } catch (Exception e3) {
                        // Any failure leaves the update ready and tells the user to unlock and
                        // retry.
                        tracker2.setStatus("pronta", "Atualização pronta. Destrave o tablet na Configuração e tente instalar novamente.", -1);
                        return;
                    }
                }
                return;
            case 3:
                UpdateManager tracker3 = (UpdateManager) obj2;
                ValueSupplier job = (ValueSupplier) obj;
                if (!tracker3.destroyed) {
                    try {
                        // Runs in-line on the current thread, and any exception is reported as a
                        // retryable error.
                        job.next();
                    } catch (Exception e4) {
                        tracker3.setStatus("erro", "Não foi possível verificar ou baixar agora. O app tentará novamente.", -1);
                    }
                    return;
                }
                return;
            case 4:
                UpdateManager runner = (UpdateManager) obj2;
                ValueSupplier job2 = (ValueSupplier) obj;
                runner.executor.execute(new BackgroundTask(runner, job2, 3));
                return;
            default:
                ParksnetCatalog sync = (ParksnetCatalog) obj2;
                String id = (String) obj;
                JSONObject item = null;
                try {
                    String old = id;
                    // Only lowercase letters, digits and hyphens pass, which rejects null and
                    // anything else before any lookup or fetch.
                    if (old == null || !old.matches("[a-z0-9-]+")) {
                        throw new Exception("Identificador inválido");
                    }
                    JSONArray catalog = sync.readEmbeddedCatalog();
                    int i3 = 0;
                    int length = catalog.length();
                    while (i3 < length) {
                        // There is no break, so the last catalog entry with this id wins.
                        if (id.equals(catalog.getJSONObject(i3).optString("id"))) {
                            item = catalog.getJSONObject(i3);
                        }
                        i3++;
                    }
                    JSONObject old3 = item;
                    if (old3 == null) {
                        throw new Exception("Produto desconhecido");
                    }
                    String[] identity = ParksnetCatalog.parseDestinoAndSlug(old3);
                    String host = identity[0];
                    String slug = identity[1];
                    String storeUrl = ParksnetCatalog.buildDestinoUrl(host, slug);
                    // The network fetch happens outside the lock, so the lock is held only for the
                    // read-modify-write.
                    JSONObject fresh = ParksnetCatalog.buildItemFromPage(host, slug, ParksnetCatalog.fetchPageHtml(storeUrl), old3);
                    if (fresh == null) {
                        throw new Exception("Página não disponível");
                    }
                    Object updateLock = sync.catalogLock;
                    // Read, replace and write stay under one lock so that concurrent refreshes do
                    // not overwrite each other's items.
                    synchronized (updateLock) {
                        JSONObject snapshot = sync.readSavedCatalog();
                        if (snapshot == null) {
                            // A missing snapshot is seeded from the catalog with checkedAt 0.
                            JSONObject old5 = new JSONObject();
                            snapshot
                            = old5
                                    .put("items", sync.readEmbeddedCatalog())
                                    .put("checkedAt", 0);
                        }
                        JSONArray items = snapshot.getJSONArray("items");
                        int i5 = 0;
                        int len = items.length();
                        for (; i5 < len; i5++) {
                            if (id.equals(items.getJSONObject(i5).optString("id"))) {
                                // Every entry with a matching id is replaced, not just the first.
                                items.put(i5, fresh);
                            }
                        }
                        sync.saveCatalog(snapshot);
                    }
                    sync.sendEventToWeb("onParksnetProduct", new JSONObject().put("id", id).put("item", fresh));
                } catch (Exception e) {
                    Log.w("ParksnetSync", "Produto " + id + ": " + e);
                    JSONObject old6 = new JSONObject();
                    // Each put has its own try so that one failure does not drop the other field.
                    // The id may be null here.
                    try {
                        old6.put("error", "Consulta indisponível");
                    } catch (Exception e2) {
                    }
                    try {
                        old6.put("id", id);
                    } catch (Exception e3) {
                    }
                    sync.sendEventToWeb("onParksnetProduct", old6);
                }
        }
    }
}
