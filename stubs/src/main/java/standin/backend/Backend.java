package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own servers, which can't be had here: the REST API (MeituApi.apiBaseUrl and
 * UrlConfig "sign"/"invite"), the AI task server (MeituApi.analyseServerUrl: Text_to_image/, FaceSwap/,
 * AnyText/, Video/, Audio/, Restore/, AnalyseImg/, WebmToMp4/), the effect services behind the other
 * UrlConfig names (the person segmentation "bodySeg" among them), the OSS bucket the app uploads to
 * (UrlConfig "ossEndpoint", path style), the task websocket (ws://TEXT_URL/TaskInfo/{ts}/{sig}/) and the
 * chat stream (ChatBotStream/). One port on 127.0.0.1 serves them all, because TEXT_URL names the AI server and the
 * websocket alike: a small front hands websocket upgrades to a Java-WebSocket server and everything else
 * to a com.sun.net.httpserver server. The bookkeeping lives in memory (Store); AI and effect results are
 * computed plainly from the request (Media). Nothing here pays an order or makes a user VIP.
 * The remote-config rows (sys-params TUQU_IP and PHOTO_URL) carry this server's own addresses, and
 * start() sets the system property backend.apiBaseUrl for the app's first request.
 */
public final class Backend {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The system property start() sets to apiBaseUrl(), for MeituApi.apiBaseUrl's first request. */
    public static final String API_PROPERTY = "backend.apiBaseUrl";

    public final Store store = new Store();
    private final Media media = new Media(store);
    private final Api api = new Api(store, media);
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-standin");
        t.setDaemon(true);
        return t;
    });
    private HttpServer http;
    private TaskSocket socket;
    private ServerSocket front;

    /** Starts the servers on free ports and returns once they listen. */
    public static Backend start() throws Exception {
        Backend b = new Backend();
        InetAddress lo = InetAddress.getLoopbackAddress();
        b.http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        b.http.createContext("/", b::serve);
        b.http.setExecutor(b.pool);
        b.http.start();
        b.socket = new TaskSocket(new InetSocketAddress(lo, 0), b.media);
        b.socket.start();
        b.socket.started.await();
        b.front = new ServerSocket(0, 50, lo);
        b.store.base = "http://127.0.0.1:" + b.front.getLocalPort() + "/";
        b.store.sysParams.put("TUQU_IP", GSON.toJson(m("IF_PRE", b.apiBaseUrl(), "TEXT_URL", b.textUrl(), "MESSAGE_URL", b.textUrl())));
        b.store.sysParams.put("PHOTO_URL", GSON.toJson(b.photoUrls()));
        // read unguarded by ConfigLoader before it reaches TUQU_IP: the prompt similarity above which a
        // "draw the same" counts as the same prompt
        b.store.sysParams.put("PAINTING_DESCRIPTION_SAME", "0.8");
        // read unguarded by HomeActivity once sell packages are loaded: the daily purchase-page pop-up, off
        b.store.sysParams.put("dailyFirstimePopPurchase", "0");
        // WelfareActivity shows the self-media promotion entry when this is "1": on
        b.store.sysParams.put("display_promotion_view", "1");
        // the customer-service line that the contact pop-up shows and dials
        b.store.sysParams.put("TUQU_TEL_PHONE", "400-800-1234");
        // read unguarded by ConfigLoader before it reaches TUQU_TEL_PHONE and in its tail, each with the value the app
        // runs with after LauncherActivity's config: the channels without the renewal pop-up (none), the image-to-image
        // strength, the beautify/nicety switches, the non-member delay (s) and the painting/video/music task timeouts
        b.store.sysParams.put("tuqu_displayRenewPop2", "");
        b.store.sysParams.put("TEXT_TO_PICTURE_STRENGTH_MEITU", "0.5");
        for (String k : new String[]{"PAINTINGS_BEAUTIFY_CHECK", "PAINTINGS_BEAUTIFY_EXCLUSIVE", "PAINTINGS_NICETY_EXCLUSIVE", "PAINTINGS_NICETY_CHECK"})
            b.store.sysParams.put(k, "1");
        b.store.sysParams.put("NONMEMBER_DELAY_TIME", "0");
        for (String k : new String[]{"DRAW_VALID_TIME", "VIDEO_VALID_TIME", "MUSIC_VALID_TIME"})
            b.store.sysParams.put(k, "600");
        // MotionActivity's effects, each with a sample clip held here
        b.store.files.put("motion1.mp4", Media.video(Media.image(64, 64, Color.ORANGE)));
        b.store.sysParams.put("PHOTO_MOTION_TYPE_VIDEO", GSON.toJson(list(m("type", 1, "videoUrl", b.store.base + "files/motion1.mp4",
                "title", m("zh_CN", "缓缓推近", "zh_Hant", "緩緩推近", "en", "Zoom in")))));
        // the cut-out screen's recommended and texture backgrounds and the picture editor's stickers, by count; this
        // server holds their pictures under background/ (recommend/N.jpg, texture/N.jpg, sticker/sticker_N.png)
        b.store.sysParams.put("BG_MATTING", GSON.toJson(m("recommend", 3, "texture", 3, "sticker", 3)));
        b.pool.execute(b::accept);
        System.setProperty(API_PROPERTY, b.apiBaseUrl());
        return b;
    }

    public void stop() {
        try {
            front.close();
            socket.stop(500);
        } catch (Exception ignored) {
        }
        http.stop(0);
        pool.shutdownNow();
    }

    /** What MeituApi.apiBaseUrl (IF_PRE) and UrlConfig "sign"/"invite" point at. */
    public String apiBaseUrl() {
        return store.base + "api/";
    }

    /** The effect-service addresses by UrlConfig name, as the PHOTO_URL sys-param carries them. */
    public Map<String, String> photoUrls() {
        Map<String, String> urls = new LinkedHashMap<>();
        for (String k : new String[]{"sceneryCartoon", "lap", "decete", "newCartoon", "restore", "motion", "video", "paint", "thinFace",
                "inpaint", "AddMetaData", "age", "ageResult", "FaceCartoon", "imageAnime", "comments", "extractline", "idphoto", "amplify"})
            urls.put(k, store.base + "ms/" + k);
        urls.put("bodySeg", store.base + "ms/bodySeg");
        // the OSS SDK addresses an IP endpoint path style (/bucket/key); the app's bucket is served back at the same path
        urls.put("ossEndpoint", store.base);
        urls.put("ossUrl", store.base + "socialgram/");
        urls.put("sign", apiBaseUrl());
        urls.put("invite", apiBaseUrl());
        return urls;
    }

    /** What MeituApi.analyseServerUrl points at. */
    public String aiBaseUrl() {
        return store.base;
    }

    /** TEXT_URL: host:port of the AI server and the task websocket. */
    public String textUrl() {
        return store.base.substring("http://".length(), store.base.length() - 1);
    }

    // ---- front: one port, websocket upgrades to the socket server, the rest to the HTTP server ----

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket in = front.accept();
                pool.execute(() -> relay(in));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket in) {
        try (Socket client = in) {
            InputStream from = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c, last = 0;
            while ((c = from.read()) != -1) {
                head.write(c);
                if ((last = last << 8 | c) == 0x0d0a0d0a) break;
            }
            boolean upgrade = head.toString(StandardCharsets.ISO_8859_1).toLowerCase().contains("upgrade: websocket");
            // The client writes a path's non-ASCII characters as raw UTF-8, which the HTTP server refuses: escape them.
            ByteArrayOutputStream fixed = new ByteArrayOutputStream();
            boolean requestLine = true;
            for (byte x : head.toByteArray()) {
                requestLine &= x != '\n';
                if (requestLine && x < 0) fixed.writeBytes(String.format("%%%02X", x & 0xff).getBytes(StandardCharsets.US_ASCII));
                else fixed.write(x);
            }
            int port = upgrade ? socket.getPort() : http.getAddress().getPort();
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), port)) {
                server.getOutputStream().write(fixed.toByteArray());
                pool.execute(() -> pump(server, client));
                pump(client, server);
            }
        } catch (IOException ignored) {
        }
    }

    private static void pump(Socket a, Socket b) {
        try {
            a.getInputStream().transferTo(b.getOutputStream());
            b.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        List<String> segs = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) if (!s.isEmpty()) segs.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
        Req r = new Req(segs, ex.getRequestURI().getRawQuery(), ex.getRequestBody().readAllBytes());
        String first = segs.isEmpty() ? "" : segs.get(0);
        Object out;
        try {
            if (first.equals("ChatBotStream")) {
                chat(ex, r);
                return;
            }
            synchronized (store) {
                out = first.equals("api") ? api.handle(r.drop(1))
                        : first.equals("files") ? store.file(segs.size() > 1 ? segs.get(1) : "")
                        : ex.getRequestMethod().equals("PUT") ? store.putObject(String.join("/", segs), r.raw)
                        : store.files.containsKey(String.join("/", segs)) ? store.files.get(String.join("/", segs))
                        : first.equals("background") ? store.file(String.join("/", segs))
                        : first.equals("ms") ? media.effect(r.drop(1))
                        : media.ai(r);
            }
        } catch (RuntimeException e) {
            out = Store.fail(e instanceof IllegalArgumentException ? e.getMessage() : String.valueOf(e));
        }
        byte[] bytes = out == null ? new byte[0] : out instanceof byte[] ? (byte[]) out
                : (out instanceof String ? (String) out : GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Connection", "close"); // one request per connection, so the front sees each request line
        ex.sendResponseHeaders(out == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** ChatBotStream/: the reply streamed as lines of {status, content}; the reply is the prompt, worded plainly. */
    private void chat(HttpExchange ex, Req r) throws IOException {
        String text = "【" + r.s("character") + "】" + r.s("prompt");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream os = ex.getResponseBody()) {
            for (int i = 0; i < text.length(); i += 8) {
                JsonObject line = new JsonObject();
                line.addProperty("status", true);
                line.addProperty("content", text.substring(i, Math.min(text.length(), i + 8)));
                os.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        }
    }

    /** A request as the handlers see it: path segments, query and JSON body. */
    static final class Req {
        final List<String> p;
        final Map<String, String> q = new HashMap<>();
        final JsonObject b;
        final byte[] raw;

        Req(List<String> p, String query, byte[] raw) {
            this.p = p;
            this.raw = raw;
            if (query != null) for (String kv : query.split("&")) {
                String[] a = kv.split("=", 2);
                q.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
            }
            JsonObject body = new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                if (e.isJsonObject()) body = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
            }
            b = body;
        }

        private Req(Req r, int n) {
            p = r.p.subList(Math.min(n, r.p.size()), r.p.size());
            q.putAll(r.q);
            b = r.b;
            raw = r.raw;
        }

        Req drop(int n) {
            return new Req(this, n);
        }

        String seg(int i) {
            return i < p.size() ? p.get(i) : "";
        }

        /** A body field, else a query field, as text ("" when absent). */
        String s(String k) {
            JsonElement e = b.get(k);
            if (e == null || e.isJsonNull()) return q.getOrDefault(k, "");
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int i(String k) {
            return num(s(k));
        }

        static int num(String s) {
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    /** Builds a JSON object from key/value pairs, leaving out null values. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** The task websocket: each {id} the client sends gets the task's next state. */
    static final class TaskSocket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        final Media media;

        TaskSocket(InetSocketAddress address, Media media) {
            super(address);
            this.media = media;
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            List<String> replies;
            conn.setAttachment(Media.taskId(message));
            synchronized (media.store) {
                replies = media.next(message);
            }
            for (String reply : replies) conn.send(reply);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        /** A client gone leaves the task it followed: that task no longer holds up the queue. */
        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (media.store) {
                media.making.remove(conn.<String>getAttachment());
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }
}
