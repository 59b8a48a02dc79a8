package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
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
 * colours taken from the prompt (a QR-code painting is the code of the link it was given); effects hand
 * the given image back (amplify at twice its size, inpaint with the masked part filled); faces are counted as bodySeg finds
 * the person; videos are short MP4 clips of the picture; songs are silence as long as their lyrics.
 */
public final class Media {
    /** The client's shape codes 0-10 (AIPaintingActivity), as width:height. */
    static final String[] RATIOS = {"2:3", "1:1", "3:2", "1:2", "2:1", "3:4", "4:3", "9:16", "16:9", "9:20", "1:2.2"};
    /** Effects that hand the input image back, with the reply field each caller reads. */
    static final Map<String, String> PASS_THROUGH = Map.ofEntries(
            Map.entry("extractline", "img"), Map.entry("newCartoon", "img"), Map.entry("lap", "img"),
            Map.entry("sceneryCartoon", "img"), Map.entry("paint", "img"), Map.entry("thinFace", "img"), Map.entry("restore", "img"),
            Map.entry("FaceCartoon", "content"), Map.entry("imageAnime", "content"), Map.entry("AddMetaData", "content"),
            Map.entry("video", "video"), Map.entry("style", "image"),
            Map.entry("changeAge", "ResultImage"), Map.entry("changeGender", "ResultImage"), Map.entry("sketch", "ResultImage"));

    final Store store;
    /** The tasks being made, with when their client last asked: a task asked about meanwhile waits behind them. */
    final Map<String, Long> making = new LinkedHashMap<>();

