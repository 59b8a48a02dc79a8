package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import standin.backend.Backend.Req;
import standin.backend.Store.Painting;
import standin.backend.Store.User;

import static standin.backend.Backend.list;
import static standin.backend.Backend.m;
import static standin.backend.Store.fail;
import static standin.backend.Store.ok;

/**
 * Part of the backend stand-in (see Backend): the REST routes under MeituApi.apiBaseUrl and UrlConfig
 * "sign"/"invite" (both served at /api/), one table entry per path, each reply built from the Store and
 * the request in the envelope the client parses (code/resultCode, reason, obj, or the bare shape the
 * caller reads).
 */
final class Api {
    static final String CATALOG_TIME = "2024-01-01 00:00:00";
    private final Store st;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    /** Routes keyed by their first two path segments; "x/*" takes any second segment. */
    Object handle(Req r) {
        Function<Req, Object> f = routes.get(r.seg(0) + "/" + r.seg(1));
        if (f != null) return f.apply(r.drop(2));
        f = routes.get(r.seg(0) + "/*");
        return f == null ? null : f.apply(r.drop(1));
    }

    private void on(String key, Function<Req, Object> f) {
        routes.put(key, f);
    }

    private Object byTime(Req r, List<Object> rows) {
        return m("needUpdate", !CATALOG_TIME.equals(r.s("time")), "latestUpdateTime", CATALOG_TIME, "obj", rows);
    }

    private Object logged(String kind, Req r) {
        st.events.add(m("kind", kind, "body", r.b, "createTime", st.now()));
        return ok(null);
    }

