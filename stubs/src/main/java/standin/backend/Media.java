package standin.backend;

import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.backend.Backend.Req;

import static standin.backend.Backend.GSON;
import static standin.backend.Backend.list;
import static standin.backend.Backend.m;

/**
 * Part of the backend stand-in (see Backend): the AI task server, the effect services and the messages
 * of the task websocket. The work is plain: generated images are PNGs of the asked size and count in
 * colours taken from the prompt; effects hand the given image back (amplify at twice its size); audio is
 * a second of silence.
 */
public final class Media {
    /** The client's shape codes 0-10 (AIPaintingActivity), as width:height. */
    static final String[] RATIOS = {"2:3", "1:1", "3:2", "1:2", "2:1", "3:4", "4:3", "9:16", "16:9", "9:20", "1:2.2"};
    /** Effects that hand the input image back, with the reply field each caller reads. */
    static final Map<String, String> PASS_THROUGH = Map.ofEntries(
            Map.entry("inpaint", "img"), Map.entry("extractline", "img"), Map.entry("newCartoon", "img"), Map.entry("lap", "img"),
            Map.entry("sceneryCartoon", "img"), Map.entry("paint", "img"), Map.entry("thinFace", "img"), Map.entry("restore", "img"),
            Map.entry("FaceCartoon", "content"), Map.entry("imageAnime", "content"), Map.entry("AddMetaData", "content"),
            Map.entry("motion", "video"), Map.entry("video", "video"), Map.entry("style", "image"),
            Map.entry("changeAge", "ResultImage"), Map.entry("changeGender", "ResultImage"), Map.entry("sketch", "ResultImage"));

    final Store store;

    /** A submitted AI task; the websocket reports it and its result. */
    public static final class Task {
        public String id, kind, day, prompt = "", lyrics = "", image = "";
        /** The face photo a painting asks to have swapped in (Text_to_image "faceswap"), as sent. */
        public String face = "";
        public int userId, count = 1, w = 512, h = 512, seed, step;
    }

    Media(Store store) {
        this.store = store;
    }

    /** The AI server: submissions reply with task ids in the shape each caller reads. */
    Object ai(Req r) {
        Task t;
        switch (r.seg(0)) {
            case "Text_to_image":
                t = task(r, "image", r.s("description"));
                t.count = Math.max(1, r.i("batch_size"));
                t.face = r.s("faceswap");
                t.seed = r.b.has("seed") ? r.i("seed") : store.random.nextInt(1 << 30);
                String[] ratio = RATIOS[Math.floorMod(r.i("shape"), RATIOS.length)].split(":");
                double a = Double.parseDouble(ratio[0]), b = Double.parseDouble(ratio[1]);
                t.w = (int) Math.round(a >= b ? 512 : 512 * a / b);
                t.h = (int) Math.round(a >= b ? 512 * b / a : 512);
                Store.Painting same = store.paintings.get(r.i("paintSameId"));
                if (same != null) same.paintSame++;
                return m("status", true, "content", list(t.id));
            case "AnyText":
                t = task(r, "image", r.s("prompt"));
                t.count = Math.max(1, r.i("image_count"));
                BufferedImage pos = decode(r.s("draw_pos"));
                if (pos != null) {
                    t.w = pos.getWidth();
                    t.h = pos.getHeight();
                }
                return m("status", true, "content", list(t.id));
            case "FaceSwap":
                t = task(r, "image", "");
                t.image = r.s("target").isEmpty() ? r.s("source") : r.s("target");
                return m("status", true, "content", t.id);
            case "Restore":
                t = task(r, "restore", "");
                t.image = r.s("data");
                return m("status", true, "content", t.id);
            case "Video":
                t = task(r, "video", r.s("prompt"));
                t.image = r.s("start_img");
                return m("status", true, "content", t.id);
            case "Audio":
                t = task(r, "audio", r.s("song_name").isEmpty() ? r.s("audio_prompt") : r.s("song_name"));
                t.lyrics = r.s("lyrics");
                return m("status", true, "content", t.id);
            case "AnalyseImg":
                BufferedImage img = decode(r.s("img"));
                if (img == null) return m("status", false, "message", "图片无法识别");
                long rgb[] = new long[3], n = 0;
                for (int y = 0; y < img.getHeight(); y += 8)
                    for (int x = 0; x < img.getWidth(); x += 8, n++)
                        for (int c = 0; c < 3; c++) rgb[c] += img.getRGB(x, y) >> (16 - 8 * c) & 0xff;
                return m("status", true, "message", "", "content", String.format("一张 %d×%d 的图片，主色调 #%02X%02X%02X",
                        img.getWidth(), img.getHeight(), rgb[0] / n, rgb[1] / n, rgb[2] / n));
            case "WebmToMp4":
                return m("status", true, "mp4", r.s("webm"));
            default:
                return null;
        }
    }

