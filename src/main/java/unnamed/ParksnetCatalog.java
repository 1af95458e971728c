/*
 * Keeps a local JSON catalog of tourism items that a WebView page reads and refreshes through
 * JavaScript-bridge methods. Refresh requests are coordinated with atomic flags and handed to
 * executors. The static helpers fetch pages only from two allowed HTTPS hosts, build item objects
 * from a page's JSON-LD and its "about" section, and download item photos into a private folder.
 * Catalog reads and writes share catalogLock, and writes go through a temporary file that is
 * renamed over the catalog. Progress and catalog events reach the page through sendEventToWeb on
 * the UI thread unless eventsMuted is set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralretro.electricgramado2.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParksnetCatalog {
  /**
   * Fallback destination slugs, used when neither the stored preferences nor the fetched home page
   * yield at least one valid slug.
   */
  public static final String[] defaultDestinos = {
      "serra-gaucha", "santa-catarina", "foz-do-iguacu", "caldas-novas-rio-quente",
      "olimpia", "sao-paulo", "campos-do-jordao", "rio-de-janeiro", "ceara",
      "pernambuco", "maceio"
  };

  /**
   * Maps destination slugs to display names in insertion order; buildItemFromPage uses it for the
   * location fallback.
   */
  public static final java.util.LinkedHashMap<String, String> destinoNames =
      new java.util.LinkedHashMap<>();

  static {
    destinoNames.put("serra-gaucha", "Serra Gaúcha");
    destinoNames.put("santa-catarina", "Santa Catarina");
    destinoNames.put("foz-do-iguacu", "Foz do Iguaçu");
    destinoNames.put("caldas-novas-rio-quente", "Caldas Novas e Rio Quente");
    destinoNames.put("olimpia", "Olímpia");
    destinoNames.put("sao-paulo", "São Paulo");
    destinoNames.put("campos-do-jordao", "Campos do Jordão");
    destinoNames.put("rio-de-janeiro", "Rio de Janeiro");
    destinoNames.put("ceara", "Ceará");
    destinoNames.put("pernambuco", "Pernambuco");
    destinoNames.put("maceio", "Maceió");
  }

  public final MainActivity activity;
  public final WebView webView;
  public final File catalogFile;
  public final File photosDir;
  /**
   * Held around each readSavedCatalog and saveCatalog pair in this class, so that a read never
   * interleaves with a save.
   */
  public final Object catalogLock = new Object();
  /**
   * A single thread, so catalog sync tasks run one after another in submission order.
   */
  public final ExecutorService catalogExecutor = Executors.newSingleThreadExecutor();
  public final ExecutorService photoExecutor = Executors.newFixedThreadPool(3);
  public final ExecutorService productExecutor = Executors.newSingleThreadExecutor();
  /**
   * refreshCatalog claims this flag with compareAndSet, so only one sync is started at a time; a
   * call that loses the race records refreshAgainRequested, and also fullRefreshQueued when it is
   * forced.
   */
  public final AtomicBoolean refreshRunning = new AtomicBoolean(false);
  public final AtomicBoolean fullRefreshQueued = new AtomicBoolean(false);
  public final AtomicBoolean refreshAgainRequested = new AtomicBoolean(false);
  /** Quando verdadeiro, nenhum evento é enviado à página. */
  public volatile boolean eventsMuted = false;
  /**
   * Reported by status(); it is volatile so the bridge thread sees values written from worker
   * threads.
   */
  public volatile String lastError = "";

  public ParksnetCatalog(WebView webView, MainActivity activity) {
    this.activity = activity;
    this.webView = webView;
    // Lives in the app's private files directory; saveCatalog writes a ".tmp" sibling first.
    this.catalogFile = new File(activity.getFilesDir(), "parksnet-catalogo.json");
    this.photosDir = new File(activity.getFilesDir(), "parksnet-fotos");
  }

  @JavascriptInterface
  public void refreshCatalog(boolean force) {
    // The flag is already set, so a sync is in progress: the request is only recorded and no
    // second task is queued.
    if (!refreshRunning.compareAndSet(false, true)) {
      refreshAgainRequested.set(true);
      if (force) {
        fullRefreshQueued.set(true);
        sendEventToWeb("onParksnetProgress",
            "Terminando a consulta automática; a atualização completa começa em seguida…");
      }
      return;
    }
    // The progress text depends on whether the caller asked for a full update that includes
    // descriptions.
    sendEventToWeb("onParksnetProgress", force
        ? "Atualizando catálogo e descrições…"
        : "Consultando catálogo Parksnet…");
    catalogExecutor.execute(new CatalogSyncTask(this, force, 1));
  }

  @JavascriptInterface
  public void refreshProduct(String id) {
    // Product updates use their own single-thread executor, so they never wait behind a catalog
    // sync.
    productExecutor.execute(new UpdateTask(this, id, 4));
  }

  @JavascriptInterface
  public String savedCatalog() {
    // Returns an empty string when the file is missing, larger than 8 MiB or unparsable, because
    // readSavedCatalog yields null in each of those cases.
    synchronized (catalogLock) {
      JSONObject cached = readSavedCatalog();
      return cached == null ? "" : cached.toString();
    }
  }

  @JavascriptInterface
  public String status() {
    // Yields, for example, {"syncing":true,"error":""}; if building the JSON fails, "{}" is
    // returned instead.
    try {
      return new JSONObject()
          .put("syncing", refreshRunning.get())
          .put("error", lastError)
          .toString();
    } catch (Exception error) {
      return "{}";
    }
  }

  @JavascriptInterface
  public void definirDestinos(String json) {
    // Invalid entries and duplicates are dropped, and malformed or empty input stores
    // ["serra-gaucha"].
    ArrayList<String> selected = parseDestinoList(json, new String[] { "serra-gaucha" });
    activity.getSharedPreferences("parksnet-destinos", Context.MODE_PRIVATE)
        .edit().putString("selecionados", new JSONArray(selected).toString()).apply();
  }

  @JavascriptInterface
  public String destinosDisponiveis() {
    SharedPreferences preferences = activity.getSharedPreferences("parksnet-destinos", Context.MODE_PRIVATE);
    // "disponiveis" is written only by refreshDestinos; until then, the default list is returned.
    return new JSONArray(parseDestinoList(preferences.getString("disponiveis", ""), defaultDestinos)).toString();
  }

  @JavascriptInterface
  public String destinosSelecionados() {
    SharedPreferences preferences = activity.getSharedPreferences("parksnet-destinos", Context.MODE_PRIVATE);
    return new JSONArray(parseDestinoList(preferences.getString("selecionados", ""), new String[] { "serra-gaucha" })).toString();
  }

  /**
   * Prefers the items of the saved catalog. Otherwise it parses the array embedded in the bundled
   * catalog-data.js asset, and it releases the lock before reading the asset.
   */
  public final JSONArray readCatalogItems() throws Exception {
    synchronized (catalogLock) {
      JSONObject cached = readSavedCatalog();
      if (cached != null && cached.optJSONArray("items") != null) return cached.getJSONArray("items");
    }
    String js;
    try (InputStream stream = activity.getAssets().open("catalog-data.js")) {
      js = readLimitedText(stream, 8_388_608);
    }
    // The array runs from the first '[' to the last ']' before the meta assignment, so any
    // brackets inside the meta value are not included; without the meta marker, the last ']' in
    // the script is used.
    int meta = js.indexOf("window.TOURISM_CATALOG_META");
    int start = js.indexOf('[');
    int end = js.lastIndexOf(']', meta < 0 ? js.length() : meta);
    if (start < 0 || end < start) throw new Exception("Catálogo embutido ilegível");
    return new JSONArray(js.substring(start, end + 1));
  }

  /**
   * Seeded with "serra-gaucha", so a page with no destination links leaves one slug; that makes
   * the size check fall back to the defaults and leaves the stored list unchanged.
   */
  public final void refreshDestinos() {
    Set<String> slugs = new LinkedHashSet<>();
    slugs.add("serra-gaucha");
    try {
      String html = fetchPageHtml("https://parksnet.com.br/");
      // Matches links such as href="/destino/olimpia" or href='/destino/olimpia?...'; the set
      // removes repeated slugs.
      Matcher matcher = Pattern.compile("href=[\"']/destino/([a-z0-9-]+)[\"'?]").matcher(html);
      while (matcher.find()) slugs.add(matcher.group(1));
    } catch (Exception error) {
      Log.w("ParksnetSync", "Destinos: " + error);
    }
    if (slugs.size() < 2) Collections.addAll(slugs, defaultDestinos);
    else activity.getSharedPreferences("parksnet-destinos", Context.MODE_PRIVATE)
        .edit().putString("disponiveis", new JSONArray(new ArrayList<>(slugs)).toString()).apply();
  }

  /**
   * Keeps, for each id, whichever copy has the later detailsCheckedAt (a missing value counts as
   * 0, and a tie keeps the current copy). For example, an old copy checked at 500 replaces a
   * current copy checked at 0. The output follows the order of current, and ids found only in the
   * saved file are dropped.
   */
  public final JSONArray mergeCheckedDetails(JSONArray current) throws JSONException {
    JSONObject cached = readSavedCatalog();
    if (cached == null || cached.optJSONArray("items") == null) return current;
    LinkedHashMap<String, JSONObject> older = new LinkedHashMap<>();
    JSONArray oldItems = cached.getJSONArray("items");
    for (int index = 0; index < oldItems.length(); index++) {
      older.put(oldItems.getJSONObject(index).optString("id"), oldItems.getJSONObject(index));
    }
    JSONArray merged = new JSONArray();
    for (int index = 0; index < current.length(); index++) {
      JSONObject item = current.getJSONObject(index);
      JSONObject old = older.get(item.optString("id"));
      if (old != null && old.optLong("detailsCheckedAt") > item.optLong("detailsCheckedAt")) {
        item = old;
      }
      merged.put(item);
    }
    return merged;
  }

  /** Salva e publica um catálogo parcial com os itens dos destinos escolhidos. */
  public final void publishPartialCatalog(JSONArray oldItems, LinkedHashMap<String, JSONObject> checked,
      ArrayList<String> states, boolean forced) throws Exception {
    // Starts from the old items whose destination is among the chosen ones; parseDestinoAndSlug
    // also covers items that have no "destino" field.
    LinkedHashMap<String, JSONObject> merged = new LinkedHashMap<>();
    for (int index = 0; index < oldItems.length(); index++) {
      JSONObject item = oldItems.getJSONObject(index);
      if (states.contains(parseDestinoAndSlug(item)[0])) {
        merged.put(item.getString("id"), item);
      }
    }
    // Os itens verificados agora substituem os de mesmo id.
    merged.putAll(checked);
    // Nothing is saved or sent when no old item matches and nothing was checked.
    if (merged.isEmpty()) return;
    JSONArray items = new JSONArray();
    for (JSONObject item : merged.values()) items.put(item);
    JSONObject catalog;
    synchronized (catalogLock) {
      // Marks the catalog as still loading and partial, with photos not yet complete, so the page
      // can tell it apart from a finished sync.
      catalog = new JSONObject()
          .put("items", mergeCheckedDetails(items))
          .put("checkedAt", System.currentTimeMillis())
          .put("loading", true)
          .put("partial", true)
          .put("photosComplete", false)
          .put("forced", forced);
      saveCatalog(catalog);
    }
    // Sent after the lock is released, because the send posts work to the UI thread.
    sendEventToWeb("onParksnetCatalog", catalog);
  }

  /**
   * Returns null when the file is absent, exceeds 8 MiB, or holds invalid JSON.
   */
  public final JSONObject readSavedCatalog() {
    if (!catalogFile.isFile()) return null;
    try (InputStream stream = new FileInputStream(catalogFile)) {
      return new JSONObject(readLimitedText(stream, 8_388_608));
    } catch (Exception error) {
      return null;
    }
  }

  public final void saveCatalog(JSONObject catalog) throws Exception {
    // The data is written and synced to disk before the rename, so a crash during the write leaves
    // the previous catalog file intact.
    File temp = new File(catalogFile.getPath() + ".tmp");
    try (FileOutputStream stream = new FileOutputStream(temp)) {
      stream.write(catalog.toString().getBytes(StandardCharsets.UTF_8));
      stream.getFD().sync();
    }
    if (!temp.renameTo(catalogFile)) throw new Exception("Não foi possível salvar o catálogo");
  }

  /**
   * Changes the items in place: it removes every cachedImage and adds it back only for items whose
   * photo file is now present. It returns false if the folder can't be created or any download
   * fails.
   */
  public final boolean downloadPhotos(JSONArray items) throws URISyntaxException, JSONException {
    File parent = photosDir;
    if (!parent.isDirectory() && !parent.mkdirs()) return false;
    ArrayList<JSONObject> queue = new ArrayList<>();
    for (int index = 0; index < items.length(); index++) {
      JSONObject item = items.getJSONObject(index);
      item.remove("cachedImage");
      if (item.optString("image").startsWith("https://")) queue.add(item);
    }
    HashSet<String> photoNames = new HashSet<>();
    boolean complete = true;
    int done = 0;
    for (JSONObject item : queue) {
        String remote = item.getString("image");
        // The extension comes from the URL path: ".jpeg" and ".jpg" give ".jpg", ".png" gives
        // ".png", and anything else gives ".webp". The name includes the URL's hash, so a changed
        // image URL gets a new file.
        String path = new URI(remote).getPath().toLowerCase(Locale.ROOT);
        String extension = path.endsWith(".png") ? ".png"
            : path.endsWith(".jpg") || path.endsWith(".jpeg") ? ".jpg" : ".webp";
        File photo = new File(parent, item.getString("id")
            + "-" + Integer.toHexString(remote.hashCode()) + extension);
        try {
          // A file already on disk is reused without any network request.
          if (!photo.isFile()) downloadImage(remote, photo);
          item.put("cachedImage", "file://" + photo.getAbsolutePath());
          photoNames.add(photo.getName());
        } catch (Exception error) {
          complete = false;
          Log.w("ParksnetSync", "Foto " + item.optString("id") + ": " + error);
        }
        done++;
        sendEventToWeb("onParksnetProgress", "Baixando fotos: "
            + done + "/" + queue.size());
    }
    // Deletes every file not referenced in this run, including photos of removed items and
    // leftover ".tmp" files from failed downloads.
    File[] saved = parent.listFiles();
    if (saved != null) {
      for (File photo : saved) if (!photoNames.contains(photo.getName())) photo.delete();
    }
    return complete;
  }

  /**
   * Accepts only https URLs on the two listed hosts, on the default or 443 port, with no user
   * info; anything else throws.
   */
  public static void validateOrigin(String raw) throws Exception {
    URI uri = new URI(raw);
    String host = uri.getHost();
    if (!"https".equals(uri.getScheme())
        || (!"parksnet.com.br".equals(host) && !"link.parksnet.com.br".equals(host))
        || (uri.getPort() != -1 && uri.getPort() != 443) || uri.getUserInfo() != null) {
      throw new Exception("Origem não permitida");
    }
  }

  /**
   * Follows up to five redirects by hand and validates each target. A relative Location is
   * resolved against the current URL before it is checked.
   */
  public static String fetchPageHtml(String raw) throws Exception {
    validateOrigin(raw);
    URL current = new URL(raw);
    for (int redirect = 0; redirect < 5; redirect++) {
      HttpURLConnection connection = (HttpURLConnection) current.openConnection();
      connection.setConnectTimeout(12_000);
      connection.setReadTimeout(18_000);
      // Automatic redirects are disabled so that no hop can leave the allowed hosts without going
      // through validateOrigin.
      connection.setInstanceFollowRedirects(false);
      connection.setRequestProperty("User-Agent", "ElectricGramado2/2.1 (Android; catalogo de agencia)");
      connection.setRequestProperty("Accept", "text/html");
      try {
        int code = connection.getResponseCode();
        if (code >= 300 && code < 400) {
          String location = connection.getHeaderField("Location");
          if (location == null) throw new Exception("Redirecionamento sem destino");
          current = new URL(current, location);
          validateOrigin(current.toString());
          continue;
        }
        if (code != HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + code);
        try (InputStream stream = connection.getInputStream()) {
          // Page bodies are capped at 4 MiB.
          return readLimitedText(stream, 4_194_304);
        }
      } finally {
        connection.disconnect();
      }
    }
    throw new Exception("Redirecionamentos em excesso");
  }

  /**
   * Throws as soon as the total would pass the limit. Decoding happens only after the whole stream
   * is read, so a multi-byte UTF-8 character split across buffer reads is still decoded correctly.
   */
  public static String readLimitedText(InputStream stream, int limit) throws Exception {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buffer = new byte[8_192];
    int read;
    while ((read = stream.read(buffer)) != -1) {
      if (output.size() + read > limit) throw new Exception("Resposta grande demais");
      output.write(buffer, 0, read);
    }
    return output.toString(StandardCharsets.UTF_8.name());
  }

  /**
   * Returns null when the page has neither a Product node nor the combo marker together with a
   * structured node. It throws when the about section or the title is missing. The current item is
   * copied through its JSON text, so the caller's object is not changed.
   */
  public static JSONObject buildItemFromPage(String destino, String slug, String html, JSONObject current) throws Exception {
    ArrayList<JSONObject> nodes = new ArrayList<>();
    Matcher scripts = Pattern.compile("(?is)<script[^>]*type=[\"']application/ld\\+json[\"'][^>]*>(.*?)</script>").matcher(html);
    while (scripts.find()) {
      String raw = scripts.group(1).trim();
      try {
        if (raw.startsWith("[")) {
          JSONArray array = new JSONArray(raw);
          for (int index = 0; index < array.length(); index++) {
            // Only object entries are kept, and a JSON-LD block that fails to parse is skipped.
            if (array.optJSONObject(index) != null) nodes.add(array.getJSONObject(index));
          }
        } else nodes.add(new JSONObject(raw));
      } catch (Exception ignored) {
      }
    }
    JSONObject product = null;
    JSONObject structured = null;
    // If several nodes share a type, the last one wins.
    for (JSONObject node : nodes) {
      String type = node.optString("@type");
      if ("Product".equals(type)) product = node;
      if ("TouristAttraction".equals(type) || "Restaurant".equals(type)
          || "LocalBusiness".equals(type) || "Event".equals(type)) structured = node;
    }
    boolean passaporte = html.contains("Conheça cada atração do combo");
    if (product == null && !(passaporte && structured != null)) return null;

    String about = "";
    Matcher section = Pattern.compile("(?is)<section[^>]*>\\s*<h2[^>]*>(.*?)</h2>(.*?)</section>").matcher(html);
    while (section.find()) {
      // Accents are stripped and the text is lowercased, so "Conheça cada atração do combo"
      // matches "conheca cada atracao do combo".
      String title = Normalizer.normalize(htmlToText(section.group(1)), Normalizer.Form.NFD)
          .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
      if ("sobre".equals(title) || "conheca cada atracao do combo".equals(title)) {
        about = htmlToText(section.group(2));
        break;
      }
    }
    if (about.isEmpty()) throw new Exception("Descrição não encontrada");
    // A structured node takes precedence over the Product node for the name, address and image.
    if (structured != null) product = structured;

    String title = htmlToText(product.optString("name", ""));
    if (title.isEmpty()) throw new Exception("Título não encontrado");

    JSONObject item = current == null ? new JSONObject() : new JSONObject(current.toString());
    String category;
    // A combo marker or a "passaporte-" slug decides first, then an existing category, and last
    // the keywords. For example, "Jantar Fondue" becomes "restaurantes".
    if (passaporte || slug.startsWith("passaporte-")) {
      category = "combos";
    } else if (current != null && !current.optString("category").isEmpty()) {
      category = current.optString("category");
    } else {
      String forCategory = Normalizer.normalize(title + " " + slug, Normalizer.Form.NFD)
          .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
      category = forCategory.contains("natal") || forCategory.contains("nativitaten")
          || forCategory.contains("desfile") ? "eventos"
          : forCategory.matches(".*(restaurante|fondue|churrascaria|pizzaria|pizza|cantina|cafe|jantar|cervejaria).*")
          ? "restaurantes" : "ingressos";
    }
    String label = "eventos".equals(category) ? "Eventos especiais"
        : "restaurantes".equals(category) ? "Restaurantes e sabores"
        : "combos".equals(category) ? "Combos e passaportes" : "Passeios e atrações";

    if (current == null) item.put("notice",
        "Confira valores, datas, inclusões, restrições e disponibilidade no site de compra.");
    // A summary is built only when none exists or the existing one starts with the generic text.
    if (current == null || current.optString("summary").isEmpty()
        || current.optString("summary").startsWith("Conheça esta experiência da")) {
      String summary = about.replaceAll("\\s+", " ").trim();
      int boundary = -1;
      // The summary keeps the first sentence that ends at index 40 or later if it fits in 170
      // characters. Otherwise, text longer than 170 is cut at the last space before 167 (when that
      // space is past 80), trailing punctuation is removed, and an ellipsis is added. Shorter text
      // is kept whole.
      Matcher sentence = Pattern.compile("[.!?](\\s|$)").matcher(summary);
      while (sentence.find()) {
        if (sentence.start() >= 40) {
          boundary = sentence.start() + 1;
          break;
        }
      }
      if (boundary > 0 && boundary <= 170) summary = summary.substring(0, boundary);
      else if (summary.length() > 170) {
        int cut = summary.lastIndexOf(' ', 167);
        summary = summary.substring(0, cut > 80 ? cut : 167)
            .replaceAll("[,;:\\s]+$", "") + "…";
      }
      item.put("summary", summary);
    }
    JSONObject address = product.optJSONObject("address");
    String location = current == null ? "" : current.optString("location");
    // The locality from the page wins. Otherwise, an empty location, or "Serra Gaúcha" on an item
    // from another destination, is replaced with the destination's name.
    if (address != null && !address.optString("addressLocality").isEmpty()) {
      item.put("location", htmlToText(address.optString("addressLocality")));
    } else if (location.isEmpty() || (!"serra-gaucha".equals(destino) && "Serra Gaúcha".equals(location))) {
      String fallback = destinoNames.get(destino);
      // Unknown slugs are title-cased word by word, so "porto-seguro" becomes "Porto Seguro".
      if (fallback == null) {
        StringBuilder name = new StringBuilder();
        for (String word : destino.split("-")) {
          if (word.isEmpty()) continue;
          if (name.length() > 0) name.append(' ');
          name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        fallback = name.toString();
      }
      item.put("location", fallback);
    }

    Object imageValue = product.opt("image");
    // The image may be an object with a url or a plain string; any other shape yields "".
    String image = imageValue instanceof JSONObject ? ((JSONObject) imageValue).optString("url")
        : imageValue instanceof String ? (String) imageValue : "";
    if (!image.isEmpty()) {
      URI imageUri = new URI(image);
      // Only https images on the same single host that downloadImage allows are recorded.
      if ("https".equals(imageUri.getScheme())
          && "myjcwvyyspwituevmdeu.supabase.co".equals(imageUri.getHost())) {
        String previousImageSource = current == null ? "" : current.optString("imageSource", "");
        // An existing image value is kept while its source URL still equals imageSource, and it is
        // replaced when the source changes.
        if (current == null || !image.equals(previousImageSource)) item.put("image", image);
        item.put("imageSource", image);
      }
    }

    // Ids for serra-gaucha are the bare slug, and other destinations are prefixed, as in
    // "olimpia--thermas".
    item.put("id", "serra-gaucha".equals(destino) ? slug : destino + "--" + slug);
    item.put("destino", destino);
    item.put("slug", slug);
    item.put("title", slug.startsWith("passaporte-grupo-dreams-") ? "Passaporte Grupo Dreams" : title);
    item.put("category", category);
    item.put("label", label);
    item.put("description", about);
    item.put("descriptionSource", "Parksnet");
    item.put("url", buildDestinoUrl(destino, slug));
    item.put("detailsCheckedAt", System.currentTimeMillis());
    item.put("art", "avulsos");
    return item;
  }

  /**
   * Requires the allowed image host, a 200 response without redirects, an image content type, and
   * at most 5 MiB. The data is written to ".tmp" and then renamed, so the target path never holds
   * a partial image.
   */
  public static void downloadImage(String raw, File target) throws Exception {
    URI uri = new URI(raw);
    if (!"https".equals(uri.getScheme()) || !"myjcwvyyspwituevmdeu.supabase.co".equals(uri.getHost())
        || uri.getUserInfo() != null) {
      throw new Exception("Imagem fora da origem permitida");
    }
    HttpURLConnection connection = (HttpURLConnection) new URL(raw).openConnection();
    connection.setConnectTimeout(12_000);
    connection.setReadTimeout(25_000);
    connection.setInstanceFollowRedirects(false);
    try {
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new Exception("HTTP " + connection.getResponseCode());
      }
      // A missing content type becomes "null" and therefore fails the check.
      String type = String.valueOf(connection.getContentType());
      if (!type.startsWith("image/")) throw new Exception("Não é imagem: " + type);
      File partial = new File(target.getPath() + ".tmp");
      try (InputStream input = connection.getInputStream();
          FileOutputStream output = new FileOutputStream(partial)) {
        byte[] buffer = new byte[16_384];
        int total = 0;
        int read;
        while ((read = input.read(buffer)) != -1) {
          total += read;
          if (total > 5_242_880) throw new Exception("Imagem grande demais");
          output.write(buffer, 0, read);
        }
      }
      if (!partial.renameTo(target)) throw new Exception("Não foi possível salvar a imagem");
    } finally {
      connection.disconnect();
    }
  }

  public static String buildDestinoUrl(String destino, String slug) {
    return "https://parksnet.com.br/destino/" + destino + "/" + slug;
  }

  /**
   * Accepts slugs of 2 to 60 characters made of lowercase letters, digits and hyphens. For
   * example, ["olimpia","OLIMPIA","olimpia"] yields ["olimpia"]. Malformed JSON or no valid entry
   * returns the fallback values instead.
   */
  public static ArrayList<String> parseDestinoList(String json, String[] fallback) {
    ArrayList<String> values = new ArrayList<>();
    try {
      JSONArray array = new JSONArray(json);
      for (int index = 0; index < array.length(); index++) {
        String slug = array.optString(index);
        if (slug.matches("[a-z0-9-]{2,60}") && !values.contains(slug)) values.add(slug);
      }
    } catch (Exception ignored) {
    }
    if (values.isEmpty()) Collections.addAll(values, fallback);
    return values;
  }

  /**
   * Removes script and style blocks before decoding, turns non-breaking spaces into spaces, trims
   * the spaces around line breaks, and keeps at most one blank line.
   */
  public static String htmlToText(String value) {
    String withoutCode = value.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
    Spanned spanned = Html.fromHtml(withoutCode, Html.FROM_HTML_MODE_LEGACY);
    return spanned.toString().replace('\u00a0', ' ')
        .replaceAll("[ \\t]+", " ").replaceAll(" *\\n *", "\n")
        .replaceAll("\\n{3,}", "\n\n").trim();
  }

  /**
   * The destination defaults to "serra-gaucha". When the slug is missing, both values are taken
   * from the /destino/... path of the url, and the id is used as the last resort for the slug.
   */
  public static String[] parseDestinoAndSlug(JSONObject item) {
    String destino = item.optString("destino", "serra-gaucha");
    String slug = item.optString("slug", "");
    if (slug.isEmpty()) {
      Matcher matcher = Pattern.compile("/destino/([a-z0-9-]+)/([a-z0-9-]+)")
          .matcher(item.optString("url"));
      if (matcher.find()) {
        destino = matcher.group(1);
        slug = matcher.group(2);
      } else slug = item.optString("id");
    }
    return new String[] { destino, slug };
  }

  /**
   * Strings are quoted as JSON string literals and other values use toString, so a JSONObject
   * arrives as JSON text. The callback runs on the UI thread, and nothing is sent while events are
   * muted.
   */
  public final void sendEventToWeb(final String event, final Object detail) {
    if (eventsMuted) return;
    final String literal = detail instanceof String
        ? JSONObject.quote((String) detail) : detail.toString();
    activity.runOnUiThread(new JsCallbackTask(this, event, literal, 2));
  }
}
