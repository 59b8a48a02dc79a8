package standin.backend;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static standin.backend.Backend.m;

/**
 * Part of the backend stand-in (see Backend): the in-memory records and the bookkeeping rules, with the
 * catalogue rows the server hands out. Tests may read and edit everything here; User.setVip is the only
 * way to a VIP user and nothing in the stand-in calls it.
 */
public final class Store {
    public static final int GUEST_POINTS = 10, GUEST_FREE_COUNT = 1, INVITE_POINTS = 10, PAGE = 20;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public Clock clock = Clock.systemDefaultZone();
    public Random random = new Random();
    String base = "http://127.0.0.1/";
    private int nextId = 1;

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Painting> paintings = new LinkedHashMap<>();
    public final Map<Integer, Set<Integer>> following = new HashMap<>();
    public final List<Map<String, Object>> records = new ArrayList<>();
    public final Map<Integer, Integer> invitedBy = new LinkedHashMap<>();
    public final List<Map<String, Object>> draws = new ArrayList<>();
    public final Map<Integer, Map<String, Object>> bounties = new LinkedHashMap<>();
    public final Map<Integer, Map<String, Object>> rewardComments = new LinkedHashMap<>();
    public final Map<Integer, Set<Integer>> commentLikes = new HashMap<>();
    public final List<Map<String, Object>> feedbacks = new ArrayList<>();
    public final Map<Integer, Map<String, Object>> combinations = new LinkedHashMap<>();
    public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    public final Map<String, Media.Task> tasks = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<Map<String, Object>> events = new ArrayList<>();
    /** Published client versions {versionCode, clientVersion, notes, clientUrl, clientCoerce, remind, channel}; none at first. */
    public final List<Map<String, Object>> clientVersions = new ArrayList<>();
    /** Remote config rows (sys-params); Backend fills TUQU_IP and PHOTO_URL with its own addresses. */
    public final Map<String, String> sysParams = new LinkedHashMap<>();
    public String sysParamsTime = "2024-01-01 00:00:00";

    /** A user as users/loginUser returns it; transient fields stay on the server. */
    public static final class User {
        public int id, diamonds, raffleCount, freeCount;
        public boolean vip;
        public String nickName, headImgUrl, createTime, phoneNumber = "", regSubChannel = "", registerUuid = "",
                gender = "", address = "", personalSign = "", backgroundImgUrl = "", realName = "", idNumber = "",
                headBorderImg = "", medalName = "", medalImageUrl = "", vipExpireDate = "", vipOpeningDate = "", label = "";
        /** The country code the app sent (none until it does). */
        public Integer countryCode;
        transient LocalDate signDay;
        transient int signDays;
        /** What the user claimed, by "day:what", with the activity it gave. */
        transient final Map<String, Integer> claimed = new LinkedHashMap<>();
        transient final Set<Integer> medalsWorn = new LinkedHashSet<>();

        /** For tests only: the stand-in never makes a user VIP. */
        public void setVip(boolean vip) {
            this.vip = vip;
        }
    }

    /** A released painting as the feeds return it (field names as the client reads them). */
    public static final class Painting {
        public int id, userId, paintingTagId, cost_point, user_show_order, paintSame;
        public String title, url, show_key_words, execute_key_words, negative_prompt, model, lora, ratio, seed,
                release_type, promptPublicScope, release_time, result_video, start_image, end_image, video_style,
                downloadOriginalImage, taskId, releaseStatus = "1";
        public transient final Map<Integer, String> likes = new LinkedHashMap<>();
        public transient final Set<Integer> collects = new LinkedHashSet<>(), buyers = new LinkedHashSet<>();
    }

    int id() {
        return nextId++;
    }

    String now() {
        return LocalDateTime.now(clock).format(TIME);
    }

    LocalDate today() {
        return LocalDate.now(clock);
    }

    String img(String name) {
        return base + "files/" + name + ".png";
    }

    // ---- envelopes ----

    static Map<String, Object> ok(Object obj) {
        return m("code", "0", "reason", "", "obj", obj);
    }

    static Map<String, Object> fail(String reason) {
        return m("code", "1", "resultCode", "-1", "reason", reason);
    }

    // ---- users and points ----

    User user(int id) {
        User u = users.get(id);
        if (u == null) throw new IllegalArgumentException("用户不存在");
        return u;
    }