    /** A new task for the request's user; a non-VIP user's free use is taken, as the client does on its side. */
    private Task task(Req r, String kind, String prompt) {
        Task t = new Task();
        t.id = "task" + store.id();
        t.kind = kind;
        t.prompt = prompt;
        t.userId = r.i("user_id");
        t.day = store.today().toString();
        store.tasks.put(t.id, t);
        Store.User u = store.users.get(t.userId);
        if (u != null && !u.vip && u.freeCount > 0) u.freeCount--;
        return t;
    }

    /** The effect services (UrlConfig names, and /api/third/...). */
    Object effect(Req r) {
        String key = r.seg(0);
        String in = Arrays.asList(r.s("data"), r.s("img"), r.s("image"), r.s("file")).stream().filter(s -> !s.isEmpty()).findFirst().orElse("");
        switch (key) {
            case "decete":
                return "1";
            case "amplify":
                BufferedImage small = decode(in);
                if (small == null) return m("status", false, "message", "图片无法识别");
                BufferedImage big = new BufferedImage(small.getWidth() * 2, small.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
                big.createGraphics().drawImage(small, 0, 0, big.getWidth(), big.getHeight(), null);
                return m("status", true, "content", b64(encode(big)));
            case "age":
                Task t = task(r, "age", "");
                t.image = in;
                return m("status", true, "content", t.id);
            case "ageResult":
                Task age = store.tasks.get(r.s("id"));
                if (age == null) return m("status", false, "message", "任务不存在");
                return m("status", true, "content", "SUCCESS", "message", GSON.toJson(m("img_list", m("0", age.image, "1", age.image, "2", age.image))));
            case "idphoto":
                return m("status", true, "hd_img", b64(idPhoto(decode(in), r.i("width"), r.i("height"), r.s("color"))));
            case "bodySeg":
                // posted as a form (image, type), read like a query
                return bodySeg(new Req(r.p, new String(r.raw, StandardCharsets.UTF_8), new byte[0]));
            case "appearance":
                int h = in.hashCode();
                return m("resultCode", "0", "gender", (h & 1) == 0 ? "male" : "female", "age", String.valueOf(18 + (h >>> 1) % 40),
                        "beauty", String.valueOf(60 + (h >>> 8) % 40), "expressions", "smile", "glasses", "none");
            case "comments":
                return store.comments();
            default:
                String field = PASS_THROUGH.get(key);
                return field == null ? null : m("status", true, "resultCode", "0", "error_code", 0, field, in);
        }
    }

    /** The websocket's answer to {id}: STARTED, then PROGRESS, then PACKING and SUCCESS with the result. */
    List<String> next(String message) {
        String id = "";
        try {
            id = JsonParser.parseString(message).getAsJsonObject().get("id").getAsString();
        } catch (RuntimeException ignored) {
        }
        Task t = store.tasks.get(id);
        if (t == null) return List.of(GSON.toJson(m("content", "FAILED", "message", "任务不存在")));
        t.step++;
        if (t.step == 1) return List.of(GSON.toJson(m("content", "STARTED", "message", "")));
        if (t.step == 2) return List.of(GSON.toJson(m("content", "PROGRESS", "message", "50%")));
        return List.of(GSON.toJson(m("content", "PACKING", "message", "")), GSON.toJson(result(t)));
    }

    private Map<String, Object> result(Task t) {
        Map<String, Object> out = m("content", "SUCCESS", "message", "");
        List<String> images = new ArrayList<>(), seeds = new ArrayList<>();
        for (int i = 0; i < t.count; i++) {
            images.add(!t.image.isEmpty() ? t.image : b64(png(t.w, t.h, colour(t.prompt, i))));
            seeds.add(String.valueOf(t.seed + i));
        }
        out.put("image_list", images);
        out.put("seed_list", seeds);
        if (t.kind.equals("restore")) out.put("message", t.image);
        if (t.kind.equals("video")) out.put("output_video", images.get(0));
        if (t.kind.equals("audio")) out.put("output", GSON.toJson(list(m("audio", b64(silence()), "image", images.get(0),
                "subtitle", t.prompt, "lyrics", t.lyrics))));
        return out;
    }

    // ---- plain images and sound ----

    static Color colour(String prompt, int i) {
        return Color.getHSBColor(((prompt.hashCode() + 47 * i) & 0xff) / 255f, 0.5f, 0.85f);
    }

    static byte[] png(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, c.getRGB());
        img.setRGB(0, 0, w, h, px, 0, w);
        return encode(img);
    }

