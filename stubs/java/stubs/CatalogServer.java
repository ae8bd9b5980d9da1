/*
 * Stand-in for the catalog server the app talks to (https://toolbox-apps.example/apps/...).
 * It is used by the tests and by the start command. It is NOT the real server: a small HTTPS
 * server on the address that the hosts setting gives toolbox-apps.example, that answers from the files in stubs/data and stubs/files and keeps
 * install counts and comments in memory. Every start() resets that state from the data files.
 *
 * Settings (system properties):
 *   stub.port                 port to bind                        (default 443)
 *   stub.keystore             PKCS12 keystore holding the TLS key (default target/tls/stub.p12)
 *   stub.keystore.password    keystore and key password           (default changeit)
 *   stub.data                 folder with index.json, ebooks.json, meta.json (default stubs/data)
 *   stub.files                folder served for other GETs under /apps/    (default stubs/files)
 *   stub.admin.secret         expected X-Admin-Secret header      (default admin-secret)
 * Relative paths are resolved against the working directory (the project root).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CatalogServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter CREATED_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static final String HOST = "toolbox-apps.example";
    private static HttpsServer server;
    private static ExecutorService executor;

    /** In-memory state by app id (catalog order), guarded by itself; rebuilt on every start. */
    private static final Map<String, AppState> APPS = new LinkedHashMap<>();

    static final class AppState {
        @SerializedName("install_count") int installCount;
        List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        String id;
        String nickname;
        String text;
        @SerializedName("created_at") String createdAt;
        String status;
    }

    /** Thrown by the handlers to answer with an HTTP error status and a small JSON body. */
    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        HttpError(int code, String message) { super(message, null, false, false); this.code = code; }
    }

    private CatalogServer() {}

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Catalog stub listening on https://" + HOST + ":" + port() + "/apps/ (Ctrl+C to stop)");
        Thread.currentThread().join();
    }

    /** Starts the server unless it is running; a fresh start reloads the state from the data files. */
    public static synchronized void start() {
        if (server != null) return;
        int port = port();
        HttpsServer s = null;
        try {
            SSLContext tls = sslContext();
            loadState();
            s = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByName(HOST), port), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", CatalogServer::handle);
            ExecutorService pool = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "catalog-stub");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            // The server's dispatcher thread inherits daemon status from the thread that starts
            // it, so start it from a daemon thread: a JVM that never calls stop() can still exit.
            Thread starter = new Thread(s::start, "catalog-stub-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            executor = pool;
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            if (s != null) s.stop(0);
            throw new IllegalStateException("catalog stub: cannot start on " + HOST + ":" + port, e);
        }
    }

    /** Stops the server at once; clients then get "connection refused" until start() is called. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0); // closes the listening socket and open connections; SO_REUSEADDR allows a rebind
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    private static int port() { return Integer.getInteger("stub.port", 443); }
    private static Path dir(String key, String def) { return Path.of(System.getProperty(key, def)).toAbsolutePath().normalize(); }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("stub.keystore", "target/tls/stub.p12")))) {
            ks.load(in, password);
        }
        // Named providers: under Robolectric another provider (Conscrypt) comes first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** App ids come from index.json; install counts and seed comments from meta.json (optional). */
    private static void loadState() throws IOException {
        Path data = dir("stub.data", "stubs/data");
        JsonObject index = JsonParser.parseString(Files.readString(data.resolve("index.json"))).getAsJsonObject();
        Path metaFile = data.resolve("meta.json");
        Map<String, AppState> seed = Files.exists(metaFile)
                ? GSON.fromJson(Files.readString(metaFile), new TypeToken<Map<String, AppState>>() {}.getType())
                : Map.of();
        synchronized (APPS) {
            APPS.clear();
            for (JsonElement app : index.getAsJsonArray("apps")) {
                String id = app.getAsJsonObject().get("id").getAsString();
                AppState state = seed.getOrDefault(id, new AppState());
                if (state.comments == null) state.comments = new ArrayList<>();
                APPS.put(id, state);
            }
        }
    }

    // ── Routing ──────────────────────────────────────────────────────────────────────────────

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path == null || !path.startsWith("/apps/")) throw new HttpError(404, "not found");
            String rest = path.substring("/apps/".length());
            if (rest.startsWith("api/")) {
                api(ex, rest.substring("api/".length()).split("/", -1));
                return;
            }
            requireMethod(ex, "GET");
            if (rest.equals("index.json") || rest.equals("ebooks.json")) {
                sendFile(ex, dir("stub.data", "stubs/data"), rest);
            } else {
                sendFile(ex, dir("stub.files", "stubs/files"), rest.startsWith("files/") ? rest.substring(6) : rest);
            }
        } catch (HttpError e) {
            sendJson(ex, e.code, Map.of("error", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, Map.of("error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void api(HttpExchange ex, String[] seg) throws IOException {
        String appId = seg[0];
        if (seg.length == 2 && seg[1].equals("meta")) {
            requireMethod(ex, "GET");
            sendJson(ex, 200, meta(appId));
        } else if (seg.length == 2 && seg[1].equals("install")) {
            requireMethod(ex, "POST");
            synchronized (APPS) { app(appId).installCount++; }
            sendJson(ex, 200, meta(appId));
        } else if (seg.length == 2 && seg[1].equals("comments")) {
            requireMethod(ex, "POST");
            app(appId); // 404 before looking at the body
            JsonObject body = body(ex);
            String text = string(body, "text");
            if (text.isBlank()) throw new HttpError(400, "text is required");
            String nickname = string(body, "nickname").strip();
            Comment c = new Comment();
            c.nickname = nickname.isEmpty() ? "익명" : nickname;
            c.text = text;
            c.createdAt = ZonedDateTime.now(ZoneId.systemDefault()).format(CREATED_AT); // JVM time zone
            c.status = "open";
            JsonElement answer;
            synchronized (APPS) {
                c.id = newCommentId();
                app(appId).comments.add(c);
                answer = GSON.toJsonTree(c);
            }
            sendJson(ex, 200, answer);
        } else if (seg.length == 4 && seg[1].equals("comments") && seg[3].equals("status")) {
            requireMethod(ex, "POST");
            String expected = System.getProperty("stub.admin.secret", "admin-secret");
            String given = ex.getRequestHeaders().getFirst("X-Admin-Secret");
            if (given == null || !MessageDigest.isEqual(given.getBytes(StandardCharsets.UTF_8),
                    expected.getBytes(StandardCharsets.UTF_8))) {
                throw new HttpError(401, "admin secret missing or wrong");
            }
            synchronized (APPS) { comment(appId, seg[2]); } // 404 before looking at the body
            String status = string(body(ex), "status");
            if (!status.equals("done") && !status.equals("open")) throw new HttpError(400, "status must be done or open");
            JsonElement answer;
            synchronized (APPS) {
                Comment c = comment(appId, seg[2]);
                c.status = status;
                answer = GSON.toJsonTree(c);
            }
            sendJson(ex, 200, answer);
        } else {
            throw new HttpError(404, "no such API");
        }
    }

    // ── State helpers (callers of comment() hold the APPS lock) ─────────────────────────

    private static AppState app(String appId) {
        synchronized (APPS) {
            AppState s = APPS.get(appId);
            if (s == null) throw new HttpError(404, "unknown app: " + appId);
            return s;
        }
    }

    private static Comment comment(String appId, String commentId) {
        for (Comment c : app(appId).comments) if (c.id.equals(commentId)) return c;
        throw new HttpError(404, "unknown comment: " + commentId);
    }

    private static JsonObject meta(String appId) {
        synchronized (APPS) {
            AppState s = app(appId);
            JsonObject o = new JsonObject();
            o.addProperty("app_id", appId);
            o.addProperty("install_count", s.installCount);
            o.add("comments", GSON.toJsonTree(s.comments)); // oldest first, as posted
            return o;
        }
    }

    /** "c" plus the lowest number not used by any comment of any app. */
    private static String newCommentId() {
        for (int n = 1; ; n++) {
            String id = "c" + n;
            boolean taken = APPS.values().stream().flatMap(a -> a.comments.stream()).anyMatch(c -> id.equals(c.id));
            if (!taken) return id;
        }
    }

    // ── HTTP helpers ─────────────────────────────────────────────────────────────────────────

    private static void requireMethod(HttpExchange ex, String method) {
        if (!ex.getRequestMethod().equals(method)) {
            ex.getResponseHeaders().set("Allow", method);
            throw new HttpError(405, "method not allowed");
        }
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try {
            JsonElement e = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException ignored) {
            // answered below
        }
        throw new HttpError(400, "body must be a JSON object");
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Serves base/relative, refusing anything that resolves outside base. */
    private static void sendFile(HttpExchange ex, Path base, String relative) throws IOException {
        Path file;
        try {
            file = base.resolve(relative).normalize();
        } catch (InvalidPathException e) {
            throw new HttpError(404, "not found");
        }
        if (relative.isEmpty() || !file.startsWith(base) || !Files.isRegularFile(file)) throw new HttpError(404, "not found");
        send(ex, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length); // sets Content-Length
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