    User createGuest(String registerUuid, String regSubChannel) {
        User u = new User();
        u.id = id();
        u.nickName = "用户" + u.id;
        u.headImgUrl = img("head" + u.id);
        // The client parses a user's creation time as ISO local date-time (DateUtils.parseDateTime).
        u.createTime = now().replace(' ', 'T');
        u.registerUuid = registerUuid;
        u.regSubChannel = regSubChannel;
        u.freeCount = GUEST_FREE_COUNT;
        users.put(u.id, u);
        credit(u, GUEST_POINTS, "新用户注册");
        return u;
    }

    void credit(User u, int n, String source) {
        u.diamonds += n;
        records.add(m("userId", u.id, "source", source, "count", (n >= 0 ? "+" : "") + n, "createTime", now()));
    }

    /** Spends points; false (and nothing changes) when the balance is short. */
    boolean spend(User u, int cost, String source) {
        if (cost < 0 || u.diamonds < cost) return false;
        credit(u, -cost, source);
        return true;
    }

    JsonObject userJson(User u) {
        JsonObject o = Backend.GSON.toJsonTree(u).getAsJsonObject();
        o.addProperty("fansCount", fans(u.id).size());
        o.addProperty("followersCount", following.getOrDefault(u.id, Set.of()).size());
        o.addProperty("likedCount", likesReceived(u.id));
        o.addProperty("releaseCount", releases(u.id).size());
        o.addProperty("paintSameCount", paintSameCount(u.id));
        o.addProperty("enableGetPoint", u.vip ? (u.claimed.containsKey(today() + ":bonus") ? 2 : 1) : 0);
        // The medals the user holds, worn ones first, as comma-separated names and images.
        List<String> names = new ArrayList<>(), images = new ArrayList<>();
        int worn = 0;
        for (Object x : medals()) {
            Map<?, ?> md = (Map<?, ?>) x;
            if (!holds(u, md)) continue;
            int at = u.medalsWorn.contains(md.get("medalId")) ? worn++ : names.size();
            names.add(at, (String) md.get("medalName"));
            images.add(at, (String) md.get("medalImageUrl"));
        }
        o.addProperty("allMedalName", String.join(",", names));
        o.addProperty("allMedalImageUrl", String.join(",", images));
        return o;
    }

    // ---- paintings ----

    List<Painting> releases(int userId) {
        List<Painting> out = new ArrayList<>();
        for (Painting p : paintings.values()) if (p.userId == userId) out.add(p);
        out.sort((a, b) -> a.user_show_order != b.user_show_order ? b.user_show_order - a.user_show_order : b.id - a.id);
        return out;
    }

    int likesReceived(int userId) {
        int n = 0;
        for (Painting p : releases(userId)) n += p.likes.size();
        return n;
    }

    int paintSameCount(int userId) {
        int n = 0;
        for (Painting p : releases(userId)) n += p.paintSame;
        return n;
    }

    /** A painting as the viewer sees it: author, counts and the viewer's own like/collect/buy marks. */
    JsonObject view(Painting p, int viewer) {
        JsonObject o = Backend.GSON.toJsonTree(p).getAsJsonObject();
        User a = users.get(p.userId);
        o.addProperty("nickName", a == null ? "" : a.nickName);
        o.addProperty("headImgUrl", a == null ? "" : a.headImgUrl);
        o.addProperty("headBorderImg", a == null ? "" : a.headBorderImg);
        o.addProperty("likeCount", p.likes.size());
        o.addProperty("liked", p.likes.containsKey(viewer) ? "1" : "0");
        o.addProperty("collectCount", p.collects.size());
        o.addProperty("collected", p.collects.contains(viewer) ? "1" : "0");
        o.addProperty("isBuy", p.buyers.contains(viewer) ? "1" : "0");
        if (p.user_show_order == 0) o.add("user_show_order", JsonNull.INSTANCE); // unpinned: no show order
        int modelId = Api.idOf(p.model);
        for (Object x : models()) { // the model published by id, with the catalogue's name, version, count and prices the viewer reads
            Map<?, ?> md = (Map<?, ?>) x;
            if (md.get("id").equals(modelId)) o.addProperty("model", Backend.GSON.toJson(m("id", md.get("id"), "name", md.get("modelName"),
                    "modelVersion", md.get("modelVersion"), "modelInitParam", md.get("modelInitParam"), "generateCount", md.get("generateCount"),
                    "costPoints", md.get("newCostPoints"), "notVipCostPoints", md.get("newNotVipCostPoints"))));
        }
        for (Object t : tags()) // "1" for a painting of a match tag, whose likes are votes
            if (((Map<?, ?>) t).get("id").equals(p.paintingTagId) && !"".equals(((Map<?, ?>) t).get("paintingMatch"))) o.addProperty("isMatch", "1");
        return o;
    }