    /** A submitted AI task; the websocket reports it and its result. */
    public static final class Task {
        public String id, kind, day, prompt = "", lyrics = "", image = "", qr = "";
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
                // A painting is priced by its model, per image unless the model fixes the count; a tool's by the tool its source names.
                JsonElement model = r.b.get("model");
                Map<?, ?> priced = r.b.has("source") || model == null || !model.isJsonObject() ? null
                        : row(store.models(), "id", Req.num(String.valueOf(model.getAsJsonObject().get("id"))));
                int times = priced != null && (int) priced.get("generateCount") > 0 ? 1 : Math.max(1, r.i("batch_size"));
                t = priced == null ? toolTask(r, "image", r.s("description"), times)
                        : task(r, "image", r.s("description"), times * (int) priced.get("newCostPoints"), times * (int) priced.get("newNotVipCostPoints"), (String) priced.get("modelName"));
                t.count = Math.max(1, r.i("batch_size"));
                t.face = r.s("faceswap");
                try {
                    t.qr = r.b.getAsJsonObject("ControlNet").getAsJsonObject("extra_args").getAsJsonObject("qr_code").get("string").getAsString();
                } catch (RuntimeException noLink) {
                    // not a QR-code painting
                }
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
                // priced as AIVideoActivity reads the model's costPoints: by tier, then basic_/hr_ and the duration
                Map<?, ?> video = row(store.videoModels(), "modelName", r.s("video_type"));
                JsonObject prices = video == null ? new JsonObject() : JsonParser.parseString((String) video.get("costPoints")).getAsJsonObject();
                String key = (r.s("hd").equals("true") ? "hr_" : "basic_") + r.s("duration");
                t = task(r, "video", r.s("prompt"), price(prices, "tuqu_new_vip", key), price(prices, "tuqu_new_not_vip", key), video == null ? "" : (String) video.get("modelName"));
                t.image = r.s("start_img");
                return m("status", true, "content", t.id);
            case "Audio":
                t = toolTask(r, "audio", r.s("song_name").isEmpty() ? r.s("audio_prompt") : r.s("song_name"), 1);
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
                // the videos held here are MP4 already: the named one's bytes, as Base64
                String held = store.base + "files/";
                byte[] clip = r.s("webm").startsWith(held) ? store.files.get(r.s("webm").substring(held.length())) : null;
                return clip == null ? m("status", false, "message", "视频不存在") : m("status", true, "mp4", b64(clip));
            default:
                return null;
        }
    }

    private Task task(Req r, String kind, String prompt) {
        return task(r, kind, prompt, 0, 0, "");
    }

    /**
     * A new task for the request's user. A non-VIP user's free use is taken for a task with a price, as the client does on its side;
     * without one the user pays the price of their tier, and one short of points is refused (the failure shape
     * the client reads as resultCode -1 and reason).
     */
    private Task task(Req r, String kind, String prompt, int vipCost, int cost, String what) {
        Store.User u = store.users.get(r.i("user_id"));
        int due = u == null ? 0 : u.vip ? vipCost : cost;
        if (u != null && !u.vip && u.freeCount > 0 && due > 0) u.freeCount--;
        else if (due > 0 && !store.spend(u, due, what)) throw new IllegalArgumentException("积分不足");
        Task t = new Task();
        t.id = "task" + store.id();
        t.kind = kind;
        t.prompt = prompt;
        t.userId = r.i("user_id");
        t.day = store.today().toString();
        store.tasks.put(t.id, t);
        return t;
    }

    /**
     * A task of the tool the request's source names, priced per image as the tool's screen shows it; a source
     * naming no tool is a screen that spends its points itself after the task, so nothing is charged here.
     */
    private Task toolTask(Req r, String kind, String prompt, int count) {
        Map<?, ?> tool = row(store.tools(), "type", r.s("source"));
        return tool == null ? task(r, kind, prompt)
                : task(r, kind, prompt, count * (int) tool.get("CostPoints"), count * (int) tool.get("NotVipCostPoints"), (String) tool.get("name"));
    }

    /** The catalogue row whose field has the value, or null. */
    private static Map<?, ?> row(List<Object> rows, String field, Object value) {
        for (Object row : rows) if (((Map<?, ?>) row).get(field).equals(value)) return (Map<?, ?>) row;
        return null;
    }

    private static int price(JsonObject prices, String tier, String key) {
        return prices.has(tier) && prices.getAsJsonObject(tier).has(key) ? prices.getAsJsonObject(tier).get(key).getAsInt() : 0;
    }

    /** The effect services (UrlConfig names, and /api/third/...). */
    Object effect(Req r) {
        String key = r.seg(0);
        String in = Arrays.asList(r.s("data"), r.s("img"), r.s("image"), r.s("file")).stream().filter(s -> !s.isEmpty()).findFirst().orElse("");
        switch (key) {
            case "decete":
                BufferedImage photo = decode(in);
                return String.valueOf(photo == null ? 0 : faces(photo));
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
            case "inpaint":
                BufferedImage picture = decode(r.s("data")), mask = decode(r.s("mask"));
                if (picture == null || mask == null) return m("resultCode", "-1", "reason", "图片无法识别");
                return m("status", true, "resultCode", "0", "error_code", 0, "img", b64(inpaint(picture, mask)));
            case "idphoto":
                return m("status", true, "hd_img", b64(idPhoto(decode(in), r.i("width"), r.i("height"), r.s("color"))));
            case "bodySeg":
                // posted as a form (image, type), read like a query
                return bodySeg(new Req(r.p, new String(r.raw, StandardCharsets.UTF_8), new byte[0]));
            case "appearance":
                int h = in.hashCode();
                // in the codes RepairFacescoreActivity reads: gender 0 female / 1 male, expressions 1 smile, glasses 1 glasses / 2 sunglasses
                return m("resultCode", "0", "gender", String.valueOf(h & 1), "age", String.valueOf(18 + (h >>> 1) % 40),
                        "beauty", String.valueOf(60 + (h >>> 8) % 40), "expressions", String.valueOf(h >>> 16 & 1), "glasses", String.valueOf((h >>> 17) % 3));
            case "comments":
                return store.comments();
            case "motion":
                return m("status", true, "resultCode", "0", "error_code", 0, "video", b64(video(decode(in))));
            default:
                String field = PASS_THROUGH.get(key);
                return field == null ? null : m("status", true, "resultCode", "0", "error_code", 0, field, in);
        }
    }

    /**
     * The websocket's answer to {id}: STARTED, then PROGRESS, then PACKING and SUCCESS with the result. One
     * task is made at a time: a task not yet started is PENDING, with the number of tasks ahead, while others
     * are made; a task whose client has not asked for 5 s (gone or given up) is no longer made.
     */
    List<String> next(String message) {
        Task t = store.tasks.get(taskId(message));
        if (t == null) return List.of(GSON.toJson(m("content", "FAILED", "message", "任务不存在")));
        long now = System.currentTimeMillis();
        making.values().removeIf(asked -> now - asked > 5_000);
        if (t.step == 0 && !making.isEmpty()) return List.of(GSON.toJson(m("content", "PENDING", "message", making.size())));
        t.step++;
        making.put(t.id, now);
        if (t.step == 1) return List.of(GSON.toJson(m("content", "STARTED", "message", "")));
        if (t.step == 2) return List.of(GSON.toJson(m("content", "PROGRESS", "message", "50%")));
        making.remove(t.id);
        return List.of(GSON.toJson(m("content", "PACKING", "message", "")), GSON.toJson(result(t)));
    }

    static String taskId(String message) {
        try {
            return JsonParser.parseString(message).getAsJsonObject().get("id").getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    private Map<String, Object> result(Task t) {
        Map<String, Object> out = m("content", "SUCCESS", "message", "");
        List<String> images = new ArrayList<>(), seeds = new ArrayList<>();
        for (int i = 0; i < t.count; i++) {
            images.add(!t.qr.isEmpty() ? b64(qr(t.qr, t.w, t.h, colour(t.prompt, i))) : !t.image.isEmpty() ? t.image : b64(png(t.w, t.h, colour(t.prompt, i))));
            seeds.add(String.valueOf(t.seed + i));
        }
        out.put("image_list", images);
        out.put("seed_list", seeds);
        if (t.kind.equals("restore")) out.put("message", t.image);
        if (t.kind.equals("video")) out.put("output_video", b64(video(decode(images.get(0)))));
        if (t.kind.equals("audio")) {
            // the lyrics sent (or, with none, the inspiration) sung a line every 3 s: the subtitle LrcConverter reads
            String words = t.lyrics.isBlank() ? t.prompt : t.lyrics;
            List<Object> lines = new ArrayList<>();
            for (String line : words.split("\\R")) if (!line.isBlank()) lines.add(m("start_time", 3.0 * lines.size(), "text", line.trim()));
            out.put("output", GSON.toJson(list(m("audio", b64(silence(Math.max(1, 3 * lines.size()))), "image", images.get(0),
                    "subtitle", lines, "lyrics", words))));
        }
        return out;
    }

    // ---- plain images and sound ----

    static Color colour(String prompt, int i) {
        return Color.getHSBColor(((prompt.hashCode() + 47 * i) & 0xff) / 255f, 0.5f, 0.85f);
    }

    static byte[] png(int w, int h, Color c) {
        return encode(image(w, h, c));
    }

    static BufferedImage image(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, c.getRGB());
        img.setRGB(0, 0, w, h, px, 0, w);
        return img;
    }

    /** The text's QR code, black on the colour, fitted to a width×height picture. */
    static byte[] qr(String text, int w, int h, Color c) {
        try {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
            BufferedImage img = image(w, h, c);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) if (code.get(x, y)) img.setRGB(x, y, 0);
            return encode(img);
        } catch (WriterException e) {
            throw new IllegalArgumentException("二维码内容过长");
        }
    }

    /** The picture with its masked pixels (light in the mask, white on black) filled with the mean colour of the others. */
    static byte[] inpaint(BufferedImage picture, BufferedImage mask) {
        int w = picture.getWidth(), h = picture.getHeight();
        boolean[] masked = new boolean[w * h];
        long[] rgb = new long[3];
        long n = 0;
        for (int i = 0; i < masked.length; i++) {
            masked[i] = (mask.getRGB(i % w * mask.getWidth() / w, i / w * mask.getHeight() / h) >> 8 & 0xff) > 127;
            if (masked[i]) continue;
            n++;
            for (int c = 0; c < 3; c++) rgb[c] += picture.getRGB(i % w, i / w) >> (16 - 8 * c) & 0xff;
        }
        int mean = new Color((int) (rgb[0] / Math.max(1, n)), (int) (rgb[1] / Math.max(1, n)), (int) (rgb[2] / Math.max(1, n))).getRGB();
        for (int i = 0; i < masked.length; i++) if (masked[i]) picture.setRGB(i % w, i / w, mean);
        return encode(picture);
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
                int p = img.getRGB(x, y);
                if (!person(p, bg)) continue;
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

    /**
     * The faces in a photo: as bodySeg tells the person from the background, each separate region of at least
     * 1/400 of the picture; a region across the whole width (ground under a sky) is scenery, not a face.
     */
    static int faces(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight(), bg = img.getRGB(0, 0), count = 0;
        boolean[] seen = new boolean[w * h];
        for (int start = 0; start < seen.length; start++) {
            if (seen[start] || !person(img.getRGB(start % w, start / w), bg)) continue;
            int size = 0, left = w, right = -1;
            ArrayDeque<Integer> todo = new ArrayDeque<>(List.of(start));
            seen[start] = true;
            while (!todo.isEmpty()) {
                int i = todo.pop(), x = i % w, y = i / w;
                size++;
                left = Math.min(left, x);
                right = Math.max(right, x);
                for (int n : new int[]{x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1})
                    if (n >= 0 && !seen[n] && person(img.getRGB(n % w, n / w), bg)) {
                        seen[n] = true;
                        todo.push(n);
                    }
            }
            if (size * 400 >= w * h && right - left + 1 < w) count++;
        }
        return count;
    }

    /** bodySeg's test: a pixel is the person's when it is unlike the background colour. */
    static boolean person(int p, int bg) {
        int d = 0;
        for (int c = 0; c < 24; c += 8) d += Math.abs((p >> c & 0xff) - (bg >> c & 0xff));
        return d >= 48;
    }

    /** Seconds of 8 kHz 8-bit mono silence as a WAV file. */
    static byte[] silence(int seconds) {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        while (b.hasRemaining()) b.put((byte) 0x80);
        return b.array();
    }

    // ---- short videos: H.264 of uncompressed (I_PCM) macroblocks, in an MP4 ----

    /** A one-second clip of the picture slowly zooming in, 64 pixels wide. */
    static byte[] video(BufferedImage src) {
        if (src == null) src = image(64, 64, Color.GRAY);
        int w = 64, h = Math.max(16, Math.min(128, Math.round(64f * src.getHeight() / src.getWidth() / 16) * 16));
        List<BufferedImage> frames = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            BufferedImage frame = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = frame.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            double z = 1 + 0.02 * i;
            g.drawImage(src, (int) (w * (1 - z) / 2), (int) (h * (1 - z) / 2), (int) (w * z), (int) (h * z), null);
            g.dispose();
            frames.add(frame);
        }
        return mp4(frames);
    }

    /** The frames (of one size, multiples of 16) as H.264 baseline intra pictures at 10 frames a second, in an MP4. */
    static byte[] mp4(List<BufferedImage> frames) {
        int w = frames.get(0).getWidth(), h = frames.get(0).getHeight();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // SPS: baseline, level 3, frame_num of 4 bits, POC type 2, one reference, size in macroblocks, frames only
        nal(stream, 0x67, new Bits().u(8, 66).u(8, 0xc0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0)
                .ue(w / 16 - 1).ue(h / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0));
        // PPS: CAVLC, one slice group, no weighting, QP 26
        nal(stream, 0x68, new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0).u(1, 0).u(1, 0).u(1, 0));
        for (int f = 0; f < frames.size(); f++) {
            BufferedImage img = frames.get(f);
            // one I slice of the whole picture, an IDR first (frame_num 0, idr_pic_id 0, its marking), then
            // reference pictures by frame_num (sliding-window marking); QP delta 0
            Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, f % 16);
            if (f == 0) slice.ue(0).u(1, 0);
            slice.u(1, 0).se(0);
            for (int my = 0; my < h; my += 16)
                for (int mx = 0; mx < w; mx += 16) {
                    slice.ue(25).align(); // I_PCM: 256 luma samples, then 64 Cb and 64 Cr (4:2:0)
                    for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) slice.u(8, yuv(img.getRGB(mx + x, my + y), 0));
                    for (int c = 1; c <= 2; c++)
                        for (int y = 0; y < 16; y += 2) for (int x = 0; x < 16; x += 2) slice.u(8, yuv(img.getRGB(mx + x, my + y), c));
                }
            nal(stream, f == 0 ? 0x65 : 0x61, slice);
        }
        try {
            Movie movie = new Movie();
            movie.addTrack(new H264TrackImpl(new MemoryDataSourceImpl(stream.toByteArray()), "und", 10, 1));
            DefaultMp4Builder builder = new DefaultMp4Builder();
            builder.setFragmenter(track -> new long[]{1}); // all samples in one chunk (its default leaves this clip with none)
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            builder.build(movie).writeContainer(Channels.newChannel(out));
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** BT.601 studio-range Y (c 0), Cb (1) or Cr (2) of an RGB pixel. */
    private static int yuv(int rgb, int c) {
        int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
        return c == 0 ? ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16
                : c == 1 ? ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128 : ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
    }

    /** An Annex B NAL unit: start code, header, the RBSP with its stop bit and emulation prevention bytes. */
    private static void nal(ByteArrayOutputStream out, int header, Bits rbsp) {
        out.writeBytes(new byte[]{0, 0, 0, 1, (byte) header});
        int zeros = 0;
        for (byte b : rbsp.u(1, 1).align().out.toByteArray()) {
            if (zeros >= 2 && (b & 0xff) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
    }

    /** A bit writer with H.264's fixed-length and Exp-Golomb codes. */
    private static final class Bits {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits, n;

        Bits u(int length, int value) {
            for (int i = length - 1; i >= 0; i--) {
                bits = bits << 1 | (value >> i & 1);
                if (++n == 8) {
                    out.write(bits);
                    bits = n = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(length - 1, 0).u(length, value + 1);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        Bits align() {
            while (n != 0) u(1, 0);
            return this;
        }
    }

    static byte[] encode(BufferedImage img) {
        return encode(img, "png");
    }

    static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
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
