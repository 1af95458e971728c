/*
 * Runs one of two jobs, chosen by mode. Mode 0 tells the page's onFalaEstado hook the current
 * speech state. Any other mode performs a catalog sync: it reads the saved items and fetches each
 * selected destino's page to collect item slugs. It then reuses fresh saved details or fetches the
 * rest on the catalog's photo executor, checks the result against the saved catalog, downloads
 * photos, and saves and sends the new catalog to the page. However the sync ends, it clears
 * refreshRunning and may start one queued follow-up refresh.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CatalogSyncTask implements Runnable {
    /**
     * 0 selects the speech-state notification; any other value selects the catalog sync.
     */
    public final int mode;

    public final Object target;

    /**
     * In mode 0, the speech state passed to the page. Otherwise, whether the sync is forced, which
     * bypasses both one-day freshness checks below.
     */
    public final boolean flag;

    public CatalogSyncTask(Object target, boolean flag, int mode) {
        this.mode = mode;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                TextToSpeechBridge textToSpeechBridge = (TextToSpeechBridge) this.target;
                // The script is guarded, so nothing happens when the page has not defined
                // window.onFalaEstado.
                textToSpeechBridge.webView.evaluateJavascript("if(window.onFalaEstado){window.onFalaEstado(" + this.flag + ");}", null);
                return;
            default:
                ParksnetCatalog parksnetCatalog = (ParksnetCatalog) this.target;
                boolean forced = this.flag;
                try {
                    try {
                        JSONArray savedItems = parksnetCatalog.readCatalogItems();
                        // Saved items are indexed by id so that each key found in this run can
                        // find its previous record.
                        LinkedHashMap savedById = new LinkedHashMap();
                        for (int i = 0; i < savedItems.length(); i++) {
                            savedById.put(savedItems.getJSONObject(i).getString("id"), savedItems.getJSONObject(i));
                        }
                        LinkedHashMap slugs = new LinkedHashMap();
                        // The stored selection is parsed with a one-element fallback list holding
                        // serra-gaucha.
                        ArrayList selected = ParksnetCatalog.parseDestinoList(parksnetCatalog.activity.getSharedPreferences("parksnet-destinos", Context.MODE_PRIVATE).getString("selecionados", ""), new String[]{"serra-gaucha"});
                        parksnetCatalog.refreshDestinos();
                        LinkedHashSet knownDestinos = new LinkedHashSet();
                        for (int i = 0; i < savedItems.length(); i++) {
                            knownDestinos.add(ParksnetCatalog.parseDestinoAndSlug(savedItems.getJSONObject(i))[0]);
                        }
                        ArrayList ordered = new ArrayList(selected);
                        // The destinos are ordered by a DestinoComparator built from the destinos
                        // that already appear in saved items.
                        ordered.sort(new DestinoComparator(knownDestinos));
                        LinkedHashSet failedDestinos = new LinkedHashSet();
                        Iterator it = ordered.iterator();
                        int serraCount = 0;
                        while (it.hasNext()) {
                            String destino = (String) it.next();
                            String html;
                            try {
                                html = ParksnetCatalog.fetchPageHtml("https://parksnet.com.br/destino/" + destino);
                            } catch (Exception e) {
                                // A failed fetch for serra-gaucha aborts the whole sync. Any other
                                // destino is logged, remembered as failed and skipped, and its
                                // saved items are carried over unchanged later.
                                if ("serra-gaucha".equals(destino)) {
                                    throw e;
                                }
                                failedDestinos.add(destino);
                                Log.w("ParksnetSync", "Destino " + destino + ": " + e);
                                continue;
                            }
                            // Each link of the form /destino/<destino>/<slug> yields one entry,
                            // with the destino quoted so that it matches literally. For example,
                            // destino abc with a link to /destino/abc/def gives the key abc--def
                            // and the value {abc, def}. A serra-gaucha link keeps the bare slug as
                            // its key.
                            Matcher matcher = Pattern.compile("href=[\"']/destino/" + Pattern.quote(destino) + "/([a-z0-9-]+)[\"']").matcher(html);
                            while (matcher.find()) {
                                String slugFinal = matcher.group(1);
                                if (!"serra-gaucha".equals(destino)) {
                                    slugFinal = destino + "--" + slugFinal;
                                }
                                // A repeated link overwrites the same key and keeps its first
                                // position. serraCount, however, counts every match, so a slug
                                // linked twice counts twice.
                                slugs.put(slugFinal, new String[]{destino, matcher.group(1)});
                                if ("serra-gaucha".equals(destino)) {
                                    serraCount++;
                                }
                            }
                        }
                        // The sync is rejected when no slug is found at all, or when serra-gaucha
                        // is selected but gave fewer than 20 matches. The catch then reports the
                        // error, and the saved catalog is not rewritten.
                        if (slugs.isEmpty()) {
                            throw new Exception("Catálogo incompleto");
                        }
                        if (selected.contains("serra-gaucha") && serraCount < 20) {
                            throw new Exception("Catálogo incompleto");
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        LinkedHashMap details = new LinkedHashMap();
                        LinkedHashMap pending = new LinkedHashMap();
                        SharedPreferences sharedPreferences = parksnetCatalog.activity.getSharedPreferences("parksnet-editorial", Context.MODE_PRIVATE);
                        for (Map.Entry entry : (Set<Map.Entry>) slugs.entrySet()) {
                            String key = (String) entry.getKey();
                            String destino = ((String[]) entry.getValue())[0];
                            String slug = ((String[]) entry.getValue())[1];
                            JSONObject savedItem = (JSONObject) savedById.get(key);
                            // A saved item checked less than one day ago (86,400,000 ms) is reused
                            // unless the sync is forced. Otherwise its details are fetched when
                            // the sync is forced, when the item was saved before, or when the
                            // key's last empty result in the editorial preferences is at least a
                            // day old. A never-stored key reads 0 and is therefore always fetched.
                            if (savedItem != null && !forced && currentTimeMillis - savedItem.optLong("detailsCheckedAt", 0L) < 86400000) {
                                details.put(key, savedItem);
                            } else if (forced || savedItem != null || currentTimeMillis - sharedPreferences.getLong(key, 0L) >= 86400000) {
                                pending.put(key, parksnetCatalog.photoExecutor.submit(new DetailsFetchTask(parksnetCatalog, destino, slug, savedItem)));
                            }
                        }
                        boolean partial = !failedDestinos.isEmpty();
                        Iterator pendingIterator = pending.entrySet().iterator();
                        int done = 0;
                        while (pendingIterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) pendingIterator.next();
                            try {
                                // Futures are awaited in insertion order. A null result stores the
                                // current time under the key, which holds that key back for a day.
                                // A failure falls back to the saved record, if there is one, and
                                // marks the catalog partial.
                                JSONObject fetched = (JSONObject) ((Future) entry.getValue()).get();
                                if (fetched != null) {
                                    details.put((String) entry.getKey(), fetched);
                                } else {
                                    sharedPreferences.edit().putLong((String) entry.getKey(), currentTimeMillis).apply();
                                }
                            } catch (Exception e2) {
                                if (savedById.containsKey(entry.getKey())) {
                                    details.put((String) entry.getKey(), (JSONObject) savedById.get(entry.getKey()));
                                }
                                partial = true;
                            }
                            done++;
                            // A partial catalog is published after results 1, 8, 16 and so on. A
                            // progress event such as 3/10 follows every result.
                            if (done == 1 || done % 8 == 0) {
                                parksnetCatalog.publishPartialCatalog(savedItems, details, selected, forced);
                            }
                            parksnetCatalog.sendEventToWeb("onParksnetProgress", "Consultando descrições Parksnet: " + done + "/" + pending.size());
                        }
                        // The items follow slug order. Keys that ended without details are
                        // dropped.
                        JSONArray items = new JSONArray();
                        for (String key : (Set<String>) slugs.keySet()) {
                            if (details.containsKey(key)) {
                                items.put(details.get(key));
                            }
                        }
                        // Saved items whose destino page failed to load are appended as they were,
                        // so a temporary fetch error does not remove them.
                        for (int i = 0; i < savedItems.length(); i++) {
                            JSONObject savedItem = savedItems.getJSONObject(i);
                            if (failedDestinos.contains(ParksnetCatalog.parseDestinoAndSlug(savedItem)[0])) {
                                items.put(savedItem);
                            }
                        }
                        // selectedCount is the number of saved items whose destino is still
                        // selected.
                        int selectedCount = 0;
                        for (int i = 0; i < savedItems.length(); i++) {
                            if (selected.contains(ParksnetCatalog.parseDestinoAndSlug(savedItems.getJSONObject(i))[0])) {
                                selectedCount++;
                            }
                        }
                        // The new list must hold at least 65% of that count. For example, 40 saved
                        // items need at least 26 new items (40 * 0.65 = 26), and 25 items abort
                        // the sync and keep the saved catalog.
                        if (items.length() == 0 || items.length() < selectedCount * 0.65d) {
                            throw new Exception("Mudança de estrutura; mantendo catálogo salvo");
                        }
                        parksnetCatalog.publishPartialCatalog(savedItems, details, selected, forced);
                        boolean photosComplete = parksnetCatalog.downloadPhotos(items);
                        JSONObject catalog;
                        // mergeCheckedDetails and saveCatalog run within one hold of catalogLock.
                        // The stored object records items, checkedAt, partial, photosComplete and
                        // forced.
                        synchronized (parksnetCatalog.catalogLock) {
                            catalog = new JSONObject().put("items", parksnetCatalog.mergeCheckedDetails(items)).put("checkedAt", System.currentTimeMillis()).put("partial", partial).put("photosComplete", photosComplete).put("forced", forced);
                            parksnetCatalog.saveCatalog(catalog);
                        }
                        parksnetCatalog.lastError = "";
                        parksnetCatalog.sendEventToWeb("onParksnetCatalog", catalog);
                    } catch (Exception e) {
                        // Any failure, including the deliberate incomplete-catalog and
                        // structure-change exceptions, sets lastError and sends onParksnetCatalog
                        // with only an error field.
                        Log.w("ParksnetSync", "Catálogo: " + e);
                        parksnetCatalog.lastError = "Não foi possível consultar o catálogo";
                        String lastError = parksnetCatalog.lastError;
                        JSONObject errorObject = new JSONObject();
                        try {
                            errorObject.put("error", lastError);
                        } catch (Exception unused) {
                        }
                        parksnetCatalog.sendEventToWeb("onParksnetCatalog", errorObject);
                    }
                } catch (Throwable th) {
                    // This is the same cleanup as the normal exit, run before a Throwable that
                    // escaped the inner catch is rethrown, so that refreshRunning is not left set.
                    parksnetCatalog.refreshRunning.set(false);
                    boolean fullQueued = parksnetCatalog.fullRefreshQueued.getAndSet(false);
                    boolean againRequested = parksnetCatalog.refreshAgainRequested.getAndSet(false);
                    if ((fullQueued || againRequested) && !parksnetCatalog.eventsMuted) {
                        parksnetCatalog.refreshCatalog(fullQueued);
                    }
                    throw th;
                }
                // refreshRunning is cleared first, and then both flags are taken with getAndSet. A
                // request recorded during this run therefore leads to one follow-up refreshCatalog
                // call, full if a full refresh was queued, unless eventsMuted is true.
                parksnetCatalog.refreshRunning.set(false);
                boolean fullQueued = parksnetCatalog.fullRefreshQueued.getAndSet(false);
                boolean againRequested = parksnetCatalog.refreshAgainRequested.getAndSet(false);
                if ((fullQueued || againRequested) && !parksnetCatalog.eventsMuted) {
                    parksnetCatalog.refreshCatalog(fullQueued);
                    return;
                }
                return;
        }
    }
}
