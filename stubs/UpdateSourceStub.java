package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in, not the product's update source: plain HTTP on 127.0.0.1:8766 (the app's local
 * update source in a debuggable build started with testar_atualizador_local=true), serving each
 * file of one folder by its name: the update description "atualizacao.json"
 * ({"versao": "<versionCode>", "apk": "<file name>"}) and the APK it names. Anything else is 404.
 * Run: java stubs.UpdateSourceStub FOLDER
 */
public final class UpdateSourceStub implements HttpHandler {

    public final File folder;

    public final HttpServer server;

    public UpdateSourceStub(File folder) throws IOException {
        this.folder = folder;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8766), 0);
        server.createContext("/", this);
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".json")
                    ? "application/json; charset=utf-8" : "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
        }
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new UpdateSourceStub(new File(args[0]));
        System.out.println("Update source stand-in on http://127.0.0.1:8766/ serving " + args[0]);
    }
}