    Api(Store st, Media media) {
        this.st = st;

        // ---- users ----
        on("users/createAndUpd", r -> {
            User u = st.users.get(r.i("id"));
            if (u == null && !r.s("registerUuid").isEmpty())
                for (User x : st.users.values()) if (x.registerUuid.equals(r.s("registerUuid"))) u = x;
            if (u == null) u = st.createGuest(r.s("registerUuid"), r.s("loginSubChannel"));
            if (r.b.has("phoneNumber")) u.phoneNumber = r.s("phoneNumber");
            if (r.b.has("countryCode")) u.countryCode = r.i("countryCode");
            return st.userJson(u);
        });
        on("users/loginUser", r -> {
            User u = st.user(r.i("id"));
            if (r.b.has("realName")) u.realName = r.s("realName");
            if (r.b.has("idNumber")) u.idNumber = r.s("idNumber");
            if (r.b.has("countryCode")) u.countryCode = r.i("countryCode");
            return st.userJson(u);
        });
        on("users/loginByAli", r -> {
            // The one-tap sign-in stand-in's token stands for the phone number it vouches for.
            User u = st.user(r.i("id"));
            u.phoneNumber = r.s("sdkToken");
            return ok(st.userJson(u));
        });
        on("verify-sms-codes/get", r -> {
            // The app sends the country code first, then the number; loginBySMS names the phone as "+" country number.
            st.smsCodes.put("+" + r.seg(0) + r.seg(1), String.format("%04d", st.random.nextInt(10000)));
            return ok(null);
        });
        on("users/loginBySMS", r -> {
            if (!r.s("code").equals(st.smsCodes.get(r.s("phoneNumber")))) return fail("验证码错误");
            st.smsCodes.remove(r.s("phoneNumber"));
            User u = st.user(r.i("id"));
            u.phoneNumber = r.s("phoneNumber");
            return ok(st.userJson(u));
        });
        on("users/logout", r -> {
            // the account goes with its paintings and follows: the device's next createAndUpd registers a new guest
            int id = Req.num(r.seg(0));
            st.users.remove(id);
            st.paintings.values().removeIf(p -> p.userId == id);
            st.following.remove(id);
            st.following.values().forEach(s -> s.remove(id));
            return logged("logout", r);
        });
        on("users/*", r -> st.userJson(st.user(Req.num(r.seg(0)))));
        on("users/updateInfo", r -> {
            User u = st.user(r.i("id"));
            for (String k : new String[]{"nickName", "gender", "personalSign", "address", "headImgUrl"})
                if (r.b.has(k)) setField(u, k, r.s(k));
            if (r.b.has("headImgData")) u.headImgUrl = st.saveFile(r.s("headImgData"), "png");
            return ok(st.userJson(u));
        });
        on("users/updateBackgroundImg", r -> {
            User u = st.user(r.i("id"));
            u.backgroundImgUrl = st.saveFile(r.s("data"), "png");
            return ok(u.backgroundImgUrl);
        });
        on("head-img-libraries/getAll", r -> ok(list(st.img("avatar1"), st.img("avatar2"), st.img("avatar3"))));
        on("users/getRank", r -> ok(rank(r.s("type"), r.i("userId"))));
        on("users/getRankPoint", r -> {
            User u = st.user(Req.num(r.seg(0)));
            List<Object> rewards = new ArrayList<>();
            for (String type : new String[]{"粉丝", "同款", "点赞", "积分消耗"}) {
                List<Object> board = rank(type, u.id);
                for (int i = 0; i < Math.min(3, board.size()); i++) {
                    String key = st.today() + ":rank:" + type;
                    if (((Map<?, ?>) board.get(i)).get("id").equals(u.id) && !u.claimed.containsKey(key)) {
                        u.claimed.put(key, 0);
                        st.credit(u, (3 - i) * 5, "排行榜奖励");
                        rewards.add(m("type", type, "rank", i + 1, "num", (3 - i) * 5));
                    }
                }
            }
            return ok(rewards);
        });

        // ---- remote config and catalogues ----
        on("sys-params/clientsByApplication", r -> sysRows());
        on("sys-params/clientsByApplicationAndTime", r ->
                m("needUpdate", !st.sysParamsTime.equals(r.s("time")), "latestUpdateTime", st.sysParamsTime, "obj", sysRows()));
        on("sys-params/cloudUploadToken", r -> m("accessKeyId", "standin", "accessKeySecret", "standin", "securityToken", "standin",
                "expiration", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC).format(Instant.now(st.clock).plusSeconds(3600))));
        on("client-versions/checkUpdate", r -> {
            // The newest published version above the client's, for its channel (or for all); "update" sits beside obj.
            Map<String, Object> update = null;
            for (Map<String, Object> v : st.clientVersions)
                if ((int) v.get("versionCode") > r.i("versionCode") && (v.get("channel") == null || v.get("channel").equals(r.s("channel")))
                        && (update == null || (int) v.get("versionCode") > (int) update.get("versionCode"))) update = v;
            Map<String, Object> reply = ok(null);
            if (update != null) reply.put("update", update);
            return reply;
        });
        on("function-clicks/create", r -> logged("function-click", r));
        on("ad-notifies/create", r -> logged("ad-notify", r));
        on("task-fail-logs/uploadLog", r -> logged("task-fail-log", r));
        on("client-logs/uploadLog", r -> logged("client-log", r));
        on("push-notifications/userClick", r -> logged("push-click", r));
        on("report-paintings/create", r -> logged("report", r));
        on("function-clicks/getOrder", r -> ok(st.tools()));
        on("roll-texts/getAll", r -> ok(list("新用户注册即送" + Store.GUEST_POINTS + "积分", "每日签到可领积分和抽奖次数")));
        on("models/getClientByTime", r -> byTime(r, st.models()));
        on("models/getModelByUse", r -> ok(st.models()));
        on("loras/getClientByTime", r -> byTime(r, st.loras()));
        on("loras/getRandom", r -> st.loras());
        on("control-nets/getAllByTime", r -> byTime(r, st.controlNets()));
        on("anime-labels/getAllByTime", r -> byTime(r, st.animeLabels()));
        on("anime-labels/getAll", r -> ok(st.animeLabels()));
        on("anime-words/getAllByTime", r -> byTime(r, st.animeWords()));
        on("anime-words/getAll", r -> ok(st.animeWords()));
        on("painting-tags/getAll", r -> ok(st.tags()));
        on("ai-video-models/getAll", r -> ok(st.videoModels()));
        on("douyin-show-images/getAppByType", r -> st.templates(r.s("type")));
        on("prizes/getShow", r -> ok(st.prizes()));
        on("sell-packages/getDiamondsPackage", r -> ok(st.sellPackages(false)));
        on("sell-packages/getVipDiamondsPackage", r -> ok(st.sellPackages(true)));
        on("sell-package-renews/list", r -> ok(st.sellPackages(true)));
        on("sell-package-googles/all-valid", r -> ok(list(m("id", 31, "productId", "points_100", "subscriptionId", "vip_month",
                "payAmountProduct", 199, "payAmountSubscription", 499, "trailDays", 0, "monthDuration", 1))));
        on("cue-words/getRandomCueWordByTheme", r -> cueWord(r.i("id")));
        on("cue-words/getRandomCueWord", r -> cueWord(Req.num(r.seg(0))));
        on("file-stores/getBaiduToken", r -> ok("standin-token"));
        on("third/*", media::effect);

