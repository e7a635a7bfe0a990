// The stub server: a small stand-in for the app's own servers (api, service, IM, red share and feedback
// hosts), plus Qiniu's zone query and form upload. It answers every endpoint the app calls, doing the work
// behind it on the in-memory state of Store. Hosts resolve here through stubs/hosts; the host is ignored
// and requests route by path. This file: start-up, routing, request parsing, the JSON writer and the log.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
    /** The host under which the server serves its files (images, apk). */
    public static final String BASE = "http://www.server.example";
    public static final int PAGE_SIZE = 10;
    /** The loopback address it listens on (the hosts file points every host there). */
    static final String ADDRESS = System.getProperty("stub.address", "127.0.0.1");

    /** A handler of one endpoint; it returns a Map/List/String (sent as JSON) or a Raw. */
    public interface Route {
        Object run(Req r) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<String, Route> PREFIXES = new LinkedHashMap<>();
    private static final StubServer HANDLER = new StubServer();
    private static final String RUNNING = "stubserver.running";

    static {
        AuthApi.register();
        FeedApi.register();
        PublishApi.register();
        SellerApi.register();
        ImApi.register();
        MineApi.register();
        WalletApi.register();
        RewardApi.register();
        prefix("/img/", r -> {
            Store.FileData f = r.s.files.get(r.rest);
            if (f == null) throw fail(404, "no such file");
            return new Raw(f.type, f.bytes);
        });
    }

    /** Registers a path, optionally after a method ("GET /api/v4/draw"). */
    static void on(String key, Route route) {
        ROUTES.put(key, route);
    }

    /** Registers a path prefix; the rest of the path is Req.rest. */
    static void prefix(String path, Route route) {
        PREFIXES.put(path, route);
    }

    public static void main(String[] args) {
        ensureStarted();
        log("stub server running; stop it with Ctrl-C");
    }

    /**
     * Starts the server once per JVM (http 127.0.0.1:80, https 127.0.0.1:443). The running servers are kept
     * in the system properties, so a second class loader (another Robolectric sandbox) finds them and only
     * points them at its own handler and state.
     */
    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            Object[] running = (Object[]) System.getProperties().get(RUNNING);
            if (running == null) {
                try {
                    HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 64);
                    http.setExecutor(pool());
                    HttpsServer https = startHttps();
                    http.createContext("/", HANDLER);
                    http.start();
                    running = new Object[]{http, https, HANDLER};
                    System.getProperties().put(RUNNING, running);
                    log("stub server started: http 80" + (https != null ? ", https 443" : ""));
                } catch (IOException e) {
                    throw new IllegalStateException("stub server could not start", e);
                }
            } else if (running[2] != HANDLER) {
                for (int i = 0; i < 2; i++) {
                    HttpServer server = (HttpServer) running[i];
                    if (server != null) {
                        server.removeContext("/");
                        server.createContext("/", HANDLER);
                    }
                }
                running[2] = HANDLER;
            }
        }
    }

    private static Executor pool() {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
    }

    private static HttpsServer startHttps() throws IOException {
        String path = System.getProperty("stub.keystore", "target/stub.p12");
        try (InputStream in = new FileInputStream(path)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "changeit".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS classes set themselves up once per JVM, on first use, and fail if Robolectric's
            // Conscrypt provider (which lacks some EC curves) comes first then: set them up now, without it.
            java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
            java.security.Security.removeProvider("Conscrypt");
            try {
                ssl.createSSLEngine();
            } finally {
                if (conscrypt != null) java.security.Security.insertProviderAt(conscrypt, 1);
            }
            HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.setExecutor(pool());
            https.createContext("/", HANDLER);
            https.start();
            return https;
        } catch (IOException e) {
            log("no https: keystore " + path + " unreadable (" + e + ")");
            return null;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        Req r = null;
        try {
            r = new Req(ex);
            Route route = ROUTES.get(r.method + " " + r.path);
            if (route == null) route = ROUTES.get(r.path);
            if (route == null) {
                for (Map.Entry<String, Route> e : PREFIXES.entrySet()) {
                    if (r.path.startsWith(e.getKey())) {
                        r.rest = r.path.substring(e.getKey().length());
                        route = e.getValue();
                        break;
                    }
                }
            }
            if (route == null) throw fail(404, "not found: " + r.path);
            Object out;
            synchronized (r.s) {
                if (!(ex instanceof HttpsExchange) && r.path.startsWith("/api/")) r.s.cleartextApi.add(r.path);
                out = route.run(r);
            }
            if (out instanceof Raw) {
                type = ((Raw) out).type;
                body = ((Raw) out).bytes;
            } else {
                body = json(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            body = json(f.body).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = json(obj("msg", "服务器错误")).getBytes(StandardCharsets.UTF_8);
        }
        log("stub server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        if (r != null) {
            for (Map.Entry<String, String> h : r.outHeaders.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** One request: path, parameters (query, form and multipart text merged), files and the token header. */
    public static final class Req {
        public final String method;
        public final String path;
        public String rest = "";
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, List<Part>> files = new HashMap<>();
        public final String token;
        public final Store s = Store.current;
        final Map<String, String> outHeaders = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            path = raw == null ? "/" : decode(raw);
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            String t = ex.getRequestHeaders().getFirst("token");
            token = t == null ? "" : t.trim();
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, ct, params, files);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        /** A parameter, "" when absent. */
        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        public int page() {
            try {
                return Math.max(1, Integer.parseInt(p("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }

        /** The signed-in user; a missing or unknown token is refused with 401 / error_code 10001. */
        public Store.User user() {
            Store.User u = optUser();
            if (u == null) throw fail(401, "请先登录");
            return u;
        }

        /** The signed-in user, or null when the token is missing or unknown. */
        public Store.User optUser() {
            Store.Session session = s.session(token);
            return session == null ? null : session.user;
        }

        /** The first file sent under key, or null. */
        public Part file(String key) {
            List<Part> list = files.get(key);
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        public void header(String name, String value) {
            outHeaders.put(name, value);
        }
    }

    /** One file of a multipart request. */
    public static final class Part {
        public String filename = "";
        public String type = "";
        public byte[] bytes;
    }

    /** A non-JSON answer (a file). */
    public static final class Raw {
        final String type;
        final byte[] bytes;

        public Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A refusal: an HTTP status with a JSON body. */
    public static final class Fail extends RuntimeException {
        final int status;
        final Object body;

        public Fail(int status, Object body) {
            super(status + " " + body);
            this.status = status;
            this.body = body;
        }
    }

    /** status with {"msg"}; a 401 also carries error_code 10001, which makes the app sign in again. */
    public static Fail fail(int status, String msg) {
        Map<String, Object> body = obj("msg", msg);
        if (status == 401) body.put("error_code", "10001");
        return new Fail(status, body);
    }

    /** 400 with msg as an object of field messages, as the app's error class reads it. */
    public static Fail invalid(String field, String msg) {
        return new Fail(400, obj("msg", obj(field, msg)));
    }

    // ---- parsing

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s; // the app sends some GET values unencoded
        }
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, List<Part>> files) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name != null && filename != null) {
                Part part = new Part();
                part.filename = filename;
                part.bytes = content;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) part.type = line.substring(13).trim();
                }
                files.computeIfAbsent(name, k -> new ArrayList<>()).add(part);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        for (String piece : head.split("[;\r\n]")) {
            piece = piece.trim();
            if (piece.startsWith(name + "=")) return piece.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- answers

    /** An ordered JSON object from key, value pairs. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** One page of items: {"current_page","last_page","per_page","total","data":[...]}. */
    public static <T> Map<String, Object> page(List<T> all, int page, Function<T, Object> f) {
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) data.add(f.apply(all.get(i)));
        int last = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return obj("current_page", page, "last_page", last, "per_page", PAGE_SIZE, "total", all.size(), "data", data);
    }

    /** Writes Maps, Lists, Strings, numbers, booleans and null as JSON. */
    public static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            String s = v.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Wall-clock time in ms (read through Date, so Robolectric's paused clock does not apply). */
    public static long now() {
        return new Date().getTime();
    }

    public static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    /** Prints a line and appends it as it is to target/stub-server.log (property stub.log). */
    public static synchronized void log(String line) {
        System.out.println(line);
        try (PrintWriter w = new PrintWriter(new FileWriter(System.getProperty("stub.log", "target/stub-server.log"), true))) {
            w.println(line);
        } catch (IOException e) {
            // the log file is optional
        }
    }
}
