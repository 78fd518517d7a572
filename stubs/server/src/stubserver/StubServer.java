/*
 * Stand-in for the app's back end (not part of the app). It replaces the REST server behind
 * SERVER_URL, the push channel (WebSocket), and, under /ai, /wx and /share, the outside AI,
 * WeChat web and share-image services the app calls by URL. HTTP on 127.0.0.1:18080, WebSocket on
 * 127.0.0.1:18081 (ws://127.0.0.1:18081/ws/WebSocket/<driverId>). State lives in memory, seeded
 * from stubs/server/seed.json (relative to the working directory, or -Dstubserver.seed=<path>).
 * This file: start/stop, HTTP plumbing (query, form, JSON and multipart bodies), stored files
 * under /files/, the push channel, and the Java hooks tests call.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    public static final int HTTP_PORT = 18080;
    public static final int WS_PORT = 18081;
    public static final String BASE = "http://127.0.0.1:" + HTTP_PORT;

    private static StubServer running;

    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Backend backend;
    final Outside outside;
    private HttpServer http;
    private Push push;
    static boolean log = Boolean.getBoolean("stubserver.log");

    private StubServer() {
        System.setProperty("java.awt.headless", "true");
        backend = new Backend(this);
        outside = new Outside(this);
    }

    public static void main(String[] args) throws Exception {
        log = true;
        StubServer s = startOnce();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stand-in back end: " + BASE + "  push ws://127.0.0.1:" + WS_PORT + "/ws/WebSocket/<driverId>");
        System.out.println("seed drivers: 13800000001/123456 (flag D), 13800000002/123456 (flag A), 13800000003/123456 (flag D)");
        new CountDownLatch(1).await();
    }

    /** Starts the stand-in once per JVM and returns the running instance. */
    public static synchronized StubServer startOnce() {
        if (running == null) {
            StubServer s = new StubServer();
            try {
                s.start();
            } catch (Exception e) {
                s.stop();
                throw new IllegalStateException("stand-in server could not start (ports " + HTTP_PORT + "/" + WS_PORT + " in use?)", e);
            }
            running = s;
        }
        return running;
    }

    private void start() throws Exception {
        backend.load();
        // The JDK's server socket channel sets SO_REUSEADDR itself on Linux and macOS.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        push = new Push();
        push.start();
        if (!push.started.await(10, TimeUnit.SECONDS) || push.failure != null) {
            throw new IOException("push channel did not start", push.failure);
        }
    }

    /** Stops both servers; startOnce() afterwards starts a fresh one. */
    public synchronized void stop() {
        if (http != null) http.stop(0);
        try {
            if (push != null) push.stop(500);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        synchronized (StubServer.class) {
            if (running == this) running = null;
        }
    }

    // ---- hooks for tests -------------------------------------------------------------------

    /** Reloads the seed: every order, wallet, token and code back to the start. */
    public void reset() { backend.load(); }

    /** The last SMS code sent to this phone and not used yet, or null. */
    public String lastSmsCode(String phone) { return backend.lastSmsCode(phone); }

    /** The customer cancels: order state E, push 25 to its driver. */
    public boolean cancelOrderByCustomer(String orderId) { return backend.customerCancel(orderId); }

    /** The back office takes the order back into the pool: push 26 to its driver. */
    public boolean recallOrder(String orderId) { return backend.recall(orderId); }

    /** The back office sets a driver's state and working state: push 31. */
    public boolean setDriverState(String driverId, String state, String workingstate) {
        return backend.forceState(driverId, state, workingstate);
    }

    /** The customer paid by scanning (the only way a scan payment is recorded): the order is settled, push 23 to its driver. */
    public boolean markScanPaid(String orderId) { return backend.scanPaid(orderId) == null; }

    /** Adds a pending customer order (OrderResp-shaped JSON) and offers it to a listening driver. */
    public String addOrder(String orderJson) { return backend.addOrder(new JsonParser().parse(orderJson).getAsJsonObject()); }

    /** WeChat reports a paid top-up (prepayId from /order/pay): the wallet is credited. */
    public boolean completeTopUp(String prepayId) { return backend.completeTopUp(prepayId); }

    /** The back office pays out pending withdrawals. */
    public int approveWithdrawals(String driverId) { return backend.approveWithdrawals(driverId); }

    /** The back office reviews a submitted authentication: flag D (approved) or C (rejected). */
    public boolean reviewAuthentication(String driverId, boolean approve) { return backend.review(driverId, approve); }

    /** The back office publishes an app version (ifupdate "A" forces it); its APK is served at /files/. */
    public void publishVersion(String version, String ifupdate, String remark, byte[] apk) {
        backend.publishVersion(version, ifupdate, remark, storeFile("driver-" + version + ".apk", apk));
    }

    /** Current JSON of an order, driver or wallet (for assertions); null when unknown. */
    public String order(String orderId) { return backend.json("orders", "id", orderId); }
    public String driver(String driverId) { return backend.json("drivers", "id", driverId); }
    public String wallet(String driverId) { return backend.json("wallets", "userid", driverId); }

    /** Replies the app sent on the push channel ({msgcode, orderid, phone}), oldest first. */
    public List<String> socketReplies() { return backend.replies(); }

    /** The push connection of a driver drops (as when the server restarts); the app has to reconnect. */
    public void dropPush(String driverId) {
        WebSocket conn = push == null ? null : push.conns.get(driverId);
        if (conn != null) conn.close(1001, "going away");
    }

    public boolean isConnected(String driverId) { return push != null && push.conns.containsKey(driverId); }

    /** Names of the files uploaded since the last reset (read them with fileBytes), oldest first. */
    public List<String> uploads() { return backend.uploadNames(); }

    public byte[] fileBytes(String name) { return files.get(name); }

    // ---- files and push --------------------------------------------------------------------

    String storeFile(String name, byte[] data) {
        files.put(name, data);
        return BASE + "/files/" + name;
    }

    /** The stored name behind a URL of this server's /files/, or null. */
    static String fileName(String url) {
        int i = url == null ? -1 : url.indexOf("/files/");
        return i < 0 ? null : url.substring(i + 7);
    }

    boolean online(String driverId) { return isConnected(driverId); }

    /** Sends {code, msg, data, expirationtime} to a driver's socket when one is open. */
    boolean push(String driverId, String code, String msg, String data, String expiration) {
        WebSocket c = push == null ? null : push.conns.get(driverId);
        if (c == null || !c.isOpen()) return false;
        JsonObject m = new JsonObject();
        m.addProperty("code", code);
        m.addProperty("msg", msg);
        m.addProperty("data", data);
        m.addProperty("expirationtime", expiration);
        c.send(m.toString());
        if (log) System.out.println("[push] " + driverId + " <- " + code + " " + msg);
        return true;
    }

    private final class Push extends WebSocketServer {
        final Map<String, WebSocket> conns = new ConcurrentHashMap<>();
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Push() {
            super(new InetSocketAddress("127.0.0.1", WS_PORT));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String path = handshake.getResourceDescriptor().split("\\?")[0];
            String prefix = "/ws/WebSocket/";
            if (!path.startsWith(prefix) || path.length() == prefix.length()) {
                conn.close(1008, "unknown path " + path);
                return;
            }
            String id = path.substring(prefix.length());
            conn.setAttachment(id);
            conns.put(id, conn);
            if (log) System.out.println("[push] " + id + " connected");
            backend.socketOpened(id);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            String id = conn.getAttachment();
            if (id != null) conns.remove(id, conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            if (log) System.out.println("[push] " + conn.getAttachment() + " -> " + message);
            backend.socketMessage(conn.<String>getAttachment(), message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
            if (log) System.out.println("[push] error " + ex);
        }

        @Override
        public void onStart() { started.countDown(); }
    }

    // ---- HTTP ------------------------------------------------------------------------------

    /** One request: query, form, JSON and multipart fields merged into params. */
    static final class Req {
        String method;
        String path;
        String token = "";
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        JsonElement json;
        JsonObject driver;

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            Req r = parse(ex);
            String asked = r.path;
            Object res;
            if (r.path.startsWith("/files/")) {
                byte[] f = files.get(r.path.substring(7));
                res = f;
                type = r.path.endsWith(".png") ? "image/png" : r.path.endsWith(".apk") ? "application/vnd.android.package-archive" : r.path.endsWith(".html") ? "text/html;charset=utf-8" : "image/jpeg";
            } else if (r.path.startsWith("/ai/") || r.path.startsWith("/wx/") || r.path.startsWith("/share/")) {
                res = outside.handle(r);
            } else if (r.path.equals("/pay/scan")) {
                res = ("<html><body><h3>" + backend.scanPage(r.p("order")) + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html;charset=utf-8";
            } else {
                res = backend.dispatch(r);
                int cut = r.path.indexOf('/', 1);
                if (res == null && cut > 0) {
                    r.path = r.path.substring(cut); // a base URL with a path segment before the app's path
                    res = backend.dispatch(r);
                }
            }
            if (res == null) {
                status = 404;
                out = Backend.fail(404, "接口不存在: " + asked).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                out = res instanceof byte[] ? (byte[]) res : res.toString().getBytes(StandardCharsets.UTF_8);
            }
            if (log) System.out.println("[http] " + r.method + " " + ex.getRequestURI() + " -> "
                    + (res instanceof byte[] ? out.length + " bytes" : new String(out, StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = Backend.fail(500, "服务器错误: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        r.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        form(ex.getRequestURI().getRawQuery(), r.params);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        r.token = auth == null ? "" : auth.replaceFirst("^Bearer\\s+", "").trim();
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            multipart(body, ct, r);
            return r;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            r.json = new JsonParser().parse(text);
            if (r.json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) r.params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            form(text, r.params);
        }
        return r;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void form(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

    private static void multipart(byte[] b, String ct, Req r) {
        Matcher m = BOUNDARY.matcher(ct);
        if (!m.find()) return;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the CRLF after the boundary
            int next = indexOf(b, delim, start);
            int headEnd = indexOf(b, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (name != null && fileName != null) {
                r.files.put(name, data);
                r.fileNames.put(name, fileName);
            } else if (name != null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
