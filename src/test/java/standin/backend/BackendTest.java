package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** Drives the backend stand-in over HTTP and its websocket the way the app's client code does. */
public class BackendTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private String call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.apiBaseUrl() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private JsonObject json(String path, String body) throws Exception {
        return JsonParser.parseString(call(path, body)).getAsJsonObject();
    }

    private int guest(String device) throws Exception {
        return json("users/createAndUpd", "{\"registerUuid\":\"" + device + "\",\"application\":\"MEITU\"}").get("id").getAsInt();
    }

    private int diamonds(int id) throws Exception {
        return json("users/loginUser", "{\"id\":\"" + id + "\"}").get("diamonds").getAsInt();
    }

    @Test
    public void guestIsRegisteredOncePerDeviceAndLogsIn() throws Exception {
        JsonObject created = json("users/createAndUpd", "{\"registerUuid\":\"dev-1\"}");
        assertEquals(Store.GUEST_POINTS, created.get("diamonds").getAsInt());
        assertFalse(created.get("vip").getAsBoolean());
        int id = created.get("id").getAsInt();
        assertEquals(id, guest("dev-1"));
        assertNotEquals(id, guest("dev-2"));
        assertEquals(Store.GUEST_POINTS, diamonds(id));
        JsonObject unknown = json("users/loginUser", "{\"id\":\"999\"}");
        assertFalse(unknown.has("id"));
        assertEquals("-1", unknown.get("resultCode").getAsString());
    }

    @Test
    public void pointsAreSpentRecordedAndRefusedWhenShort() throws Exception {
        int id = guest("dev-1");
        assertEquals(String.valueOf(Store.GUEST_POINTS - 3),
                call("diamond-records/updateDiamonds", "{\"userId\":" + id + ",\"diamondsCost\":3,\"source\":\"AI绘画\"}"));
        JsonObject refused = json("diamond-records/updateDiamonds", "{\"userId\":" + id + ",\"diamondsCost\":99,\"source\":\"AI视频\"}");
        assertEquals("-1", refused.get("resultCode").getAsString());
        assertEquals(Store.GUEST_POINTS - 3, diamonds(id));
        JsonArray records = JsonParser.parseString(call("diamond-records/getRecord/" + id, null)).getAsJsonArray();
        assertEquals(2, records.size());
        assertEquals("AI绘画", records.get(0).getAsJsonObject().get("source").getAsString());
        assertEquals("-3", records.get(0).getAsJsonObject().get("count").getAsString());
    }

    @Test
    public void releasedPaintingIsFoundAndLikesAndCollectsCountOncePerUser() throws Exception {
        int author = guest("dev-1"), fan = guest("dev-2");
        String png = Base64.getEncoder().encodeToString(Media.png(8, 8, java.awt.Color.RED));
        int painting = json("latest-paintings/release", "{\"userId\":" + author + ",\"title\":\"猫\",\"imageData\":\"" + png
                + "\",\"ratio\":\"1:1\",\"paintingTagId\":2,\"promptPublicScope\":\"所有人可见\"}").getAsJsonObject("obj").get("id").getAsInt();
        assertEquals(1, json("latest-paintings/search/猫/1?userId=" + fan, null).getAsJsonArray("obj").size());
        String like = "{\"userId\":" + fan + ",\"paintingId\":\"" + painting + "\",\"type\":\"like\",\"count\":";
        call("latest-paintings/updateCount", like + "1}");
        assertEquals(1, json("latest-paintings/updateCount", like + "1}").getAsJsonObject("obj").get("likeCount").getAsInt());
        call("latest-paintings/updateCount", "{\"userId\":" + fan + ",\"paintingId\":" + painting + ",\"type\":\"collect\",\"count\":1}");

        JsonObject seen = JsonParser.parseString(call("latest-paintings/getById/" + painting + "?userId=" + fan, null)).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("1", seen.get("liked").getAsString());
        assertEquals("1", seen.get("collected").getAsString());
        assertEquals(1, json("latest-paintings/getCollectByUser/" + fan + "?page=1", null).getAsJsonArray("obj").size());
        assertEquals(1, json("users/loginUser", "{\"id\":" + author + "}").get("likedCount").getAsInt());

        assertEquals(0, json("latest-paintings/updateCount", like + "-1}").getAsJsonObject("obj").get("likeCount").getAsInt());
        assertEquals(0, json("latest-paintings/getLikeByUser/" + fan + "?page=1", null).getAsJsonArray("obj").size());
    }

    @Test
    public void followsMakeFansAndMutualFollows() throws Exception {
        int a = guest("dev-1"), b = guest("dev-2");
        String aFollowsB = "{\"followFromUserId\":" + a + ",\"followedUserId\":" + b + "}";
        call("user-follows/createFollow", aFollowsB);
        JsonObject fan = json("user-follows/getFans/" + b, null).getAsJsonArray("obj").get(0).getAsJsonObject();
        assertEquals(a, fan.get("id").getAsInt());
        assertEquals(0, fan.get("followType").getAsInt());
        call("user-follows/createFollow", "{\"followFromUserId\":" + b + ",\"followedUserId\":" + a + "}");
        assertEquals(1, json("user-follows/getFans/" + b, null).getAsJsonArray("obj").get(0).getAsJsonObject().get("followType").getAsInt());
        assertEquals(1, json("users/loginUser", "{\"id\":" + b + "}").get("fansCount").getAsInt());

        assertEquals("-1", json("user-follows/createFollow", "{\"followFromUserId\":" + a + ",\"followedUserId\":" + a + "}").get("resultCode").getAsString());
        call("user-follows/deleteFollow", aFollowsB);
        assertEquals(0, json("user-follows/getFans/" + b, null).getAsJsonArray("obj").size());
    }

    @Test
    public void signInOnceADayGivesDrawsThatTheRaffleSpends() throws Exception {
        int id = guest("dev-1");
        assertEquals("-1", json("lottery-records/raffle/" + id, null).get("resultCode").getAsString());

        JsonObject signed = json("welfare-centers/signIn", "{\"userId\":\"" + id + "\"}").getAsJsonObject("obj");
        int points = Store.GUEST_POINTS + Store.SIGN_REWARDS[0][1];
        assertEquals(points, signed.get("diamonds").getAsInt());
        assertEquals(1, signed.get("raffleCount").getAsInt());
        assertEquals("-1", json("welfare-centers/signIn", "{\"userId\":\"" + id + "\"}").get("resultCode").getAsString());

        JsonObject prize = json("lottery-records/raffle/" + id, null).getAsJsonObject("obj");
        JsonObject user = json("users/loginUser", "{\"id\":" + id + "}");
        assertEquals(0, user.get("raffleCount").getAsInt());
        assertEquals(points + prize.get("prizeValue").getAsInt(), user.get("diamonds").getAsInt());
        assertEquals(1, json("lottery-records/getRecord/" + id, null).getAsJsonArray("obj").size());
        assertEquals("-1", json("lottery-records/raffle/" + id, null).get("resultCode").getAsString());

        backend.store.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(1));
        assertEquals("0", json("welfare-centers/signIn", "{\"userId\":\"" + id + "\"}").get("code").getAsString());
        assertEquals(2, json("welfare-centers/getAll/" + id, null).getAsJsonObject("obj").getAsJsonObject("sign").get("signDays").getAsInt());
    }

    @Test
    public void aiTaskReportsProgressAndImagesOverTheSocket() throws Exception {
        JsonObject config = JsonParser.parseString(JsonParser.parseString(call("sys-params/clientsByApplication?application=MEITU", null))
                .getAsJsonArray().get(0).getAsJsonObject().get("paramValue").getAsString()).getAsJsonObject();
        assertEquals(backend.textUrl(), config.get("TEXT_URL").getAsString());

        HttpURLConnection c = (HttpURLConnection) new URL("http://" + config.get("TEXT_URL").getAsString() + "/Text_to_image/").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{\"description\":\"一只猫\",\"batch_size\":2,\"shape\":8,\"user_id\":1}".getBytes(StandardCharsets.UTF_8));
        String task = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonArray("content").get(0).getAsString();

        BlockingQueue<String> got = new ArrayBlockingQueue<>(10);
        WebSocketClient ws = new WebSocketClient(URI.create("ws://" + config.get("TEXT_URL").getAsString() + "/TaskInfo/1/sig/")) {
            public void onOpen(ServerHandshake h) { send("{\"id\":\"" + task + "\"}"); }
            public void onMessage(String m) {
                got.add(m);
                if (!m.contains("PACKING") && !m.contains("SUCCESS")) send("{\"id\":\"" + task + "\"}");
            }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception e) { }
        };
        ws.connectBlocking();
        String states = "";
        JsonObject done = null;
        while (done == null) {
            JsonObject m = JsonParser.parseString(got.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
            states += m.get("content").getAsString() + " ";
            if (m.get("content").getAsString().equals("SUCCESS")) done = m;
        }
        ws.close();
        assertEquals("STARTED PROGRESS PACKING SUCCESS ", states);
        JsonArray images = done.getAsJsonArray("image_list");
        assertEquals(2, images.size());
        for (JsonElement image : images) {
            java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image.getAsString())));
            assertEquals(512, img.getWidth());
            assertEquals(288, img.getHeight());
        }
        assertEquals(2, done.getAsJsonArray("seed_list").size());
    }
}
