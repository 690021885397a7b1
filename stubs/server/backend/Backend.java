/*
 * Stand-in for the app's backend (autolistings.example and cdn.autolistings.example), which can't be
 * had here. It serves HTTPS on 127.0.0.1:443 with the self-signed key stubs/server.p12; stubs/hosts
 * points both names at this machine. Every answer is built from the in-memory Store, which is loaded
 * from the plain data files in stubs/data at start.
 * Tests start it in-process (Backend.start()); by hand: see README.md.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    /** One call: the rest of the path after its prefix, the query's q value and the body. */
    public interface Handler {
        Object answer(String rest, String q, String body) throws Exception;
    }

    public final Store store;
    private final HttpsServer server;
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    public Backend(File dir) throws Exception {
        store = new Store(new File(dir, "data"));
        routes.put("/api/xinitial/preference/", (rest, q, body) -> store.preference());
        routes.put("/api/xinitial/region/", (rest, q, body) -> store.regions());
        routes.put("/api/xinitial/brandmodel/", (rest, q, body) -> store.brandModels());
        routes.put("/api/xinitial/namevalue/", (rest, q, body) -> store.nameValues());

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::serve);
    }

    /** Starts the stand-in from the stubs folder (system property stubs.dir, default ./stubs). */
    public static Backend start() throws Exception {
        Backend backend = new Backend(new File(System.getProperty("stubs.dir", "stubs")));
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String q = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("q=")) q = pair.substring(2);
            }
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 404;
        Object answer = "not found";
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            if (path.startsWith(route.getKey())) {
                try {
                    answer = route.getValue().answer(path.substring(route.getKey().length()), q, body);
                    status = answer == null ? 404 : 200;
                } catch (Exception e) {
                    status = 500;
                    answer = String.valueOf(e);
                }
                break;
            }
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        String type = answer instanceof byte[] ? "image/jpeg"
                : answer instanceof org.json.JSONObject || answer instanceof org.json.JSONArray ? "application/json; charset=utf-8"
                : "text/plain; charset=utf-8";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in serving https://autolistings.example on 127.0.0.1:443");
    }
}
