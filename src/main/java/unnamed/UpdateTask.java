/*
 * Runs one of five deferred jobs, picked by kind, casting target and argument to the types that
 * kind expects. Kinds 0 to 2 serve an UpdateManager: launching the installer for a downloaded
 * file, running a supplied action, and passing a JSON status string to its WebView page. Kind 3
 * adds a back-callback observer to a Finalizer's lifecycle. Any other kind refreshes one catalog
 * product from its web page, saves it under the catalog lock and reports the outcome to the web
 * layer.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ralretro.electricgramado2.MainActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UpdateTask implements Runnable {

    public final Object target;

    public final Object argument;

    public final int kind;

    /**
     * If kind does not match the runtime types of target and argument, run fails with a
     * ClassCastException.
     */
    public UpdateTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                final UpdateManager updateManager = (UpdateManager) this.target;
                File file = (File) this.argument;
                // Nothing is opened once the manager is destroyed or the activity is finishing.
                if (updateManager.destroyed || updateManager.activity.isFinishing()) {
                    return;
                }
                try {
                    final MainActivity mainActivity = updateManager.activity;
                    // Sets nextLockTaskTime 120000 ms ahead and leaves lock task mode if it is
                    // active. The ActivityTask posted at 120100 ms therefore runs just after that
                    // deadline has passed.
                    mainActivity.nextLockTaskTime = System.currentTimeMillis() + 120000L;
                    if (mainActivity.isLockTaskActive()) {
                        try {
                            mainActivity.stopLockTask();
                        } catch (Exception ignored) {
                        }
                    }
                    mainActivity.mainHandler.postDelayed(new ActivityTask(mainActivity, 0), 120100L);
                    // From API 26 the app needs permission to install packages. Without it, open
                    // this package's settings page and stop; pendingInstall records that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !updateManager.activity.getPackageManager().canRequestPackageInstalls()) {
                        updateManager.pendingInstall = true;
                        Toast.makeText(updateManager.activity, "Ative Permitir desta fonte e volte para instalar.", Toast.LENGTH_LONG).show();
                        updateManager.activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + updateManager.activity.getPackageName())));
                        return;
                    }
                    // The authority must match a FileProvider declared as package name plus
                    // ".updates". The read flag grants the installer access to the URI.
                    Uri uri = FileProvider.getUriForFile(updateManager.activity, updateManager.activity.getPackageName() + ".updates", file);
                    updateManager.activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    return;
                } catch (Exception ignored) {
                    updateManager.setStatus("pronta", "Atualização pronta. Destrave o tablet na Configuração e tente instalar novamente.", -1);
                    return;
                }
            case 1:
                UpdateManager actionOwner = (UpdateManager) this.target;
                ValueSupplier action = (ValueSupplier) this.argument;
                // Skipped once the manager is destroyed. Otherwise, exceptions from the action
                // become an error status instead of escaping the runnable.
                if (actionOwner.destroyed) {
                    return;
                }
                try {
                    action.next();
                    return;
                } catch (Exception ignored) {
                    actionOwner.setStatus("erro", "Não foi possível verificar ou baixar agora. O app tentará novamente.", -1);
                    return;
                }
            case 2:
                UpdateManager statusOwner = (UpdateManager) this.target;
                String json = (String) this.argument;
                if (!statusOwner.destroyed) {
                    // json is spliced in as a JavaScript expression, so it must be a valid
                    // literal. The guard makes a page without that function ignore the call.
                    statusOwner.webView.evaluateJavascript("if(window.onAtualizacaoApp){window.onAtualizacaoApp(" + json + ");}", null);
                }
                return;
            case 3:
                Finalizer finalizer = (Finalizer) this.target;
                final ComponentHolder componentHolder = (ComponentHolder) this.argument;
                finalizer.lifecycleRegistry.addObserver(new BackCallbackObserver(componentHolder, finalizer));
                return;
            default:
                ParksnetCatalog parksnetCatalog = (ParksnetCatalog) this.target;
                String productId = (String) this.argument;
                try {
                    // Only ids made of lowercase letters, digits and hyphens pass: "park-2"
                    // passes, but "Park 2" or null fails. Every failure falls to the catch, which
                    // reports an error event.
                    if (productId == null || !productId.matches("[a-z0-9-]+")) {
                        throw new Exception("Identificador inválido");
                    }
                    JSONArray embeddedCatalog = parksnetCatalog.readCatalogItems();
                    JSONObject product = null;
                    // The loop does not stop at the first match, so if ids repeat, the last
                    // matching product wins.
                    for (int i = 0; i < embeddedCatalog.length(); i++) {
                        if (productId.equals(embeddedCatalog.getJSONObject(i).optString("id"))) {
                            product = embeddedCatalog.getJSONObject(i);
                        }
                    }
                    if (product == null) {
                        throw new Exception("Produto desconhecido");
                    }
                    String[] destinoAndSlug = ParksnetCatalog.parseDestinoAndSlug(product);
                    String destino = destinoAndSlug[0];
                    String slug = destinoAndSlug[1];
                    // The product's destino and slug build the page URL. The fetched HTML and the
                    // product are turned into a fresh item, and a null item means the page gave
                    // nothing usable.
                    JSONObject item = ParksnetCatalog.buildItemFromPage(destino, slug, ParksnetCatalog.fetchPageHtml(ParksnetCatalog.buildDestinoUrl(destino, slug)), product);
                    if (item == null) {
                        throw new Exception("Página não disponível");
                    }
                    // Read, edit and save happen under catalogLock, so concurrent refreshes cannot
                    // overwrite each other's changes.
                    synchronized (parksnetCatalog.catalogLock) {
                        JSONObject catalog = parksnetCatalog.readSavedCatalog();
                        if (catalog == null) {
                            // With no saved catalog, one is seeded from the embedded items with
                            // checkedAt 0.
                            catalog = new JSONObject().put("items", parksnetCatalog.readCatalogItems()).put("checkedAt", 0);
                        }
                        JSONArray items = catalog.getJSONArray("items");
                        // Every entry with this id is replaced; a product absent from the saved
                        // catalog is not added.
                        for (int j = 0; j < items.length(); j++) {
                            if (productId.equals(items.getJSONObject(j).optString("id"))) {
                                items.put(j, item);
                            }
                        }
                        parksnetCatalog.saveCatalog(catalog);
                    }
                    // On success the event carries id and item; on failure it carries id and a
                    // generic error text, while the real exception only goes to the log.
                    parksnetCatalog.sendEventToWeb("onParksnetProduct", new JSONObject().put("id", productId).put("item", item));
                } catch (Exception e) {
                    Log.w("ParksnetSync", "Produto " + productId + ": " + e);
                    JSONObject failure = new JSONObject();
                    // Each put is wrapped separately, so one failing put does not stop the other
                    // or the failure event.
                    try {
                        failure.put("error", "Consulta indisponível");
                    } catch (Exception ignored) {
                    }
                    try {
                        failure.put("id", productId);
                    } catch (Exception ignored) {
                    }
                    parksnetCatalog.sendEventToWeb("onParksnetProduct", failure);
                }
                return;
        }
    }
}
