package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in, not the product's server: answers for parksnet.com.br (127.0.0.4) and its image host
 * myjcwvyyspwituevmdeu.supabase.co (127.0.0.5) on HTTPS port 443. It builds the pages from the
 * products it is given: the home page links each destino, a destino page links its products, a
 * product page carries JSON-LD Product data (name, image on the image host) and a "Sobre" section.
 * Every known product image is a tiny JPEG; anything else is 404.
 */
public final class ParksnetSiteStub implements HttpHandler {
    public static final String IMAGES =
            "https://myjcwvyyspwituevmdeu.supabase.co/storage/v1/object/public/produtos/";

    /** destino -> slug -> title, in the order the pages list them. */
    public final Map<String, Map<String, String>> products = new LinkedHashMap<>();

    private HttpsServer site;
    private HttpsServer images;

    public ParksnetSiteStub add(String destino, String slug, String title) {
        if (!products.containsKey(destino)) products.put(destino, new LinkedHashMap<String, String>());
        products.get(destino).put(slug, title);
        return this;
    }

    public ParksnetSiteStub start() throws Exception {
        site = HttpsStub.start("127.0.0.4", this);
        images = HttpsStub.start("127.0.0.5", this);
        return this;
    }

    public void stop() {
        site.stop(0);
        images.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        String page = null;
        if (exchange.getLocalAddress().getAddress().getHostAddress().equals("127.0.0.5")) {
            String slug = path.startsWith("/storage/v1/object/public/produtos/") && path.endsWith(".jpg")
                    ? parts[parts.length - 1].replace(".jpg", "") : "";
            for (Map<String, String> list : products.values()) {
                if (list.containsKey(slug)) {
                    send(exchange, "image/jpeg", new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
                    return;
                }
            }
        } else if (path.equals("/")) {
            StringBuilder html = new StringBuilder("<html><body><nav>");
            for (String destino : products.keySet()) {
                html.append("<a href=\"/destino/").append(destino).append("\">").append(destino).append("</a>");
            }
            page = html.append("</nav></body></html>").toString();
        } else if (parts.length == 3 && parts[1].equals("destino") && products.containsKey(parts[2])) {
            StringBuilder html = new StringBuilder("<html><body><ul>");
            for (Map.Entry<String, String> product : products.get(parts[2]).entrySet()) {
                html.append("<li><a href=\"/destino/").append(parts[2]).append('/').append(product.getKey())
                        .append("\">").append(product.getValue()).append("</a></li>");
            }
            page = html.append("</ul></body></html>").toString();
        } else if (parts.length == 4 && parts[1].equals("destino") && products.containsKey(parts[2])
                && products.get(parts[2]).containsKey(parts[3])) {
            String title = products.get(parts[2]).get(parts[3]);
            page = "<html><head><title>" + title + "</title>"
                    + "<script type=\"application/ld+json\">{\"@context\":\"https://schema.org\",\"@type\":\"Product\","
                    + "\"name\":\"" + title + "\",\"image\":\"" + IMAGES + parts[3] + ".jpg\"}</script></head><body>"
                    + "<h1>" + title + "</h1><section class=\"sobre\"><h2>Sobre</h2><p>" + title
                    + " é uma experiência vendida pela Parksnet em " + parts[2]
                    + ". Ingresso com data marcada e entrada pelo celular.</p></section></body></html>";
        }
        if (page == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        } else {
            send(exchange, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws java.io.IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