    /** The photo scaled to fit a width×height canvas of the asked colour. */
    static byte[] idPhoto(BufferedImage src, int w, int h, String colour) {
        w = w > 0 ? w : 295;
        h = h > 0 ? h : 413;
        Color bg;
        try {
            bg = Color.decode(colour);
        } catch (RuntimeException e) {
            bg = Color.WHITE;
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        double s = src == null ? 0 : Math.min((double) w / src.getWidth(), (double) h / src.getHeight());
        int dw = (int) (s * (src == null ? 0 : src.getWidth())), dh = (int) (s * (src == null ? 0 : src.getHeight()));
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int sx = x - (w - dw) / 2, sy = y - h + dh;
                out.setRGB(x, y, sx >= 0 && sx < dw && sy >= 0 && sy < dh ? src.getRGB((int) (sx / s), (int) (sy / s)) : bg.getRGB());
            }
        return encode(out);
    }

    /**
     * Baidu's body_seg, plainly: the person is every pixel unlike the photo's top-left corner (the background);
     * person_info is their bounding box, foreground the photo with the rest transparent, scoremap the mask in grey.
     */
    Map<String, Object> bodySeg(Req r) {
        BufferedImage img = decode(r.s("image"));
        if (img == null) return m("error_code", 216201, "error_msg", "image format error");
        int w = img.getWidth(), h = img.getHeight(), bg = img.getRGB(0, 0), left = w, top = h, right = -1, bottom = -1;
        BufferedImage fg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), score = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int p = img.getRGB(x, y), d = 0;
                for (int c = 0; c < 24; c += 8) d += Math.abs((p >> c & 0xff) - (bg >> c & 0xff));
                if (d < 48) continue;
                fg.setRGB(x, y, p | 0xff000000);
                score.setRGB(x, y, -1);
                left = Math.min(left, x);
                top = Math.min(top, y);
                right = Math.max(right, x);
                bottom = Math.max(bottom, y);
            }
        Map<String, Object> out = m("log_id", store.id(), "person_num", right < 0 ? 0 : 1, "person_info", right < 0 ? list()
                : list(m("left", left, "top", top, "width", right - left + 1, "height", bottom - top + 1, "score", 1)));
        if (r.s("type").contains("foreground")) out.put("foreground", b64(encode(fg)));
        if (r.s("type").contains("scoremap")) out.put("scoremap", b64(encode(score)));
        return out;
    }

    /** One second of 8 kHz 8-bit mono silence as a WAV file. */
    static byte[] silence() {
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return b.array();
    }

    static byte[] encode(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static BufferedImage decode(String b64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64)));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
