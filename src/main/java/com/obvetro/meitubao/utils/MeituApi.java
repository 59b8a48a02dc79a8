package com.obvetro.meitubao.utils;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.CreateCombinationsInfo;
import com.obvetro.meitubao.Infos.FollowInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.RaffleInfo;
import com.obvetro.meitubao.Infos.RaffleInfoList;
import com.obvetro.meitubao.Infos.RecordInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ShowRaffleConfinInfo;
import com.obvetro.meitubao.model.TemplateInfo;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method makes a blocking network call and reports all failures as AppException.
 */
public class MeituApi extends BaseApi {

    public static MeituApi instance;
    /**
     * The base URL is fixed once when the class loads, depending on the channel.
     */
    public static String apiBaseUrl = EnvUtils.isGoogleChannel() ? "https://service-one.example/api/" : "https://service-two.example/api/";

    public static String analyseServerUrl = "http://203.0.113.10:9500/";


    public final int retryCount;
    public final CountDownLatch latch;
    public boolean done;

    public MeituApi() {
        retryCount = 2048;
        // The latch starts at 1, so a single countDown releases every thread waiting on it.
        latch = new CountDownLatch(1);
        done = false;
    }

    /**
     * This creates the single instance on first use. UrlConfig.loadUrls runs only then, before any
     * UrlConfig.getUrl call made through this instance.
     */
    public static MeituApi getInstance() {
        if (instance == null) {
            UrlConfig.loadUrls();
            instance = new MeituApi();
        }
        return instance;
    }