    List<Object> views(List<Painting> ps, int viewer, int page) {
        List<Object> out = new ArrayList<>();
        int from = Math.max(0, (Math.max(page, 1) - 1) * PAGE);
        for (int i = from; i < Math.min(ps.size(), from + PAGE); i++) out.add(view(ps.get(i), viewer));
        return out;
    }

    Painting painting(int id) {
        Painting p = paintings.get(id);
        if (p == null) throw new IllegalArgumentException("作品不存在");
        return p;
    }

    // ---- follows ----

    List<Integer> fans(int userId) {
        List<Integer> out = new ArrayList<>();
        following.forEach((from, set) -> {
            if (set.contains(userId)) out.add(from);
        });
        return out;
    }

    boolean follows(int from, int to) {
        return following.getOrDefault(from, Set.of()).contains(to);
    }

    /** Follow rows as getFollows/getFans return them: followType 1 when the follow is mutual. */
    List<Object> followRows(int userId, List<Integer> ids) {
        List<Object> out = new ArrayList<>();
        for (int id : ids) {
            User u = users.get(id);
            if (u != null) out.add(m("id", id, "nickName", u.nickName, "headImgUrl", u.headImgUrl, "headBorderImg", u.headBorderImg,
                    "followType", follows(userId, id) && follows(id, userId) ? 1 : 0));
        }
        return out;
    }

    // ---- files ----

    /** Stores base64 data as a file the app can download; returns its URL ("" for no data). */
    String saveFile(String b64, String ext) {
        if (b64 == null || b64.isEmpty()) return "";
        String name = "f" + id() + "." + ext;
        files.put(name, Base64.getMimeDecoder().decode(b64));
        return base + "files/" + name;
    }

    /** An object the OSS SDK PUTs into a bucket, kept under its path (bucket/key) and served back there; no signature is checked. */
    Object putObject(String path, byte[] data) {
        files.put(path, data);
        return "";
    }

