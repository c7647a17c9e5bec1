/*
 * Stand-in for the maker's servers: promo (stat.promo.example, stat.promo-server.example,
 * promo-stats.example), statistics (stats.example, user-stats.example), more games
 * (www.sampledev.example), gift-code redeem (redeem.example), the default API host (api.example) and the
 * image / APK hosts of the data (cdn.promo.example, cdn.sampledev.example). stubs/hosts maps those names
 * to 127.0.0.1 and stubs/tls holds the self-signed certificate for them (surefire's argLine sets both).
 *
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (key: system property stubserver.keystore, default
 * stubs/tls/stub-key.p12) answer alike. Every request is recorded (method, Host header without port,
 * decoded path, raw query or null, body as ISO-8859-1 text, "" when empty, the request headers, and
 * whether it came over HTTPS).
 * Answers, with <data> = system property stubserver.data (default stubs/data, relative to the project):
 *  - POST redeem.example/api/codes (form or multipart fields version, code): redeems for real against
 *    <data>/redeem-codes.txt (one code a line): {"status":1} the first time a listed code is used,
 *    {"status":2} when it is used again, {"status":0} for an unknown code. start() forgets redeemed codes.
 *  - <host>/service/{aaa,bbb,ccc}/feedback/{show,click,install}/<recordId>: <data>/<host>/service/feedback.json
 *  - anything else (any method) is the file <data>/<host><path>; a path ending in "/" or naming a folder
 *    means its index.json; when that file is missing, <file>.json, then <file>.xml. The query is ignored.
 *    Files are served with Range support (206 + Content-Range). No file: 404.
 *    So user-stats.example/user/install answers <data>/user-stats.example/user/install.json.
 */
package stubserver;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final class Request {
        public final String method, host, path, query, body;
        public final Headers headers;
        public final boolean secure;

        Request(String method, String host, String path, String query, String body, Headers headers, boolean secure) {
            this.method = method; this.host = host; this.path = path; this.query = query; this.body = body;
            this.headers = headers; this.secure = secure;
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query);
        }
    }

    private static final String PASSWORD = "changeit";
    private static final Pattern FEEDBACK = Pattern.compile("/service/(aaa|bbb|ccc)/feedback/(show|click|install)/[^/]+");
    private static final Pattern MULTIPART_FIELD =
            Pattern.compile("name=\"([^\"]*)\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL);
    private static final List<Request> REQUESTS = new ArrayList<>();
    private static final Set<String> REDEEMED = new HashSet<>();
    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    private StubServer() {
    }

    /** Starts both servers (once; a second call only resets the recorded requests and redeemed codes). */
    public static synchronized void start() {
        clearRequests();
        synchronized (REDEEMED) {
            REDEEMED.clear();
        }
        if (http != null) {
            return;
        }
        try {
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[] {http, https}) {
                server.createContext("/", StubServer::handle);
                server.setExecutor(pool);
                server.start();
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** For a test class: {@code @ClassRule public static final ExternalResource SERVER = StubServer.classRule();} */
    public static ExternalResource classRule() {
        return new ExternalResource() {
            @Override
            protected void before() {
                start();
            }

            @Override
            protected void after() {
                stop();
            }
        };
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        pool = null;
    }

    public static List<Request> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static void clearRequests() {
        synchronized (REQUESTS) {
            REQUESTS.clear();
        }
    }

    /** Waits (idling the main looper) for a recorded request whose path contains pathPart. */
    public static Request awaitRequest(String pathPart, long timeoutMs) {
        Request[] found = new Request[1];
        idleUntil(() -> {
            for (Request r : requests()) {
                if (r.path.contains(pathPart)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        }, timeoutMs, "request to " + pathPart);
        return found[0];
    }

    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        idleUntil(condition, timeoutMs, "condition");
    }

    private static void idleUntil(BooleanSupplier condition, long timeoutMs, String what) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " not met within " + timeoutMs + " ms; requests: " + requests());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "stubs/tls/stub-key.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange x) throws IOException {
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            Request r = new Request(x.getRequestMethod(), host, x.getRequestURI().getPath(), x.getRequestURI().getRawQuery(), body, x.getRequestHeaders(),
                    x instanceof HttpsExchange);
            synchronized (REQUESTS) {
                REQUESTS.add(r);
            }
            answer(x, r);
        } catch (Exception e) {
            e.printStackTrace();
            x.sendResponseHeaders(500, -1);
        } finally {
            x.close();
        }
    }

    private static void answer(HttpExchange x, Request r) throws IOException {
        File data = new File(System.getProperty("stubserver.data", "stubs/data"));
        if ("redeem.example".equals(r.host) && "/api/codes".equals(r.path)) {
            byte[] json = ("{\"status\":" + redeem(data, r, x.getRequestHeaders().getFirst("Content-Type")) + "}").getBytes();
            x.getResponseHeaders().set("Content-Type", "application/json");
            x.sendResponseHeaders(200, json.length);
            x.getResponseBody().write(json);
            return;
        }
        File file = FEEDBACK.matcher(r.path).matches()
                ? new File(data, r.host + "/service/feedback.json")
                : find(new File(data, r.host + r.path + (r.path.endsWith("/") ? "index.json" : "")));
        if (file == null || !file.isFile()) {
            x.sendResponseHeaders(404, -1);
            return;
        }
        sendFile(x, file);
    }

    private static File find(File file) {
        if (file.isDirectory()) file = new File(file, "index.json");
        for (String suffix : new String[] {"", ".json", ".xml"}) {
            File candidate = new File(file.getPath() + suffix);
            if (candidate.isFile()) return candidate;
        }
        return null;
    }

    private static int redeem(File data, Request r, String contentType) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (contentType != null && contentType.startsWith("multipart/")) {
            Matcher m = MULTIPART_FIELD.matcher(r.body);
            while (m.find()) fields.put(m.group(1), new String(m.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        } else {
            for (String pair : ((r.query == null ? "" : r.query) + "&" + r.body).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String code = fields.get("code");
        File list = new File(data, "redeem-codes.txt");
        if (code == null || !list.isFile()) return 0;
        for (String line : Files.readAllLines(list.toPath())) {
            if (line.trim().equals(code.trim())) {
                synchronized (REDEEMED) {
                    return REDEEMED.add(line.trim()) ? 1 : 2;
                }
            }
        }
        return 0;
    }

    private static void sendFile(HttpExchange x, File file) throws IOException {
        long length = file.length(), from = 0, to = length - 1;
        int status = 200;
        String range = x.getRequestHeaders().getFirst("Range");
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        x.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split(",")[0].trim().split("-", -1);
            if (bounds[0].isEmpty()) {
                from = Math.max(0, length - Long.parseLong(bounds[1]));
            } else {
                from = Long.parseLong(bounds[0]);
                if (!bounds[1].isEmpty()) to = Math.min(to, Long.parseLong(bounds[1]));
            }
            if (from > to) {
                x.getResponseHeaders().set("Content-Range", "bytes */" + length);
                x.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        long count = to - from + 1;
        if ("HEAD".equals(x.getRequestMethod()) || count <= 0) {
            x.sendResponseHeaders(status, -1);
            return;
        }
        x.sendResponseHeaders(status, count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            byte[] buffer = new byte[16384];
            OutputStream out = x.getResponseBody();
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) break;
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "xml": case "jsp": return "text/xml; charset=utf-8";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }
}
