package unnamed;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Fetches one product page and builds its catalog item from it. The result is null when the page
 * is not a product page; a failed fetch or parse is thrown to the caller's Future.
 */
public final class DetailsFetchTask implements Callable<JSONObject> {
    public final ParksnetCatalog catalog;

    public final String destino;

    public final String slug;

    public final JSONObject savedItem;

    public DetailsFetchTask(ParksnetCatalog catalog, String destino, String slug, JSONObject savedItem) {
        this.catalog = catalog;
        this.destino = destino;
        this.slug = slug;
        this.savedItem = savedItem;
    }

    @Override
    public final JSONObject call() throws Exception {
        return ParksnetCatalog.buildItemFromPage(destino, slug,
                ParksnetCatalog.fetchPageHtml(ParksnetCatalog.buildDestinoUrl(destino, slug)), savedItem);
    }
}