    /** A stored file, or for any other name.png (or .jpg) a plain placeholder in a colour taken from the name. */
    byte[] file(String name) {
        byte[] b = files.get(name);
        if (b != null || !name.endsWith(".png") && !name.endsWith(".jpg")) return b;
        return Media.encode(Media.image(64, 64, Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f)), name.substring(name.length() - 3));
    }

    // ---- catalogue: the rows the server hands out as they are ----

    List<Object> models() {
        return Backend.list(
                m("id", 1, "modelName", "通用", "modelType", "通用", "modelVersion", "DALLE", "modelImageUrl", img("model1"),
                        "newCostPoints", 1, "newNotVipCostPoints", 2, "generateCount", 4, "maxLora", 2, "needVip", "false",
                        "supportReferenceImage", "true", "supportControlNet", "true", "supportMoreDetail", "true",
                        "supportRestoreFace", "true", "supportPortrait", "true", "scales", "", "modelInitParam", "{}"),
                m("id", 2, "modelName", "动漫", "modelType", "动漫", "modelVersion", "DALLE", "modelImageUrl", img("model2"),
                        "newCostPoints", 2, "newNotVipCostPoints", 4, "generateCount", 4, "maxLora", 2, "needVip", "false",
                        "supportReferenceImage", "true", "supportControlNet", "false", "supportMoreDetail", "false",
                        "supportRestoreFace", "false", "supportPortrait", "false", "scales", "", "modelInitParam", "{}"));
    }

    List<Object> loras() {
        return Backend.list(
                m("id", 1, "tagName", "水彩", "imageUrl", img("lora1"), "loraRate", "0.8", "loraTag", "watercolor",
                        "activateWord", "watercolor", "tagType", "风格", "modelVersion", "DALLE"),
                m("id", 2, "tagName", "线描", "imageUrl", img("lora2"), "loraRate", "0.6", "loraTag", "lineart",
                        "activateWord", "lineart", "tagType", "风格", "modelVersion", "DALLE"));
    }

    List<Object> controlNets() {
        return Backend.list(
                m("id", 1, "name", "参考构图", "imageUrl", img("cn1"), "param", "{\"args\":[{\"module\":\"canny\",\"weight\":1}]}",
                        "template", "", "tip", "", "tipUrl", "", "syncImage", false, "faceRestore", false, "faceEditor", false, "enableMultiple", false),
                // AIPaintingActivity reads function 2's template as its list of source pictures (source_img_url).
                m("id", 2, "name", "局部重绘", "imageUrl", img("cn2"), "param", "{\"args\":[{\"module\":\"inpaint\",\"weight\":1}]}",
                        "template", "[{\"source_img_url\":\"" + img("src1") + "\"},{\"source_img_url\":\"" + img("src2") + "\"}]", "tip", "", "tipUrl", "", "syncImage", true, "faceRestore", false, "faceEditor", false, "enableMultiple", false),
                // AIExtendActivity's function 5: its template lists the extend options (where the image sits on the new canvas).
                m("id", 5, "name", "图片扩展", "imageUrl", img("cn5"), "param", "{\"args\":[{\"module\":\"outpaint\",\"weight\":1}]}",
                        "template", "[{\"text\":\"横向扩展\",\"only_show_img_url\":\"" + img("ext1") + "\",\"extra_args\":{\"extend_img\":{\"x\":256,\"y\":0}}},"
                                + "{\"text\":\"纵向扩展\",\"only_show_img_url\":\"" + img("ext2") + "\",\"extra_args\":{\"extend_img\":{\"x\":0,\"y\":256}}}]",
                        "tip", "", "tipUrl", "", "syncImage", false, "faceRestore", false, "faceEditor", false, "enableMultiple", false),
                // AICodeActivity's function 9: its template lists the QR-code styles, each with its model and LoRAs.
                m("id", 9, "name", "AI二维码", "imageUrl", img("cn9"), "param", "{\"args\":[{\"module\":\"qrcode\",\"weight\":1}]}",
                        "template", "[{\"text\":\"水彩\",\"only_show_img_url\":\"" + img("qr1") + "\",\"model\":{\"id\":1,\"name\":\"通用\",\"modelVersion\":\"DALLE\"},"
                                + "\"lora\":[{\"id\":1,\"name\":\"水彩\",\"rate\":0.8}]}]",
                        "tip", "", "tipUrl", "", "syncImage", false, "faceRestore", false, "faceEditor", false, "enableMultiple", true));
    }

    /**
     * Tag 1 shows everything; tags 108 (videos) and 111 (bounties) are the client's own constants; 2, 3 and 4
     * take publications, 4 being a match (its paintingMatch names it) whose paintings are voted for.
     */
    List<Object> tags() {
        List<Object> out = new ArrayList<>();
        Object[][] rows = {{1, "推荐", ""}, {2, "人物", ""}, {3, "风景", ""}, {4, "创作大赛", "创作大赛"}, {108, "视频", ""}, {111, "悬赏", ""}};
        // showArea 1: a tag a painting can be published under (UploadDialog lists only those).
        for (Object[] r : rows) out.add(m("id", r[0], "tagName", r[1], "show", true, "showArea", (int) r[0] >= 2 && (int) r[0] <= 4 ? 1 : 0, "showOrder", r[0],
                "matchUpload", !r[2].equals(""), "matchVote", !r[2].equals(""), "paintingMatch", r[2], "tagBgUrl", img("tag" + r[0]), "createTime", "2024-01-01 00:00:00"));
        return out;
    }

    /** function-clicks/getOrder: the tools tab with each tool's cost. */
    List<Object> tools() {
        List<Object> out = new ArrayList<>();
        Object[][] rows = {{"TYPE_VIDEO", "AI视频", 4, 8}, {"TYPE_AI_MUSIC", "AI音乐", 2, 4}, {"TYPE_AI_WORD", "AI艺术字", 1, 2},
                {"TYPE_AI_CODE", "AI二维码", 1, 2}, {"TYPE_LOGO", "AI Logo", 1, 2}, {"TYPE_PET", "宠物变身", 1, 2},
                {"TYPE_AI_HOUSE", "房屋设计", 1, 2}, {"TYPE_RESTORE", "老照片修复", 1, 2}, {"TYPE_COLOUR", "黑白上色", 1, 2},
                {"TYPE_AMP", "高清放大", 1, 2}, {"TYPE_MOTION", "动态照片", 2, 4}, {"TYPE_AGE", "变老变年轻", 2, 4},
                {"TYPE_PAPER", "证件照", 1, 2}, {"TYPE_PENCIL", "铅笔画", 1, 2}, {"TYPE_FACESCORE", "颜值打分", 1, 2},
                {"TYPE_RID", "消除笔", 1, 2}, {"TYPE_EXTRACT_LINE", "线稿提取", 1, 2}, {"WATERMARK", "加水印", 0, 0},
                {"TYPE_CARTOON", "照片变卡通", 1, 2}, {"TYPE_GENDER", "异性的自己", 1, 2}, {"TYPE_SKETCH", "AI素描", 1, 2},
                {"TYPE_MATTING", "抠图换背景", 1, 2}, {"WATERMARK_REMOVE", "AI去水印", 1, 2}, {"TYPE_PORTRAIT", "AI写真", 2, 4},
                {"TYPE_AI_CHANGE", "AI换装", 1, 2}, {"TYPE_FRAME", "视频截帧", 0, 0}};
        for (int i = 0; i < rows.length; i++) out.add(m("id", i + 1, "type", rows[i][0], "name", rows[i][1], "CostPoints", rows[i][2],
                "NotVipCostPoints", rows[i][3], "hideChannel", "", "min_version", 0, "categoryName", "工具", "bg_img_url", img("tool" + (i + 1))));
        return out;
    }

    /** The lucky-draw panel's eight prizes; probability is each one's weight. */
    List<Object> prizes() {
        return Backend.list(
                m("id", 1, "prizeType", "POINT", "prizeName", "5积分", "prizeImg", img("prize1"), "prizeValue", 5, "targetAmount", 0, "unit", "积分", "probability", 50, "show", true),
                m("id", 2, "prizeType", "POINT", "prizeName", "20积分", "prizeImg", img("prize2"), "prizeValue", 20, "targetAmount", 0, "unit", "积分", "probability", 10, "show", true),
                m("id", 3, "prizeType", "NONE", "prizeName", "谢谢参与", "prizeImg", img("prize3"), "prizeValue", 0, "targetAmount", 0, "unit", "", "probability", 40, "show", true),
                m("id", 4, "prizeType", "POINT", "prizeName", "1积分", "prizeImg", img("prize4"), "prizeValue", 1, "targetAmount", 0, "unit", "积分", "probability", 15, "show", true),
                m("id", 5, "prizeType", "POINT", "prizeName", "2积分", "prizeImg", img("prize5"), "prizeValue", 2, "targetAmount", 0, "unit", "积分", "probability", 10, "show", true),
                m("id", 6, "prizeType", "POINT", "prizeName", "10积分", "prizeImg", img("prize6"), "prizeValue", 10, "targetAmount", 0, "unit", "积分", "probability", 5, "show", true),
                m("id", 7, "prizeType", "POINT", "prizeName", "50积分", "prizeImg", img("prize7"), "prizeValue", 50, "targetAmount", 0, "unit", "积分", "probability", 3, "show", true),
                m("id", 8, "prizeType", "POINT", "prizeName", "100积分", "prizeImg", img("prize8"), "prizeValue", 100, "targetAmount", 0, "unit", "积分", "probability", 1, "show", true));
    }

    /** Daily sign-in rewards by streak day (1-7). */
    static final int[][] SIGN_REWARDS = {{1, 2, 1, 1}, {2, 2, 1, 1}, {3, 3, 1, 1}, {4, 3, 1, 1}, {5, 4, 1, 1}, {6, 4, 1, 1}, {7, 8, 2, 2}};

    /**
     * Welfare tasks: {welfareId, kind, need, rewardPoints, rewardRaffle, rewardActivity}; the client's task buttons know ids 7
     * (publish) and 9 (paint), its partner-app rows ids 1-3 ("下载…", claimed once).
     */
    static final Object[][] WELFARE = {{9, "绘画一次", 1, 2, 0, 1}, {7, "发布一次作品", 1, 2, 1, 1}, {201, "活跃宝箱", 3, 5, 1, 0},
            {1, "下载时光机", 0, 0, 1, 1}, {2, "下载扫描仪", 0, 0, 1, 1}, {3, "下载保险箱", 0, 0, 1, 1}};

    /** Whether the user has earned the medal: releases, likes received or fans (by its type) reach its count. */
    boolean holds(User u, Map<?, ?> md) {
        int have = md.get("medalType").equals("发布") ? releases(u.id).size() : md.get("medalType").equals("点赞") ? likesReceived(u.id) : fans(u.id).size();
        return have >= (int) md.get("needCount");
    }

    List<Object> medals() {
        return Backend.list(
                m("medalId", 1, "medalName", "初出茅庐", "medalType", "发布", "needCount", 1, "medalImageUrl", img("medal1"), "description", "发布1幅作品"),
                m("medalId", 2, "medalName", "小有人气", "medalType", "点赞", "needCount", 10, "medalImageUrl", img("medal2"), "description", "作品累计获赞10次"),
                m("medalId", 3, "medalName", "一呼百应", "medalType", "粉丝", "needCount", 10, "medalImageUrl", img("medal3"), "description", "拥有10位粉丝"));
    }

    List<Object> sellPackages(boolean vip) {
        return vip ? Backend.list(
                m("id", 11, "productId", "vip_month", "trialDays", 0, "payAmount", 30.0, "originalCost", 45.0, "monthDuration", 1, "coinCount", 100, "topText", "月卡", "type", "VIP", "unit", "元"),
                m("id", 12, "productId", "vip_year", "trialDays", 0, "payAmount", 198.0, "originalCost", 360.0, "monthDuration", 12, "coinCount", 1500, "topText", "年卡", "type", "VIP", "unit", "元"))
                : Backend.list(
                m("id", 21, "productId", "points_100", "trialDays", 0, "payAmount", 10.0, "originalCost", 10.0, "monthDuration", 0, "coinCount", 100, "topText", "100积分", "type", "POINT", "unit", "元"),
                m("id", 22, "productId", "points_600", "trialDays", 0, "payAmount", 50.0, "originalCost", 60.0, "monthDuration", 0, "coinCount", 600, "topText", "600积分", "type", "POINT", "unit", "元"));
    }

    List<Object> videoModels() {
        // showName is JSON: the client shows the first of its comma-separated "tuqu" names.
        return Backend.list(m("id", 1, "modelName", "通用视频", "showName", Backend.GSON.toJson(m("tuqu", "通用视频")), "description", "图生视频", "modelImage", img("video1"),
                "show", true, "showOrder", 1, "videoStyle", "[]", "videoDuration", "5", "videoPercent", "16:9,9:16,1:1",
                // prices by tier, then basic_/hr_ (HD) and the duration in seconds, as AIVideoActivity reads them
                "costPoints", "{\"tuqu_new_not_vip\":{\"basic_5\":8},\"tuqu_new_vip\":{\"basic_5\":4}}",
                "startImage", true, "endImage", true, "enableHr", false, "extendable", false));
    }

    List<Object> animeLabels() {
        return Backend.list(m("id", 1, "content", "风格", "_instanceName", "风格"), m("id", 2, "content", "光线", "_instanceName", "光线"));
    }

    List<Object> animeWords() {
        return Backend.list(m("id", 1, "anime_label_id", 1, "show_word", "水彩", "execute_word", "watercolor"),
                m("id", 2, "anime_label_id", 1, "show_word", "油画", "execute_word", "oil painting"),
                m("id", 3, "anime_label_id", 2, "show_word", "逆光", "execute_word", "backlight"));
    }

    static final String[] CUE_WORDS = {"一只在月光下读书的猫", "雨后的城市街道，霓虹倒影", "雪山下的小木屋，清晨"};

    /**
     * douyin-show-images/getAppByType: one template per tool type. Its ControlNet has the one unit whose
     * input_image the tools fill in; word art's also carries the word (extra_args.art_word).
     */
    List<Object> templates(String type) {
        Map<String, Object> controlNet = m("args", Backend.list(m("module", "canny", "model", "control_canny", "weight", 1, "input_image", "")));
        if (type.equals("艺术字")) controlNet.put("extra_args", m("art_word", m("word", "")));
        return Backend.list(m("id", 1, "type", type, "title", type, "description", type + "模板", "keyWords", type,
                "url", img("tpl" + Math.abs(type.hashCode())), "showOrder", "1", "shape", 1, "similarity", "0.6",
                "controlNet", Backend.GSON.toJson(controlNet), "lora", "", "model", "", "style", "", "useNumber", "0", "defaultModel", true,
                "needMasterImage", false, "enhance", false, "restore", false, "hot", true, "latest", false));
    }

    List<Object> comments() {
        return Backend.list(m("author", "用户A", "content", "出图很快，效果不错", "imageUrl", img("c1"), "label", "好用,速度快"),
                m("author", "用户B", "content", "修复老照片很清楚", "imageUrl", img("c2"), "label", "清晰"));
    }
}
