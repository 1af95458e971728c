/*
 * Drives the catalog bridge that the activity registers on its WebView as "ParksnetSync", checking
 * what it saves to files, what its getters return and which callback scripts it evaluates on the
 * page. Each test gets a fresh activity from start(). Results can arrive after a call returns, so
 * each test reads them only after lastScript has seen the expected callback. Tests that need the
 * site start it through site() and stop it in a finally block, so its servers are shut down even
 * when an assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralretro.electricgramado2.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.ParksnetSiteStub;

/** The "ParksnetSync" catalog, product and destination bridge, through the activity's own instance, against the stand-in site. */
@RunWith(RobolectricTestRunner.class)
public class ParksnetCatalogTest {
    private MainActivity activity;
    private ParksnetCatalog sync;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Uses the instance the activity itself registered, so the tests work on the same object
        // and files the page would use. The cast fails if an object of another type is registered
        // under that name.
        sync = (ParksnetCatalog) shadowOf(activity.webView).getJavascriptInterface("ParksnetSync");
    }

    /** 20 serra-gaucha products (the sync's minimum), the bundled ones among them, and one elsewhere. */
    private static ParksnetSiteStub site() throws Exception {
        // One olimpia product, then 20 serra-gaucha ones: snowland, mini-mundo and passeio-3
        // through passeio-20 (18 more), listed in that order.
        ParksnetSiteStub site = new ParksnetSiteStub().add("olimpia", "thermas-dos-laranjais", "Thermas dos Laranjais")
                .add("serra-gaucha", "snowland", "Snowland").add("serra-gaucha", "mini-mundo", "Mini Mundo");
        for (int i = 3; i <= 20; i++) site.add("serra-gaucha", "passeio-" + i, "Passeio " + i);
        return site.start();
    }

    /** Runs posted work until the page's last script contains every part. */
    private String lastScript(String... parts) throws InterruptedException {
        // Waits on wall-clock time rather than looper time, because the awaited script can depend
        // on work outside the main looper. Each round drains the looper, so posted page
        // evaluations land before the check.
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // String.valueOf turns a missing script into the text "null". That text holds none of
            // the parts, so the loop keeps waiting instead of throwing a NullPointerException.
            String script = String.valueOf(shadowOf(activity.webView).getLastEvaluatedJavascript());
            boolean all = true;
            // all stays true only while every part is a substring. With no parts given, any script
            // matches at once.
            for (String part : parts) all &= script.contains(part);
            if (all) return script;
            assertTrue("no script with " + Arrays.toString(parts) + ", last: " + script, System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    @Test
    public void refreshCatalogSavesItemsAndPhotosAndTellsThePage() throws Exception {
        ParksnetSiteStub site = site();
        try {
            sync.refreshCatalog(true);
            // Waits for the callback that carries "photosComplete":true, not just the first
            // catalog callback, so the image files checked below already exist.
            lastScript("window.onParksnetCatalog(", "\"photosComplete\":true");
        } finally {
            site.stop();
        }
        JSONObject saved = new JSONObject(sync.savedCatalog());
        assertEquals(false, saved.getBoolean("partial"));
        JSONArray items = saved.getJSONArray("items");
        assertEquals(20, items.length());
        JSONObject first = items.getJSONObject(0);
        assertEquals("snowland", first.getString("id"));
        assertTrue(first.getString("description").startsWith("Snowland é uma experiência"));
        assertTrue(new File(first.getString("cachedImage").substring("file://".length())).isFile());
        // The site's home page lists olimpia first, but the expected order puts serra-gaucha
        // first.
        assertEquals("[\"serra-gaucha\",\"olimpia\"]", sync.destinosDisponiveis());
        assertEquals("{\"syncing\":false,\"error\":\"\"}", sync.status());
    }

    @Test
    public void refreshCatalogWithSiteDownKeepsSavedFile() throws Exception {
        // A saved catalog is written before refreshing with no site running. The failed query must
        // leave that file byte for byte as it was.
        File file = new File(activity.getFilesDir(), "parksnet-catalogo.json");
        String old = "{\"items\":[{\"id\":\"snowland\",\"title\":\"Snowland\"}],\"checkedAt\":1}";
        Files.write(file.toPath(), old.getBytes(StandardCharsets.UTF_8));
        sync.refreshCatalog(false);
        lastScript("window.onParksnetCatalog({\"error\":\"Não foi possível consultar o catálogo\"})");
        assertEquals(old, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(sync.status().contains("Não foi possível"));
    }

    @Test
    public void refreshProductUpdatesKnownIdAndRefusesOthers() throws Exception {
        ParksnetSiteStub site = site();
        try {
            sync.refreshProduct("mini-mundo");
            lastScript("window.onParksnetProduct({\"id\":\"mini-mundo\",\"item\":");
            // A title instead of a slug, and a slug the site does not have, both get the same
            // error callback, which echoes the requested id.
            sync.refreshProduct("Mini Mundo");
            lastScript("({\"error\":\"Consulta indisponível\",\"id\":\"Mini Mundo\"})");
            sync.refreshProduct("nao-existe");
            lastScript("({\"error\":\"Consulta indisponível\",\"id\":\"nao-existe\"})");
        } finally {
            site.stop();
        }
        // Seeded from the bundled catalog; only the refreshed item changed.
        JSONArray items = new JSONObject(sync.savedCatalog()).getJSONArray("items");
        assertEquals(3, items.length());
        assertTrue(items.getJSONObject(1).getString("description").startsWith("Mini Mundo é uma experiência"));
        assertEquals(false, items.getJSONObject(0).has("description"));
    }

    @Test
    public void destinosAreStoredAndFallBack() {
        assertEquals(new JSONArray(Arrays.asList(ParksnetCatalog.defaultDestinos)).toString(), sync.destinosDisponiveis());
        assertEquals("[\"serra-gaucha\"]", sync.destinosSelecionados());
        // The duplicate olimpia is kept once, "Serra Gaúcha" is dropped and ceara is kept, with
        // the input order preserved.
        sync.definirDestinos("[\"olimpia\",\"olimpia\",\"Serra Gaúcha\",\"ceara\"]");
        assertEquals("[\"olimpia\",\"ceara\"]", sync.destinosSelecionados());
        // An empty list and text that is not JSON both fall back to the serra-gaucha default, not
        // to the previous choice of olimpia and ceara.
        sync.definirDestinos("[]");
        assertEquals("[\"serra-gaucha\"]", sync.destinosSelecionados());
        sync.definirDestinos("nada");
        assertEquals("[\"serra-gaucha\"]", sync.destinosSelecionados());
    }
}