        // ---- points ----
        on("diamond-records/updateDiamonds", r -> {
            User u = st.user(r.i("userId"));
            if (!st.spend(u, r.i("diamondsCost"), r.s("source"))) return fail("积分不足");
            Painting p = st.paintings.get(r.i("paintingId"));
            if (p != null) p.buyers.add(u.id);
            return String.valueOf(u.diamonds);
        });
        on("diamond-records/getRecord", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> rec : st.records) if (rec.get("userId").equals(Req.num(r.seg(0)))) out.add(0, rec);
            return out;
        });
        on("diamond-records/getRandomPoint", r -> {
            User u = st.user(Req.num(r.seg(0)));
            String key = st.today() + ":bonus";
            if (!u.vip) return fail("会员专享");
            if (u.claimed.containsKey(key)) return fail("今日已领取");
            int n = 1 + st.random.nextInt(5);
            u.claimed.put(key, 0);
            st.credit(u, n, "会员每日积分");
            return ok(m("randomDiamonds", n));
        });
        on("diamond-records/inviteUser", r -> {
            User u = st.user(r.i("userId"));
            User inviter = st.users.get(r.i("inviteCode"));
            if (inviter == null) return fail("邀请码不存在");
            if (inviter == u) return fail("不能填写自己的邀请码");
            if (st.invitedBy.containsKey(u.id)) return fail("已填写过邀请码");
            st.invitedBy.put(u.id, inviter.id);
            st.credit(inviter, Store.INVITE_POINTS, "邀请好友");
            return m("code", "0", "reason", "", "extras", "邀请成功");
        });
        on("diamond-records/getInviteRecord", r -> {
            int uid = Req.num(r.seg(0));
            List<Object> rows = new ArrayList<>();
            int sum = 0;
            for (Map<String, Object> rec : st.records)
                if (rec.get("userId").equals(uid) && rec.get("source").equals("邀请好友")) {
                    rows.add(m("count", Req.num((String) rec.get("count")), "createTime", rec.get("createTime"), "source", rec.get("source")));
                    sum += Req.num((String) rec.get("count"));
                }
            return ok(m("diamondsCount", sum, "inviteCount", rows.size(), "list", rows));
        });
        on("invite-roll-texts/getAll", r -> {
            List<Object> rows = new ArrayList<>();
            for (int inviter : new LinkedHashSet<>(st.invitedBy.values())) {
                User u = st.users.get(inviter);
                int n = Collections.frequency(st.invitedBy.values(), inviter);
                rows.add(m("id", inviter, "nickname", u.nickName, "headImgUrl", u.headImgUrl, "inviteNum", n,
                        "diamondsNum", n * Store.INVITE_POINTS, "_instanceName", inviter));
            }
            return ok(rows);
        });

        // ---- orders: created, never paid here ----
        on("orders/pay", r -> {
            String orderNo = "SO" + st.id();
            String channel = r.s("channel");
            st.orders.put(orderNo, m("orderNo", orderNo, "userId", r.i("userId"), "sellPackageId", r.i("sellPackageId"),
                    "channel", channel, "videoPayAmount", r.i("videoPayAmount"), "paid", false, "createTime", st.now()));
            Object pay = channel.equals("WX") ? Backend.GSON.toJson(m("appid", "standin", "partnerid", "standin", "prepayid", orderNo,
                    "noncestr", orderNo, "timestamp", String.valueOf(Instant.now(st.clock).getEpochSecond()), "package", "Sign=WXPay", "sign", "unsigned"))
                    : "out_trade_no=" + orderNo + "&standin=unpaid";
            return m("code", "0", "reason", "", channel, pay);
        });
        on("orders/renew", r -> {
            String orderNo = "SR" + st.id();
            st.orders.put(orderNo, m("orderNo", orderNo, "userId", r.i("userId"), "productId", r.s("productId"), "channel", "ALIPAY", "paid", false));
            return m("code", "0", "reason", "", "ALIPAY", "agreement_no=" + orderNo + "&standin=unpaid");
        });
        on("orders/renewByOrderNo", r -> fail(st.orders.containsKey(r.s("orderNo")) ? "订单未支付" : "订单不存在"));
        on("order-googles/pay", r -> fail("购买未确认"));
        on("order-googles/activate", r -> "false");
        on("get-coupon-records/queryUserCoupon", r -> list());

        // ---- welfare, raffle ----
        on("welfare-centers/getAll", r -> ok(centers(st.user(Req.num(r.seg(0))))));
        on("welfare-centers/signIn", r -> {
            User u = st.user(r.i("userId"));
            if (st.today().equals(u.signDay)) return fail("今日已签到");
            u.signDays = st.today().minusDays(1).equals(u.signDay) ? u.signDays % 7 + 1 : 1;
            u.signDay = st.today();
            int[] rw = Store.SIGN_REWARDS[u.signDays - 1];
            return ok(reward(u, "sign", rw[1], rw[2], rw[3], "签到"));
        });
        on("welfare-centers/getReward", r -> {
            User u = st.user(r.i("userId"));
            for (Object[] w : Store.WELFARE)
                if (w[0].equals(r.i("welfareId"))) {
                    if (!canGet(u, w)) return fail("任务未完成或已领取");
                    return ok(reward(u, String.valueOf(w[0]), (int) w[3], (int) w[4], (int) w[5], (String) w[1]));
                }
            return fail("任务不存在");
        });
        on("lottery-records/raffle", r -> {
            User u = st.user(Req.num(r.seg(0)));
            if (!r.seg(1).isEmpty()) {
                List<Object> mine = new ArrayList<>();
                for (Map<String, Object> d : st.draws) if (d.get("userId").equals(u.id)) mine.add(0, d.get("prize"));
                return ok(mine.subList(Math.min(mine.size(), (Math.max(1, Req.num(r.seg(1))) - 1) * Store.PAGE), Math.min(mine.size(), Math.max(1, Req.num(r.seg(1))) * Store.PAGE)));
            }
            if (u.raffleCount <= 0) return fail("抽奖次数不足");
            List<Object> prizes = st.prizes();
            int total = 0;
            for (Object p : prizes) total += (int) ((Map<?, ?>) p).get("probability");
            int roll = st.random.nextInt(total);
            Map<?, ?> prize = null;
            for (Object p : prizes) if ((roll -= (int) ((Map<?, ?>) p).get("probability")) < 0 && prize == null) prize = (Map<?, ?>) p;
            u.raffleCount--;
            if ("POINT".equals(prize.get("prizeType"))) st.credit(u, (int) prize.get("prizeValue"), "抽奖");
            st.draws.add(m("id", st.id(), "userId", u.id, "prize", prize, "createTime", st.now()));
            return ok(prize);
        });
        on("lottery-records/getRecord", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> d : st.draws)
                if (d.get("userId").equals(Req.num(r.seg(0)))) {
                    Map<?, ?> p = (Map<?, ?>) d.get("prize");
                    out.add(m("id", d.get("id"), "userId", d.get("userId"), "prizeId", p.get("id"), "createTime", d.get("createTime"),
                            "used", 0, "count", 1, "source", "抽奖", "useTime", "", "prizeType", p.get("prizeType"),
                            "prizeValue", p.get("prizeValue"), "targetAmount", p.get("targetAmount"), "usablePackage", 0));
                }
            return ok(out);
        });

        // ---- feedback, presets ----
        on("user-feedbacks/", r -> {
            Map<String, Object> fb = m("id", st.id(), "user", m("id", Req.num(userOf(r.b))), "content", r.s("content"), "imgUrl", r.s("imgUrl"),
                    "phoneNumber", r.s("phoneNumber"), "type", r.s("type"), "createTime", st.now().replace(' ', 'T'), "reply", false, "replyContent", "");
            st.feedbacks.add(fb);
            return fb;
        });
        on("user-feedbacks/feedbackListByType", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> fb : st.feedbacks)
                if (((Map<?, ?>) fb.get("user")).get("id").equals(r.i("userId")) && fb.get("type").equals(r.s("type"))) out.add(fb);
            return out;
        });
        on("model-combinations/create", r -> {
            int id = st.id();
            st.combinations.put(id, m("id", id, "userId", r.i("userId"), "combinationName", r.s("combinationName"), "createTime", st.now(),
                    "model", r.s("model"), "lora", r.b.has("lora") ? r.s("lora") : "[]"));
            return ok(combinations(r.i("userId")));
        });
        on("model-combinations/query", r -> ok(combinations(Req.num(r.seg(0)))));
        on("model-combinations/delete", r -> {
            for (JsonElement e : r.b.getAsJsonArray("idList"))
                st.combinations.computeIfPresent(e.getAsInt(), (k, c) -> c.get("userId").equals(r.i("userId")) ? null : c);
            return ok(combinations(r.i("userId")));
        });

        // ---- paintings ----
        on("latest-paintings/release", r -> {
            User u = st.user(r.i("userId"));
            Painting p = new Painting();
            p.id = st.id();
            p.userId = u.id;
            p.title = r.s("title");
            p.show_key_words = r.s("showKeyWords");
            p.execute_key_words = r.s("excuteKeyWords");
            p.model = r.s("model");
            p.lora = r.s("lora");
            p.paintingTagId = r.i("paintingTagId");
            p.promptPublicScope = r.s("promptPublicScope");
            p.release_type = r.s("releaseType");
            p.ratio = r.s("ratio");
            p.taskId = r.s("taskId");
            p.video_style = r.s("videoStyle");
            p.downloadOriginalImage = r.s("downloadOriginalImage").equals("true") ? "0" : "1";
            p.url = st.saveFile(r.s("imageData"), "png");
            p.result_video = st.saveFile(r.s("resultVideo"), "mp4");
            p.start_image = st.saveFile(r.s("startImage"), "png");
            p.end_image = st.saveFile(r.s("endImage"), "png");
            if (p.url.isEmpty()) p.url = p.start_image;
            p.release_time = st.now();
            st.paintings.put(p.id, p);
            return ok(m("id", p.id));
        });
        on("latest-paintings/getLatestPaintingsByTag", r -> {
            List<Painting> ps = feed(r);
            if (r.i("sortOrder") == 2) ps.sort(Comparator.comparingInt((Painting p) -> -p.likes.size()));
            return st.views(ps, r.i("userId"), r.i("page"));
        });
        on("latest-paintings/getRandomByTag", r -> {
            List<Painting> ps = feed(r);
            if (!r.s("list").isEmpty()) for (JsonElement e : JsonParser.parseString(r.s("list")).getAsJsonArray())
                ps.removeIf(p -> String.valueOf(p.id).equals(e.getAsString()));
            Collections.shuffle(ps, st.random);
            return ok(st.views(ps, r.i("userId"), 1));
        });
        on("latest-paintings/getHot", r -> {
            List<Painting> ps = new ArrayList<>(st.paintings.values());
            ps.sort(Comparator.comparingInt((Painting p) -> -p.likes.size()));
            return st.views(ps, Req.num(r.seg(0)), 1);
        });
        on("latest-paintings/getRandom", r -> {
            List<Painting> ps = new ArrayList<>(st.paintings.values());
            Collections.shuffle(ps, st.random);
            return ok(st.views(ps, r.i("userId"), 1));
        });
        on("latest-paintings/search", r -> ok(st.views(select(p -> (p.title + " " + p.show_key_words).contains(r.seg(0))), r.i("userId"), Req.num(r.seg(1)))));
        on("latest-paintings/searchByModelOrLora", r -> ok(st.views(select(p -> r.i("modelId") != 0
                ? r.i("modelId") == idOf(p.model) : ids(p.lora).contains(r.i("loraId"))), r.i("userId"), r.i("page"))));
        on("latest-paintings/searchByVideoType", r -> ok(st.views(select(p -> "视频".equals(p.release_type)
                && (r.s("video_type").isEmpty() || String.valueOf(p.video_style).contains(r.s("video_type")))), r.i("userId"), r.i("page"))));
        on("latest-paintings/getById", r -> list(st.view(st.painting(Req.num(r.seg(0))), r.i("userId"))));
        on("latest-paintings/findByIdAndUser", r -> ok(st.view(st.painting(r.i("paintingId")), r.i("userId"))));
        on("latest-paintings/getTrialList", r -> ok(st.views(select(p -> true), r.i("userId"), 1)));
        on("latest-paintings/getAllReleasesByUser", r -> {
            int uid = Req.num(r.seg(0));
            String tag = r.q.getOrDefault("paintingTagId", "");
            return ok(st.views(select(p -> p.userId == uid && (tag.isEmpty() || p.paintingTagId == Req.num(tag))), uid, r.i("page")));
        });
        // The app sends the viewed user first, then the viewer.
        on("latest-paintings/getSuccessReleasesByUser", r -> ok(st.views(st.releases(Req.num(r.seg(0))), Req.num(r.seg(1)), r.i("page"))));
        on("latest-paintings/getLikeByUser", r -> ok(st.views(select(p -> p.likes.containsKey(Req.num(r.seg(0)))), Req.num(r.seg(0)), r.i("page"))));
        on("latest-paintings/getCollectByUser", r -> ok(st.views(select(p -> p.collects.contains(Req.num(r.seg(0)))), Req.num(r.seg(0)), r.i("page"))));
        on("latest-paintings/updateCount", r -> {
            Painting p = st.painting(r.i("paintingId"));
            int uid = st.user(r.i("userId")).id;
            if (r.s("type").equals("like")) {
                if (r.i("count") > 0) p.likes.putIfAbsent(uid, st.now());
                else p.likes.remove(uid);
            } else if (r.s("type").equals("collect")) {
                if (r.i("count") > 0) p.collects.add(uid);
                else p.collects.remove(uid);
            } else return fail("未知类型");
            return ok(m("likeCount", p.likes.size(), "collectCount", p.collects.size()));
        });
        on("latest-paintings/updatePainting", r -> {
            Painting p = own(r.i("id"), r);
            p.title = r.s("title");
            return ok(st.view(p, p.userId));
        });
        on("latest-paintings/deleteRelease", r -> {
            Painting p = own(r.i("paintingId"), r);
            st.paintings.remove(p.id);
            return ok(st.views(st.releases(p.userId), p.userId, 1));
        });
        on("latest-paintings/topUpPainting", r -> topUp(r, 1));
        on("latest-paintings/cancelTopUp", r -> topUp(r, 0));
        // obj true: unsupported, as for data that is no decodable image (a broken file comes as "").
        on("latest-paintings/checkImage", r -> ok(Media.decode(r.s("data")) == null));
        on("like-records/queryByUser", r -> {
            List<Object> out = new ArrayList<>();
            for (Painting p : st.releases(r.i("userId")))
                p.likes.forEach((liker, time) -> {
                    User u = st.users.get(liker);
                    out.add(m("id", p.id, "userId", liker, "nickName", u.nickName, "headImgUrl", u.headImgUrl, "headBorderImg", u.headBorderImg,
                            "url", p.url, "video_first_image", p.start_image, "release_type", p.release_type, "create_time", time));
                });
            out.sort(Comparator.comparing(o -> (String) ((Map<?, ?>) o).get("create_time"), Comparator.reverseOrder()));
            int page = Math.max(1, r.i("page"));
            return ok(out.subList(Math.min(out.size(), (page - 1) * Store.PAGE), Math.min(out.size(), page * Store.PAGE)));
        });

        // ---- follows, medals ----
        on("user-follows/createFollow", r -> {
            User from = st.user(r.i("followFromUserId")), to = st.user(r.i("followedUserId"));
            if (from == to) return fail("不能关注自己");
            st.following.computeIfAbsent(from.id, k -> new LinkedHashSet<>()).add(to.id);
            return ok(st.followRows(from.id, new ArrayList<>(st.following.get(from.id))));
        });
        on("user-follows/deleteFollow", r -> {
            User from = st.user(r.i("followFromUserId"));
            st.following.getOrDefault(from.id, new LinkedHashSet<>()).remove(r.i("followedUserId"));
            return ok(st.followRows(from.id, new ArrayList<>(st.following.getOrDefault(from.id, new LinkedHashSet<>()))));
        });
        on("user-follows/getFollows", r -> {
            int uid = Req.num(r.seg(0));
            return ok(st.followRows(uid, new ArrayList<>(st.following.getOrDefault(uid, new LinkedHashSet<>()))));
        });
        on("user-follows/getFans", r -> ok(st.followRows(Req.num(r.seg(0)), st.fans(Req.num(r.seg(0))))));
        on("user-medals/queryByUser", r -> ok(medals(st.user(Req.num(r.seg(0))))));
        on("user-medals/updateMedalWear", r -> {
            User u = st.user(r.i("userId"));
            for (Object o : medals(u)) {
                Map<String, Object> md = (Map<String, Object>) o;
                if (!md.get("medalId").equals(r.i("medalId"))) continue;
                if (!(boolean) md.get("isHave")) return fail("尚未获得该勋章");
                boolean wear = r.s("wear").equals("true");
                if (wear) u.medalsWorn.add(r.i("medalId"));
                else u.medalsWorn.remove(r.i("medalId"));
                u.medalName = wear ? (String) md.get("medalName") : "";
                u.medalImageUrl = wear ? (String) md.get("medalImageUrl") : "";
                return ok(null);
            }
            return fail("勋章不存在");
        });

        // ---- bounties: the reward points are held from the poster's balance ----
        on("painting-rewards/release", r -> {
            User u = st.user(r.i("userId"));
            if (!st.spend(u, r.i("rewardPoint") * r.i("rewardNumber"), "发布悬赏")) return fail("积分不足");
            List<Object> images = new ArrayList<>();
            if (r.b.has("dataList")) for (JsonElement e : r.b.getAsJsonArray("dataList")) {
                JsonObject item = e.getAsJsonObject();
                images.add(st.saveFile(item.get("data").getAsString(), "video".equals(item.get("type").getAsString()) ? "mp4" : "png"));
            }
            int id = st.id();
            st.bounties.put(id, m("id", id, "userId", u.id, "title", r.s("title"), "content", r.s("content"), "rewardPoint", r.i("rewardPoint"),
                    "rewardNumber", r.i("rewardNumber"), "endTime", r.s("endTime"), "publicScope", r.i("publicScope"), "createTime", st.now(),
                    "isEnd", 0, "releaseStatus", 1, "imageUrl", images));
            return ok(bounty(st.bounties.get(id)));
        });
        on("painting-rewards/getAll", r -> ok(bounties(b -> true, r.i("page"))));
        on("painting-rewards/getByUser", r -> ok(bounties(b -> b.get("userId").equals(r.i("userId"))
                && (!r.b.has("releaseStatus") || b.get("releaseStatus").equals(r.i("releaseStatus"))), r.i("page"))));
        on("painting-rewards/delete", r -> {
            Map<String, Object> b = st.bounties.remove(r.i("id"));
            if (b == null) return fail("悬赏不存在");
            // only the places not yet adopted come back; adopted ones were paid to their answerers
            st.credit(st.user((int) b.get("userId")), (int) b.get("rewardPoint") * ((int) b.get("rewardNumber") - adopted(b)), "撤销悬赏");
            return ok(null);
        });

        // ---- bounty answers: adopting one pays its author the bounty's reward point ----
        on("reward-comments/create", r -> {
            User u = st.user(r.i("userId"));
            Map<String, Object> b = st.bounties.get(r.i("rewardId"));
            if (b == null) return fail("悬赏不存在");
            if ((int) b.get("isEnd") == 1) return fail("悬赏已结束");
            List<Object> images = new ArrayList<>();
            if (r.b.has("dataList")) for (JsonElement e : r.b.getAsJsonArray("dataList")) {
                JsonObject item = e.getAsJsonObject();
                images.add(st.saveFile(item.get("data").getAsString(), "video".equals(item.get("type").getAsString()) ? "mp4" : "png"));
            }
            int id = st.id();
            st.rewardComments.put(id, m("id", id, "rewardId", b.get("id"), "userId", u.id, "createTime", st.now(), "isAdopt", 0,
                    "releaseStatus", 1, "imageUrl", images));
            return ok(comment(st.rewardComments.get(id), u.id));
        });
        on("reward-comments/getByReward", r -> {
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> c : st.rewardComments.values())
                if (c.get("rewardId").equals(r.i("rewardId"))) all.add(comment(c, r.i("userId")));
            int page = Math.max(1, r.i("page"));
            return ok(all.subList(Math.min(all.size(), (page - 1) * Store.PAGE), Math.min(all.size(), page * Store.PAGE)));
        });
        on("reward-comments/adopt", r -> {
            Map<String, Object> c = st.rewardComments.get(r.i("commentId"));
            if (c == null) return fail("应答不存在");
            Map<String, Object> b = st.bounties.get((int) c.get("rewardId"));
            if (b == null || (int) b.get("isEnd") == 1) return fail("悬赏已结束");
            if ((int) c.get("isAdopt") == 1) return fail("已采纳");
            c.put("isAdopt", 1);
            st.credit(st.user((int) c.get("userId")), (int) b.get("rewardPoint"), "悬赏被采纳");
            if (adopted(b) >= (int) b.get("rewardNumber")) b.put("isEnd", 1);
            return ok(null);
        });
        on("like-reward-comment-records/updateLike", r -> {
            if (!st.rewardComments.containsKey(r.i("commentId"))) return fail("应答不存在");
            Set<Integer> likers = st.commentLikes.computeIfAbsent(r.i("commentId"), k -> new LinkedHashSet<>());
            if (r.i("count") > 0) likers.add(st.user(r.i("userId")).id);
            else likers.remove(r.i("userId"));
            return ok(null);
        });
    }

    // ---- helpers ----

    private List<Object> sysRows() {
        List<Object> rows = new ArrayList<>();
        st.sysParams.forEach((k, v) -> rows.add(m("paramName", k, "paramValue", v)));
        return rows;
    }

    private Object cueWord(int id) {
        int next = Math.floorMod(id + 1, Store.CUE_WORDS.length);
        return m("id", String.valueOf(next), "content", Store.CUE_WORDS[next]);
    }

    private static void setField(User u, String k, String v) {
        try {
            User.class.getField(k).set(u, v);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String userOf(JsonObject b) {
        JsonElement u = b.get("user");
        return u != null && u.isJsonObject() ? u.getAsJsonObject().get("id").getAsString() : "0";
    }

    /** The feed filter: tag 1 is everything, tag 108 the videos, other tags their own paintings. */
    private List<Painting> feed(Req r) {
        int tag = r.i("paintingTagId");
        return select(p -> (tag <= 1 || (tag == 108 ? "视频".equals(p.release_type) : p.paintingTagId == tag))
                && (r.s("modelId").isEmpty() || idOf(p.model) == r.i("modelId"))
                && (r.s("ratio").isEmpty() || r.s("ratio").equals(p.ratio)));
    }

    private List<Painting> select(Predicate<Painting> f) {
        List<Painting> out = new ArrayList<>();
        for (Painting p : st.paintings.values()) if (f.test(p)) out.add(0, p);
        return out;
    }

    static int idOf(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject().get("id").getAsInt();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static List<Integer> ids(String json) {
        List<Integer> out = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) out.add(e.getAsJsonObject().get("id").getAsInt());
        } catch (RuntimeException ignored) {
        }
        return out;
    }

    /** The painting, when the request's user (if it names one) owns it. */
    private Painting own(int id, Req r) {
        Painting p = st.painting(id);
        if (r.i("userId") != 0 && r.i("userId") != p.userId) throw new IllegalArgumentException("只能修改自己的作品");
        return p;
    }

    private Object topUp(Req r, int order) {
        int uid = Req.num(r.seg(1));
        Painting p = st.painting(Req.num(r.seg(0)));
        if (p.userId != uid) return fail("只能置顶自己的作品");
        if (order > 0) for (Painting x : st.releases(uid)) x.user_show_order = 0;
        p.user_show_order = order;
        return ok(st.views(st.releases(uid), uid, 1));
    }

    private List<Object> rank(String type, int viewer) {
        Map<String, ToIntFunction<User>> counts = Map.of(
                "粉丝", u -> st.fans(u.id).size(),
                "同款", u -> st.paintSameCount(u.id),
                "点赞", u -> st.likesReceived(u.id),
                "积分消耗", u -> {
                    int n = 0;
                    for (Map<String, Object> rec : st.records)
                        if (rec.get("userId").equals(u.id) && ((String) rec.get("count")).startsWith("-")) n -= Req.num((String) rec.get("count"));
                    return n;
                });
        ToIntFunction<User> count = counts.getOrDefault(type, counts.get("点赞"));
        List<User> us = new ArrayList<>(st.users.values());
        us.removeIf(u -> count.applyAsInt(u) <= 0);
        us.sort(Comparator.comparingInt(u -> -count.applyAsInt(u)));
        List<Object> out = new ArrayList<>();
        for (User u : us) out.add(m("id", u.id, "nickName", u.nickName, "headImgUrl", u.headImgUrl, "headBorderImg", u.headBorderImg,
                "count", count.applyAsInt(u), "followed", st.follows(viewer, u.id) ? 1 : 0));
        return out;
    }

    /** Whether the task was claimed: today, or a partner-app download ever. */
    private boolean claimed(User u, Object[] w) {
        if (((String) w[1]).startsWith("下载")) return u.claimed.keySet().stream().anyMatch(k -> k.endsWith(":" + w[0]));
        return u.claimed.containsKey(st.today() + ":" + w[0]);
    }

    private boolean canGet(User u, Object[] w) {
        if (claimed(u, w)) return false;
        String day = st.today().toString();
        int done = w[1].equals("绘画一次") ? (int) st.tasks.values().stream().filter(t -> t.userId == u.id && day.equals(t.day)).count()
                : w[1].equals("发布一次作品") ? (int) st.releases(u.id).stream().filter(p -> String.valueOf(p.release_time).startsWith(day)).count()
                : activity(u);
        return done >= (int) w[2];
    }

    private int activity(User u) {
        int n = 0;
        for (Map.Entry<String, Integer> e : u.claimed.entrySet()) if (e.getKey().startsWith(st.today() + ":")) n += e.getValue();
        return n;
    }

    private Object reward(User u, String key, int points, int raffle, int activity, String source) {
        u.claimed.put(st.today() + ":" + key, activity);
        st.credit(u, points, source);
        u.raffleCount += raffle;
        return m("diamonds", u.diamonds, "raffleCount", u.raffleCount, "activity", activity(u));
    }

    private Object centers(User u) {
        List<Object> signRewards = new ArrayList<>(), daily = new ArrayList<>(), boxes = new ArrayList<>(), apps = new ArrayList<>();
        for (int[] s : Store.SIGN_REWARDS)
            signRewards.add(m("signDays", s[0], "rewardPoints", s[1], "rewardRaffle", s[2], "rewardActivity", s[3]));
        for (Object[] w : Store.WELFARE) {
            // canGet: not claimed yet (the client compares a box's needActivity itself); completeTask: done.
            Map<String, Object> row = m("welfareId", w[0], "name", w[1], "rewardPoints", w[3], "rewardRaffle", w[4], "rewardActivity", w[5],
                    "canGet", !claimed(u, w), "completeTask", canGet(u, w) || claimed(u, w));
            if (w[1].equals("活跃宝箱")) row.put("needActivity", w[2]);
            (w[1].equals("活跃宝箱") ? boxes : ((String) w[1]).startsWith("下载") ? apps : daily).add(row);
        }
        boolean signedToday = st.today().equals(u.signDay);
        int days = signedToday || st.today().minusDays(1).equals(u.signDay) ? u.signDays : 0;
        return m("sign", m("canGet", !signedToday, "signDays", days, "signRewards", signRewards),
                "dailyTask", daily, "treasureBox", boxes, "downloadApp", apps, "activity", activity(u));
    }

    private List<Object> medals(User u) {
        List<Object> out = new ArrayList<>();
        for (Object o : st.medals()) {
            Map<String, Object> md = (Map<String, Object>) o;
            md.put("isHave", st.holds(u, md));
            md.put("wear", u.medalsWorn.contains(md.get("medalId")));
            md.put("createTime", "");
            out.add(md);
        }
        return out;
    }

    private Map<String, Object> bounty(Map<String, Object> b) {
        User u = st.users.get((int) b.get("userId"));
        Map<String, Object> out = m("nickName", u.nickName, "headImgUrl", u.headImgUrl, "headBorderImg", u.headBorderImg);
        out.putAll(b);
        return out;
    }

    /** How many answers to the bounty were adopted (and so paid). */
    private int adopted(Map<String, Object> b) {
        return (int) st.rewardComments.values().stream().filter(x -> x.get("rewardId").equals(b.get("id")) && (int) x.get("isAdopt") == 1).count();
    }

    /** An answer as the viewer sees it: its author, likes and the viewer's own like mark. */
    private Map<String, Object> comment(Map<String, Object> c, int viewer) {
        User u = st.users.get((int) c.get("userId"));
        Set<Integer> likers = st.commentLikes.getOrDefault((int) c.get("id"), Set.of());
        Map<String, Object> out = m("nickName", u.nickName, "headImgUrl", u.headImgUrl, "headBorderImg", u.headBorderImg,
                "likeCount", likers.size(), "liked", likers.contains(viewer) ? 1 : 0);
        out.putAll(c);
        return out;
    }

    private List<Object> bounties(Predicate<Map<String, Object>> f, int page) {
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> b : st.bounties.values()) if (f.test(b)) all.add(0, bounty(b));
        page = Math.max(1, page);
        return all.subList(Math.min(all.size(), (page - 1) * Store.PAGE), Math.min(all.size(), page * Store.PAGE));
    }

    private List<Object> combinations(int userId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : st.combinations.values()) if (c.get("userId").equals(userId)) out.add(c);
        return out;
    }
}
