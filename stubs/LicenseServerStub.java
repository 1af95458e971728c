package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in, not the product's licence server: answers for license-primary.example (127.0.0.2) and
 * license-backup.example (127.0.0.3) on HTTPS port 443 and refuses every request (403 with
 * {"ok":false}), so it never grants a licence nor accepts a security alert.
 */
public final class LicenseServerStub implements HttpHandler {
    private HttpsServer primary;
    private HttpsServer backup;

    public LicenseServerStub start() throws Exception {
        primary = HttpsStub.start("127.0.0.2", this);
        backup = HttpsStub.start("127.0.0.3", this);
        return this;
    }

    public void stop() {
        primary.stop(0);
        backup.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        byte[] body = "{\"ok\":false}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(403, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