    /**
     * 新增关注列表
     */
    public List<FollowInfo> createFollow(String followedUserId) throws AppException {
        try {
            String strUrl = UrlConfig.getUrl("sign") + "user-follows/createFollow";
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            JSONObject signBody = new JSONObject();
            signBody.put("followFromUserId", UserSessionManager.getCurrentUser().getId());
            signBody.put("followedUserId", followedUserId);
            String bodyStr = signBody.toString();

            DebugLog.info("createFollow:传入参数=" + signBody);

            // The timeout passed here is 2400000, sixty times the 1000 * 40 = 40000 used by
            // applyPencilStyle.
            String jsonString = postJson(strUrl, bodyStr, headers, "utf-8", 2400000);


            DebugLog.info("createFollow:返回参数=" + jsonString);

            JSONObject jsonObj = new JSONObject(jsonString);
            // getString coerces a numeric code to text, so both 0 and "0" mean success. A missing
            // code or reason throws JSONException, which the catch wraps.
            if (!jsonObj.getString("code").equals("0")) {
                throw new AppException(jsonObj.getString("reason"));
            } else {
                String result = jsonObj.getString("obj");
                List<FollowInfo> list = new ArrayList<>();
                // obj is read as text and parsed again as an array. An empty array gives an empty
                // list.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    FollowInfo info = new FollowInfo(item.optInt("id"), item.optString("nickName"), item.optString("headImgUrl"), item.optInt("followType"), false, item.optString("headImgUrl"));
                    list.add(info);
                }

                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * 删除关注列表
     */
    public List<FollowInfo> deleteFollow(String followedUserId) throws AppException {
        try {
            String strUrl = UrlConfig.getUrl("sign") + "user-follows/deleteFollow";
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            JSONObject signBody = new JSONObject();
            signBody.put("followFromUserId", UserSessionManager.getCurrentUser().getId());
            signBody.put("followedUserId", followedUserId);
            String bodyStr = signBody.toString();

            DebugLog.info("deleteFollow:传入参数=" + signBody);

            String jsonString = postJson(strUrl, bodyStr, headers, "utf-8", 2400000);


            DebugLog.info("deleteFollow:返回参数=" + jsonString);

            JSONObject jsonObj = new JSONObject(jsonString);
            if (!jsonObj.getString("code").equals("0")) {
                throw new AppException(jsonObj.getString("reason"));
            } else {
                String result = jsonObj.getString("obj");
                List<FollowInfo> list = new ArrayList<>();
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    FollowInfo info = new FollowInfo(item.optInt("id"), item.optString("nickName"), item.optString("headImgUrl"), item.optInt("followType"), false, item.optString("headImgUrl"));
                    list.add(info);
                }

                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * 获取模型
     */
    public List<ModelInfo> getModels(String timeStr) throws AppException {
        String strUrl;
        try {
            String time;
            // A null or empty timeStr falls back to the last stored MODELS_TIME.
            if (TextUtils.isEmpty(timeStr)) {
                time = PrefsHelper.getInstance().getString("MODELS_TIME");
            } else {
                time = timeStr;
            }
            strUrl = apiBaseUrl + "models/getClientByTime?time=" + time + "&modelVersion=" + "DALLE";

            String jsonString = getRequest(strUrl, "utf-8", true);

            JSONObject jsonObject = new JSONObject(jsonString);

            List<ModelInfo> backList = new ArrayList<>();

            // When needUpdate is false the method skips this block and returns null, so callers
            // must treat null as "no change" and an empty list as "update with zero models".
            if (jsonObject.getBoolean("needUpdate")) {
                DebugLog.info("Model需要刷新");
                // The new time is stored before the models below are parsed, so a failure in the
                // loop still leaves the advanced MODELS_TIME saved. An empty latestUpdateTime
                // never overwrites the stored one.
                String updateTm = jsonObject.optString("latestUpdateTime");
                if (!TextUtils.isEmpty(updateTm))
                    PrefsHelper.getInstance().putString("MODELS_TIME", jsonObject.getString("latestUpdateTime"));


                JSONArray modelArray = jsonObject.getJSONArray("obj");


                // The full array text is handed over before any single entry is parsed.
                ResourceFileConfig.setModelFileName(modelArray.toString());

                for (int i = 0, len = modelArray.length(); i < len; i++) {
                    JSONObject jsonObject1 = modelArray.getJSONObject(i);
                    // generateCount is read with getInt, so one entry that lacks it or holds a
                    // non-number fails the whole call. Every other field uses opt*, which gives ""
                    // for strings and 0 for ints; maxLora states its 0 default outright.
                    ModelInfo item = new ModelInfo(jsonObject1.optString("modelImageUrl"), jsonObject1.optString("id"), jsonObject1.optString("show_row"),
                            jsonObject1.optString("modelName"), jsonObject1.optString("modelType"),
                            jsonObject1.optString("hot"), jsonObject1.optString("latest"), jsonObject1.optString("show_order"),
                            jsonObject1.optString("restore_faces"), jsonObject1.optString("face_editor"), jsonObject1.optString("modelDescription"),
                            jsonObject1.optString("style"), jsonObject1.optString("hd"), jsonObject1.optString("moreDetail"), jsonObject1.optString("modelVersion")
                            , jsonObject1.optString("modelInitParam"), jsonObject1.optInt("newCostPoints")
                            , jsonObject1.optInt("newNotVipCostPoints"), jsonObject1.getInt("generateCount")

                            , jsonObject1.optString("supportReferenceImage")
                            , jsonObject1.optString("supportControlNet")
                            , jsonObject1.optString("supportMoreDetail")
                            , jsonObject1.optString("supportRestoreFace")
                            , jsonObject1.optString("supportPortrait")
                            , jsonObject1.optInt("maxLora", 0)
                            , jsonObject1.optString("needVip"), jsonObject1.optString("topRightIcon")
                            , jsonObject1.optString("infoUlr"), jsonObject1.optString("scales"));
                    backList.add(item);
                }
                return backList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
        // 无需更新时返回 null
        return null;
    }

    /**
     * 更新用户背景图
     *
     * @param imgPath
     * @throws AppException
     */
    public String updateBackgroundImg(String imgPath) throws AppException {
        try {
            String strUrl = UrlConfig.getUrl("sign") + "users/updateBackgroundImg";
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            JSONObject signBody = new JSONObject();
            // The whole image is sent inline as base64 after decodeFileLimited and compression.
            String mCoverBase64 = ImageUtils.compressToBase64(ImageUtils.decodeFileLimited(imgPath));
            signBody.put("id", UserSessionManager.getCurrentUser().getId());
            signBody.put("data", mCoverBase64);
            String bodyStr = signBody.toString();

            DebugLog.info("updateBackgroundImg:传入参数=" + signBody);

            String jsonString = postJson(strUrl, bodyStr, headers, "utf-8", 2400000);


            DebugLog.info("updateBackgroundImg:返回参数=" + jsonString);

            JSONObject jsonObj = new JSONObject(jsonString);
            if (!jsonObj.getString("code").equals("0")) {
                throw new AppException(jsonObj.getString("reason"));
            } else {
                return jsonObj.getString("obj");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * 获取抽奖信息数据
     */
    public RaffleInfo getRaffleShow() throws AppException {
        String strUrl;
        try {

            // The current user's id forms the last path segment, so a user session must exist
            // before this call.
            strUrl = apiBaseUrl + "lottery-records/raffle/" + UserSessionManager.getCurrentUser().getId();

            String jsonString = getRequest(strUrl, "utf-8", true);

            DebugLog.info("getRafflrShow:返回结果result=" + jsonString);

            Gson gson = new Gson();

            RaffleInfo result = gson.fromJson(jsonString, RaffleInfo.class);


            if (!result.getCode().equals("0")) {
                throw new AppException(result.getReason());
            }
            // refreshUserState runs only after a success code. It never runs when the call fails.
            refreshUserState();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }

    }

    /**
     * 获取抽奖历史信息数据
     *
     * @param page
     */
    public RaffleInfoList getRaffleList(int page) throws AppException {
        String strUrl;
        try {

            // page is appended as the last path segment after the user id.
            strUrl = apiBaseUrl + "lottery-records/raffle/" + UserSessionManager.getCurrentUser().getId() + "/" + page;

            String jsonString = getRequest(strUrl, "utf-8", true);

            DebugLog.info("getRafflrShow:返回结果result=" + jsonString);

            Gson gson = new Gson();

            RaffleInfoList result = gson.fromJson(jsonString, RaffleInfoList.class);


            if (!result.getCode().equals("0")) {
                throw new AppException(result.getReason());
            }
            refreshUserState();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }

    }

    /**
     * 获取抽奖转盘的数据
     */
    public ShowRaffleConfinInfo getRaffleConfig() throws AppException {
        String strUrl;
        try {
            int versionCode = AppInfo.getVersionCode();


            strUrl = apiBaseUrl + "prizes/getShow?clientVersion=" + versionCode;

            String jsonString = getRequest(strUrl, "utf-8", true);

            DebugLog.info("getRafflrShow:返回结果result=" + jsonString);

            Gson gson = new Gson();

            // Unlike getRaffleShow, this method does not check code, so the caller must check the
            // returned object itself.
            return gson.fromJson(jsonString, ShowRaffleConfinInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }

    }

    /**
     * 线稿转化接口
     *
     * @param data
     * @throws AppException
     */
    public String applyPencilStyle(String data, String style) throws AppException {
        String strUrl;
        String bodyStr;
        try {
            strUrl = apiBaseUrl + "third/style";

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            String mCoverBase64 = ImageUtils.compressToBase64(ImageUtils.decodeFileLimited(data));
            JSONObject jsBody = new JSONObject();
            jsBody.put("data", mCoverBase64);
            jsBody.put("style", style);
            bodyStr = jsBody.toString();

            DebugLog.info("getPencil:传入参数=" + jsBody);

            // The timeout here is 40000, against 60000 for createRewardComment.
            String jsonString = postJson(strUrl, bodyStr, headers, "utf-8", 1000 * 40);

            DebugLog.info("getPencil:返回结果result=" + jsonString);


            JSONObject jsonObject = new JSONObject(jsonString);
            // This endpoint reports failure through resultCode "-1", not code. Any other
            // resultCode, or none, goes on to the image check.
            if (jsonObject.optString("resultCode").equals("-1")) {
                String message = jsonObject.optString("reason");
                throw new AppException(message);
            }
            String base64 = jsonObject.optString("image");
            // An empty or missing image counts as failure even without a -1 resultCode.
            if (TextUtils.isEmpty(base64))
                throw new AppException("no image");
            return base64;

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }

    }

    /**
     * 创作大赛或活动评论一次性接口
     *
     * @param userId,rewardId,paths
     * @throws AppException
     */
    public TemplateInfo createRewardComment(int userId, String rewardId, List<String> paths,  List<String> taskIds) throws AppException {
        try {

            String strUrl = UrlConfig.getUrl("sign") + "reward-comments/create";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            JSONObject signBody = new JSONObject();
            signBody.put("userId", userId);
            signBody.put("rewardId", rewardId);

            JSONArray jsDataList = new JSONArray();
            // A null or empty paths list still sends an empty dataList.
            if (paths != null && !paths.isEmpty()) {
                for (String path : paths) {
                    // Any path containing ".mp4" anywhere is sent whole as a video file. All other
                    // paths are decoded and compressed as images. The order of paths is kept in
                    // dataList.
                    if (path.contains(".mp4")) {
                        String videoBase64 = ImageUtils.encodeFileBase64(path);
                        JSONObject jsItem = new JSONObject();
                        jsItem.put("type", "video");
                        jsItem.put("data", videoBase64);
                        jsDataList.put(jsItem);
                    } else {
                        String imageBase64 = ImageUtils.compressToBase64(ImageUtils.decodeFileLimited(path));
                        JSONObject jsItem = new JSONObject();
                        jsItem.put("type", "image");
                        jsItem.put("data", imageBase64);
                        jsDataList.put(jsItem);
                    }
                }
            }
            signBody.put("dataList", jsDataList);

            JSONArray jsIDs = new JSONArray();
            // taskIds has no null check. A null list throws here and the catch reports it as
            // AppException.
            for (String id: taskIds){
                jsIDs.put(id);
            }
            signBody.put("taskIds", jsIDs);


            String bodyStr = signBody.toString();

            String jsonString = postJson(strUrl, bodyStr, headers, "utf-8", 60000);
            JSONObject jsonObj = new JSONObject(jsonString);
            if (!jsonObj.getString("code").equals("0")) {

                throw new AppException(jsonObj.getString("reason"));
            } else {
                // Each setter receives the field shown beside it, not one of the same name: id
                // goes to coverUrl, userId to name, nickName to description, headImgUrl to author,
                // createTime to previewUrl. Code that reads this TemplateInfo must use this
                // mapping. Every field here is read with get*, so a missing one fails the call.
                JSONObject itemSer = new JSONObject(jsonObj.getString("obj"));
                TemplateInfo info = new TemplateInfo();
                info.setCoverUrl(itemSer.getString("id"));
                info.setName(String.valueOf(itemSer.getInt("userId")));
                info.setDescription(itemSer.getString("nickName"));
                info.setAuthor(itemSer.getString("headImgUrl"));
                info.setTag(itemSer.getString("headBorderImg")); //头像框
                info.setPreviewUrl(itemSer.getString("createTime"));
                // isAdopt and liked become booleans only when equal to 1, and any other number is
                // false.
                info.setFavorite(itemSer.getInt("isAdopt") == 1);
                info.setVip(itemSer.getInt("liked") == 1);
                info.setSortOrder(itemSer.getInt("releaseStatus"));
                info.setCount(itemSer.getInt("likeCount"));

                // isNull is true both for a missing key and for JSON null, and in either case tags
                // is left unset.
                if (!itemSer.isNull("imageUrl")) {
                    List<String> tags = new ArrayList<>();
                    JSONArray jsonArray = itemSer.getJSONArray("imageUrl");
                    for (int x = 0; x < jsonArray.length(); x++) {
                        tags.add(jsonArray.getString(x));
                    }
                    info.setTags(tags);
                }
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }


    /**
     * 查询图库
     *
     * @param key
     * @throws AppException
     */
    public List<RepairedPIC> getPaintingsById(String key) throws AppException {
        String strUrl;
        try {
            strUrl = UrlConfig.getUrl("sign") + "latest-paintings/getById/" + key;

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            DebugLog.info("getPaintingsById:传入=" + strUrl);

            String jsonString = getRequest(strUrl, "utf-8", true);

            DebugLog.info("getPaintingsById:返回结果result=" + jsonString);

            List<RepairedPIC> piclist = new ArrayList<>();

            // This response is a bare array, not wrapped in code/obj like the POST endpoints.
            JSONArray array = new JSONArray(jsonString);

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString turns a JSON null id into the text "null", hence the second check.
                // Entries with an empty or null id are skipped, so the list can be shorter than
                // the array.
                if (TextUtils.isEmpty(item.optString("id")) || item.optString("id").equals("null")) {
                    continue;
                }
                // Only entries with a usable id reach RepairedPIC.create.
                RepairedPIC pItem = RepairedPIC.create(item);
                piclist.add(pItem);
            }

            return piclist;

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * 删除组合
     */
    public CreateCombinationsInfo deleteCombinations(List<Integer> ids) throws AppException {
        try {
            DebugLog.error("【http】deleteCombinations-start");
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("userId", UserSessionManager.getCurrentUser().getId());
            JSONArray identity = new JSONArray();
            // A null ids list throws here and the catch reports it as AppException.
            for (Integer id : ids) {
                identity.put(id);
            }
            jsonBody.put("idList", identity);

            // post gets null headers here. The result is returned without any code check, so the
            // caller inspects CreateCombinationsInfo.
            String jsonString = post(apiBaseUrl + "model-combinations/delete", jsonBody.toString(), null, "utf-8");
            DebugLog.error("【http】createCombinations-result = " + jsonString);


            Gson gson = new Gson();
            Type type = new TypeToken<CreateCombinationsInfo>() {
            }.getType();
            CreateCombinationsInfo info = gson.fromJson(jsonString, type);


            return info;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }

    }


    public List<RepairedPIC> deleteRelease(String paintingId) throws AppException {
        try {
            String strUrl = UrlConfig.getUrl("sign") + "latest-paintings/deleteRelease";
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            JSONObject signBody = new JSONObject();
            AppInfo.getVersionCode();
            signBody.put("paintingId", paintingId);
            String bodyStr = signBody.toString();


            DebugLog.info("deleteRelease:传入参数=" + signBody);

            String jsonString = postJson(strUrl, bodyStr, headers, "utf-8", 1000 * 40);

            DebugLog.info("deleteRelease:返回结果result=" + jsonString);

            JSONObject jsonObj = new JSONObject(jsonString);

            List<RepairedPIC> piclist = new ArrayList<>();

            // Only the exact text "[]" counts as an empty result and fails the call. This endpoint
            // has no code check, so a missing obj fails through getString instead.
            if (jsonObj.getString("obj").equals("[]")) {
                DebugLog.info("结果为空");
                throw new AppException(buildErrorMessage(null, null));
            }

            JSONArray array = jsonObj.getJSONArray("obj");

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (TextUtils.isEmpty(item.optString("id")) || item.optString("id").equals("null")) {
                    continue;
                }
                RepairedPIC pItem = RepairedPIC.create(item);
                piclist.add(pItem);
            }

            return piclist;

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }


    /**
     * 查询积分相关记录
     */
    public List<RecordInfo> getRecords(String type) throws AppException {
        try {
            DebugLog.error("【http】getRecord-start");
            // type is appended straight into the path.
            String jsonString = getRequest(UrlConfig.getUrl("sign") + "diamond-records/getRecord/" + type, "utf-8", true);

            DebugLog.error("【http】getRecord-result = " + jsonString);

            Gson gson = new Gson();
            Type type1 = new TypeToken<List<RecordInfo>>() {
            }.getType();
            // This response is also a bare array, mapped straight to List<RecordInfo> with no code
            // check.
            List<RecordInfo> infos = gson.fromJson(jsonString, type1);

            return infos;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }

    }


    public List<RepairedPIC> topUpPainting(String paintingId) throws AppException {
        String strUrl;
        try {
            strUrl = apiBaseUrl + "latest-paintings/topUpPainting/" + paintingId + "/" + UserSessionManager.getCurrentUser().getId();

            String jsonString = getRequest(strUrl, "utf-8", true);

            DebugLog.info("topUpPainting:返回结果result=" + jsonString);


            JSONObject jsonObj = new JSONObject(jsonString);
            if (!jsonObj.getString("code").equals("0")) {
                throw new AppException(jsonObj.getString("reason"));
            } else {
                // optString gives "" only when obj is absent. A JSON null obj becomes the text
                // "null", which passes this check and then fails to parse as an array below,
                // ending in the catch.
                if (TextUtils.isEmpty(jsonObj.optString("obj"))) { // 防止null的情况
                    throw new AppException("置顶失败~");
                }
            }

            List<RepairedPIC> piclist = new ArrayList<>();


            JSONArray array = new JSONArray(jsonObj.optString("obj"));

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (TextUtils.isEmpty(item.optString("id")) || item.optString("id").equals("null")) {
                    continue;
                }
                RepairedPIC pItem = RepairedPIC.create(item);
                piclist.add(pItem);
            }

            return piclist;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

}
