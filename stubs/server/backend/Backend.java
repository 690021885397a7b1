/*
 * Stand-in for the app's backend (autolistings.example and cdn.autolistings.example), which can't be
 * had here. It serves HTTPS on port 443, with the self-signed key stubs/server.p12, at the address
 * that stubs/hosts gives both names (127.0.0.1); the Host header tells them apart. Every answer is computed
 * by the in-memory Store, which is loaded from the plain data files in stubs/data at start.
 * The SMS gateway can't be had either: POST /stub/sms with sender and text (form or JSON) hands the
 * stand-in a received SMS, which askCheckCode then checks.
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    /** One call: the rest of the path after its prefix, the query's q value (decoded) and the body. */
    public interface Handler {
        Object answer(String rest, String q, String body) throws Exception;
    }

    public final Store store;
    private final HttpsServer server;
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    public Backend(File dir) throws Exception {
        store = new Store(new File(dir, "data"));
        get("/api/xinitial/preference/", (rest, q, body) -> store.preference());
        get("/api/xinitial/region/", (rest, q, body) -> store.regions());
        get("/api/xinitial/brandmodel/", (rest, q, body) -> store.brandModels());
        get("/api/xinitial/namevalue/", (rest, q, body) -> store.nameValues());
        get("/api/xcar/search/", (rest, q, body) -> store.search(q, num(rest)));
        get("/api/xcar/searchw/", (rest, q, body) -> store.searchw(q, num(rest)));
        get("/api/xcar/howmany", (rest, q, body) -> store.howMany(q));
        get("/api/xcar/ad/", (rest, q, body) -> store.ad(num(rest), part(q, "/", 0), part(q, "/", 1)));
        post("/api/xcar/createbegin", (rest, q, body) -> store.createBegin(fields(body)));
        post("/api/xcar/createend/", (rest, q, body) -> store.createEnd(num(rest)));
        get("/api/xcar/adtoedit/", (rest, q, body) -> store.adToEdit(num(rest)));
        post("/api/xcar/edit", (rest, q, body) -> store.edit(fields(body)));
        post("/api/xcar/savesearch", (rest, q, body) -> store.saveSearch(fields(body)));
        post("/api/xcar/setbooked/", (rest, q, body) -> store.setBooked(num(rest), part(q, "/", 0), part(q, "/", 1)));
        post("/api/xcar/rap", (rest, q, body) -> store.report(fields(body)));
        post("/api/xpicture/upload", (rest, q, body) -> store.upload(fields(body)));
        post("/api/xpicture/r/", (rest, q, body) -> store.deletePicture(num(rest)));
        get("cdn/picture/ad/car/", (rest, q, body) -> store.picture(rest));
        post("/api/xaccount/cud", (rest, q, body) -> store.device(fields(body)));
        post("/api/xaccount/askCheckCode", (rest, q, body) -> store.login(fields(body)));
        get("/api/xaccount/info/", (rest, q, body) -> store.info(num(rest)));
        post("/api/xaccount/saveinfo", (rest, q, body) -> store.saveInfo(fields(body)));
        get("/api/xprofile/ads", (rest, q, body) -> store.profileAds(part(q, "/", 0), part(q, "/", 1)));
        get("/api/xprofile/savedsearches", (rest, q, body) -> store.savedSearches(part(q, "/", 0), part(q, "/", 1)));
        post("/api/xprofile/deletesearch/", (rest, q, body) -> store.deleteSearch(num(rest)));
        post("/api/xprofile/turnnotify/", (rest, q, body) -> store.turnNotify(num(rest), "1".equals(q)));
        get("/api/xprofile/bookmarks", (rest, q, body) -> store.bookmarks(part(q, "/", 0), part(q, "/", 1)));
        get("/api/xprofile/recentviews", (rest, q, body) -> store.recentViews(q));
        post("/api/xprofile/leadup/", (rest, q, body) -> store.leadUp(num(rest), num(q)));
        post("/api/xprofile/removead/", (rest, q, body) -> store.removeAd(num(rest), part(q, "-", 0), part(q, "-", 1)));
        post("/api/xprofile/renew/", (rest, q, body) -> store.renew(num(rest), num(q)));
        get("/contextin/", (rest, q, body) -> store.page(rest));
        post("/stub/sms", (rest, q, body) -> store.sms(fields(body)));

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // The address the app reaches: stubs/hosts names it (jdk.net.hosts.file); by hand, loopback.
        InetAddress address;
        try {
            address = InetAddress.getByName("autolistings.example");
        } catch (UnknownHostException e) {
            address = InetAddress.getLoopbackAddress();
        }
        server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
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

    /** Routes a GET; a test may give a path another answer. */
    public void get(String path, Handler handler) {
        routes.put("GET " + path, handler);
    }

    private void post(String path, Handler handler) {
        routes.put("POST " + path, handler);
    }

    static int num(String text) {
        return Integer.parseInt(text);
    }

    /** The index-th number of a q value such as "12/7" (user/device) or "12-348" (user-reason). */
    static int part(String q, String separator, int index) {
        return Integer.parseInt(q.split(separator)[index]);
    }

    /** A JSON body, or a form-urlencoded one (Volley's getParams) read into the same shape. */
    static JSONObject fields(String body) throws Exception {
        if (body.trim().startsWith("{")) return new JSONObject(body);
        JSONObject o = new JSONObject();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) o.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return o;
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange exchange) throws IOException {
        // Routes are keyed by method and path; the picture host's paths start with "cdn".
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        String path = exchange.getRequestMethod() + " " + (host.startsWith("cdn.") ? "cdn" : "") + exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String q = null;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("q=")) q = decode(pair.substring(2));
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
        System.out.println("Backend stand-in serving https://autolistings.example and cdn.autolistings.example on 127.0.0.1:443");
    }
}
