/*
 * Wraps the app's server endpoints as blocking request methods on one shared MeituApi, which
 * getInstance creates after loading UrlConfig. Most methods build a JSON body or query from their
 * arguments and the session user held by UserSessionManager, then send it with the inherited get
 * and post helpers to one of three bases: apiBaseUrl, analyseServerUrl or a UrlConfig.getUrl key.
 * The reply is checked through a code, resultCode or status field and mapped into model objects.
 * Calls that change points or counts often end with refreshUserData, which re-reads and saves the
 * user through loginUser. Many methods also write shared state in AppPrefs, ResourceFileConfig,
 * SessionState and AppConfig.
 */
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
import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.Infos.PrizeRecordInfo;
import com.obvetro.meitubao.Infos.RankInfo;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import java.io.File;
import java.util.concurrent.TimeUnit;
import android.os.Build;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import java.util.UUID;
import com.obvetro.meitubao.Infos.CentersInfo;
import com.obvetro.meitubao.Infos.InviteUserInfo;
import com.obvetro.meitubao.Infos.SellPackageGoogle;
import com.obvetro.meitubao.Infos.TabInfo;
import com.obvetro.meitubao.Infos.Coupon;
import com.obvetro.meitubao.Infos.FreePaintingInfo;
import com.obvetro.meitubao.Infos.UserPagerInfo;
import com.obvetro.meitubao.Infos.VideoModelInfo;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import com.obvetro.meitubao.Infos.FeedbacksInfo;
import android.view.ViewGroup;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import org.json.JSONException;
import com.obvetro.meitubao.Infos.LableInfo;
import android.media.MediaMetadataRetriever;
import com.obvetro.meitubao.Infos.InviteRecordInfo;
import com.obvetro.meitubao.R;
import java.net.URLEncoder;
import com.obvetro.meitubao.Infos.VersionResult;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import com.obvetro.meitubao.Infos.CombinationsLoraInfo;
import com.obvetro.meitubao.Infos.MedalInfo;

/**
 * Every method makes a blocking network call and reports all failures as AppException.
 * Server calls built on HttpHelper. Any failure is reported as AppException: an AppException
 * thrown inside is rethrown unchanged so its message stays intact, and any other exception is
 * wrapped through buildErrorMessage.
 * Request methods for the app's server and the body segmentation service. Except registerUser,
 * they report every failure as an AppException, so callers only need to catch that one type.
 */
// 服务端接口请求：组装 JSON 参数、请求服务器并解析返回结果（悬赏、漫画、视频、支付等功能）。
public class MeituApi extends HttpHelper {

    /**
     * Set lazily by getInstance. Code that reads this field directly, instead of calling
     * getInstance, sees null until the first getInstance call has run.
     */
    public static MeituApi instance;
    /**
     * The base URL is fixed once when the class loads, depending on the channel (接口基础地址，按渠道区分),
     * unless the system property backend.apiBaseUrl names another (the backend stand-in sets it).
     * A channel change needs a restart before it affects the base URL. Every apiBaseUrl request
     * uses it; methods that use UrlConfig.getUrl instead do not follow this choice. Because the
     * field is public and static, any reassignment affects every instance.
     */
    public static String apiBaseUrl = System.getProperty("backend.apiBaseUrl", "https://"+(AppUtils2.isGoogleChannel()?"service-one.example":"service-two.example")+"/api/");

    /**
     * Base for the generation and analysis endpoints: FaceSwap, Text_to_image, Video, AnyText,
     * AnalyseImg, WebmToMp4, Restore and Audio. Unlike apiBaseUrl it is never read from a system
     * property. Because it is public and static, a reassignment changes the target of every later
     * request from every caller.
     */
    public static String analyseServerUrl = "http://203.0.113.10:9500/";


    public final int retryCount;
    public final CountDownLatch latch;
    public boolean done;

    public MeituApi() {
        retryCount = 2048;
        latch = new CountDownLatch(1);
        done = false;
    }

    /**
     * The first call runs UrlConfig.loadUrls and only then creates the shared instance, so the
     * UrlConfig.getUrl lookups in the methods below find their keys. Later calls return the same
     * object and do not reload the URLs here; fetchSysParams and refreshSysParams call loadUrls
     * again after they fetch new system parameters.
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
            // Uses the "sign" base from UrlConfig rather than apiBaseUrl, so this endpoint follows
            // whichever URL table UrlConfig loaded last and ignores the backend.apiBaseUrl
            // property.
            String strUrl = UrlConfig.getUrl("sign") + "user-follows/createFollow";
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            JSONObject signBody = new JSONObject();
            // The follower is always the session user. If getCurrentUser returns null, the getId
            // call throws a NullPointerException, and the catch below turns it into an
            // AppException built by buildErrorMessage.
            signBody.put("followFromUserId", UserSessionManager.getCurrentUser().getId());
            signBody.put("followedUserId", followedUserId);
            String bodyStr = signBody.toString();

            DebugLog.info("createFollow:传入参数=" + signBody);

            // The timeout is 2400000, in the same unit as the 1000 * 40 values passed elsewhere,
            // which makes it sixty times longer than the 40-second image calls.
            String jsonString = postJson(strUrl, bodyStr, headers, "utf-8", 2400000);


            DebugLog.info("createFollow:返回参数=" + jsonString);

            JSONObject jsonObj = new JSONObject(jsonString);
            // getString throws JSONException when code is absent, so a reply without code ends in
            // the catch. A code other than "0" becomes an AppException whose text is the server's
            // reason, which must also be present.
            if (!jsonObj.getString("code").equals("0")) {
                throw new AppException(jsonObj.getString("reason"));
            } else {
                String result = jsonObj.getString("obj");
                List<FollowInfo> list = new ArrayList<>();
                // obj is read as text and parsed again. Android's getString turns an array value
                // into its text, so this works whether the server sent a real array or a string
                // that holds one.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // Every entry gets the isFans flag false. Missing fields fall back to 0 from
                    // optInt and "" from optString. The list returned is whatever list the server
                    // puts in obj after the change.
                    FollowInfo info = new FollowInfo(item.optInt("id"), item.optString("nickName"), item.optString("headImgUrl"), item.optInt("followType"), false, item.optString("headBorderImg"));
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
            // The request shape and the parsing are the same as in createFollow; only the endpoint
            // differs. Keep both methods in step if the follow payload or the FollowInfo
            // constructor changes.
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
                    FollowInfo info = new FollowInfo(item.optInt("id"), item.optString("nickName"), item.optString("headImgUrl"), item.optInt("followType"), false, item.optString("headBorderImg"));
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
            // An empty timeStr makes the fetch incremental: the server timestamp saved earlier
            // under MODELS_TIME is sent, and the server can answer needUpdate false. A non-empty
            // timeStr replaces the stored value for this one request only.
            if (TextUtils.isEmpty(timeStr)) {
                time = PrefsHelper.getInstance().getString("MODELS_TIME");
            } else {
                time = timeStr;
            }
            // time goes into the query string without URL encoding, and modelVersion is always
            // DALLE, whatever the caller needs.
            strUrl = apiBaseUrl + "models/getClientByTime?time=" + time + "&modelVersion=" + "DALLE";

            String jsonString = getRequest(strUrl, "utf-8", true);

            JSONObject jsonObject = new JSONObject(jsonString);

            List<ModelInfo> backList = new ArrayList<>();

            // Only a needUpdate true reply produces a list. Otherwise control leaves the try and
            // the method returns null, so callers must read null as "nothing changed since the
            // stored time", not as an empty model list. A missing needUpdate field makes
            // getBoolean throw, which is wrapped.
            if (jsonObject.getBoolean("needUpdate")) {
                DebugLog.info("Model需要刷新");
                String updateTm = jsonObject.optString("latestUpdateTime");
                // MODELS_TIME is written first, then the raw array goes to
                // ResourceFileConfig.setModelFileName, and only then are the items mapped. Moving
                // these steps changes what is left stored when an item fails to parse.
                if (!TextUtils.isEmpty(updateTm))
                    PrefsHelper.getInstance().putString("MODELS_TIME", jsonObject.getString("latestUpdateTime"));


                JSONArray modelArray = jsonObject.getJSONArray("obj");


                ResourceFileConfig.setModelFileName(modelArray.toString());

                for (int i = 0, len = modelArray.length(); i < len; i++) {
                    JSONObject jsonObject1 = modelArray.getJSONObject(i);
                    // Values are passed by position into ModelInfo, so their order must match its
                    // constructor. All of them use opt* defaults except generateCount, which is
                    // read with getInt; a missing generateCount throws and aborts the whole list.
                    // maxLora defaults to 0.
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
            // imgPath is a file path. The file is decoded through decodeFileLimited and re-encoded
            // by compressToBase64, and the image travels inline in the JSON body as data rather
            // than as a separate upload.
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
                // On code "0" the raw obj text is returned. Android's getString also turns a
                // non-string obj into its text, so callers may receive JSON text instead of a
                // plain value.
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

            // The user id is a path segment. A null current user throws inside the try and is
            // wrapped through buildErrorMessage.
            strUrl = apiBaseUrl + "lottery-records/raffle/" + UserSessionManager.getCurrentUser().getId();

            String jsonString = getRequest(strUrl, "utf-8", true);

            DebugLog.info("getRafflrShow:返回结果result=" + jsonString);

            Gson gson = new Gson();

            // Gson maps the whole reply onto RaffleInfo. An empty body makes fromJson return null,
            // so the getCode call below throws a NullPointerException, which ends as a wrapped
            // AppException.
            RaffleInfo result = gson.fromJson(jsonString, RaffleInfo.class);


            if (!result.getCode().equals("0")) {
                throw new AppException(result.getReason());
            }
            // refreshUserData runs only after a success code. It never runs when the call fails.
            refreshUserData();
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

            // The page number is appended after the user id as the last path segment, exactly as
            // passed; there is no range check here.
            strUrl = apiBaseUrl + "lottery-records/raffle/" + UserSessionManager.getCurrentUser().getId() + "/" + page;

            String jsonString = getRequest(strUrl, "utf-8", true);

            DebugLog.info("getRafflrShow:返回结果result=" + jsonString);

            Gson gson = new Gson();

            RaffleInfoList result = gson.fromJson(jsonString, RaffleInfoList.class);


            if (!result.getCode().equals("0")) {
                throw new AppException(result.getReason());
            }
            // As in getRaffleShow, the user is re-read only after a success code. If that refresh
            // fails, its AppException is thrown and the list that was already parsed is not
            // returned.
            refreshUserData();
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


            // The app's version code goes into the clientVersion query parameter.
            strUrl = apiBaseUrl + "prizes/getShow?clientVersion=" + versionCode;

            String jsonString = getRequest(strUrl, "utf-8", true);

            DebugLog.info("getRafflrShow:返回结果result=" + jsonString);

            Gson gson = new Gson();

            // Unlike the two raffle calls above, this reply's code is not checked. Callers receive
            // the mapped object as it is and must inspect it themselves, and an empty body yields
            // null.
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

            // data is a file path, not image data. The file is decoded with a size limit and
            // re-encoded to base64, then sent together with the style name.
            String mCoverBase64 = ImageUtils.compressToBase64(ImageUtils.decodeFileLimited(data));
            JSONObject jsBody = new JSONObject();
            jsBody.put("data", mCoverBase64);
            jsBody.put("style", style);
            bodyStr = jsBody.toString();

            DebugLog.info("getPencil:传入参数=" + jsBody);

            String jsonString = postJson(strUrl, bodyStr, headers, "utf-8", 1000 * 40);

            DebugLog.info("getPencil:返回结果result=" + jsonString);


            JSONObject jsonObject = new JSONObject(jsonString);
            // Failure is signalled only by resultCode "-1" with a reason. Any other reply is
            // accepted, the base64 result is read from the image field, and an empty value there
            // counts as failure with the text "no image".
            if (jsonObject.optString("resultCode").equals("-1")) {
                String message = jsonObject.optString("reason");
                throw new AppException(message);
            }
            String base64 = jsonObject.optString("image");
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
            // Each path becomes one dataList item. A path containing ".mp4" anywhere is read whole
            // and sent in base64 with type video; any other path is decoded, size-limited and
            // recompressed, then sent with type image. A null or empty paths list still sends an
            // empty dataList.
            if (paths != null && !paths.isEmpty()) {
                for (String path : paths) {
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
            // taskIds is iterated without a null check, so a null list throws a
            // NullPointerException, which is wrapped. Pass an empty list when no task ids apply.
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
                // The created comment is stored on TemplateInfo through setters whose names do not
                // match: id goes to coverUrl, userId to name, nickName to description, headImgUrl
                // to author, headBorderImg to tag, createTime to previewUrl, isAdopt to favorite,
                // liked to vip, releaseStatus to sortOrder and likeCount to count. Readers must
                // take each value back through the matching getter. getRewardComments uses the
                // same layout.
                JSONObject itemSer = new JSONObject(jsonObj.getString("obj"));
                TemplateInfo info = new TemplateInfo();
                info.setCoverUrl(itemSer.getString("id"));
                info.setName(String.valueOf(itemSer.getInt("userId")));
                info.setDescription(itemSer.getString("nickName"));
                info.setAuthor(itemSer.getString("headImgUrl"));
                info.setTag(itemSer.getString("headBorderImg")); //头像框
                info.setPreviewUrl(itemSer.getString("createTime"));
                info.setFavorite(itemSer.getInt("isAdopt") == 1);
                info.setVip(itemSer.getInt("liked") == 1);
                info.setSortOrder(itemSer.getInt("releaseStatus"));
                info.setCount(itemSer.getInt("likeCount"));

                // A JSON null imageUrl leaves tags unset instead of setting an empty list, so
                // readers of getTags must handle null. All other fields are required through
                // getString and getInt.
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
            // key is appended to the path without URL encoding.
            strUrl = UrlConfig.getUrl("sign") + "latest-paintings/getById/" + key;

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            DebugLog.info("getPaintingsById:传入=" + strUrl);

            String jsonString = getRequest(strUrl, "utf-8", true);

            DebugLog.info("getPaintingsById:返回结果result=" + jsonString);

            List<RepairedPIC> piclist = new ArrayList<>();

            // This reply must be a bare JSON array, not the code and obj envelope that most other
            // calls read.
            JSONArray array = new JSONArray(jsonString);

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Android's optString gives "" for a missing id and the text "null" for a JSON
                // null, so both checks are needed. Only entries with a real id reach
                // RepairedPIC.create; the others are skipped without error.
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
     * 删除组合
     */
    public CreateCombinationsInfo deleteCombinations(List<Integer> ids) throws AppException {
        try {
            DebugLog.error("【http】deleteCombinations-start");
            JSONObject jsonBody = new JSONObject();
            // ids must be non-null; each id is added as a number to idList, next to the session
            // user's id.
            jsonBody.put("userId", UserSessionManager.getCurrentUser().getId());
            JSONArray identity = new JSONArray();
            for (Integer id : ids) {
                identity.put(id);
            }
            jsonBody.put("idList", identity);

            // post receives null in place of a header map, unlike the postJson calls that pass a
            // Content-Type header.
            String jsonString = post(apiBaseUrl + "model-combinations/delete", jsonBody.toString(), null, "utf-8");
            DebugLog.error("【http】createCombinations-result = " + jsonString);


            Gson gson = new Gson();
            Type type = new TypeToken<CreateCombinationsInfo>() {
            }.getType();
            // The reply is mapped straight onto CreateCombinationsInfo without checking its code.
            // Callers must look at getCode themselves, as queryCombinations does for its own
            // reply.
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

            // An obj that is exactly the text "[]" counts as failure, and buildErrorMessage(null,
            // null) supplies the text of the AppException. A missing obj makes getString throw
            // instead, which is wrapped.
            if (jsonObj.getString("obj").equals("[]")) {
                DebugLog.info("结果为空");
                throw new AppException(buildErrorMessage(null, null));
            }

            // getJSONArray needs obj to be a real JSON array. A string holding array text throws
            // here, unlike the calls that parse obj through new JSONArray(getString(...)).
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
            // type is a path segment. The reply must be a bare JSON array that Gson maps onto
            // RecordInfo objects; no code is checked, and an empty body yields null.
            String jsonString = getRequest(UrlConfig.getUrl("sign") + "diamond-records/getRecord/" + type, "utf-8", true);

            DebugLog.error("【http】getRecord-result = " + jsonString);

            Gson gson = new Gson();
            Type type1 = new TypeToken<List<RecordInfo>>() {
            }.getType();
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
            // paintingId and then the session user id form the path. This call uses apiBaseUrl,
            // while most neighbouring painting calls use the "sign" URL.
            strUrl = apiBaseUrl + "latest-paintings/topUpPainting/" + paintingId + "/" + UserSessionManager.getCurrentUser().getId();

            String jsonString = getRequest(strUrl, "utf-8", true);

            DebugLog.info("topUpPainting:返回结果result=" + jsonString);


            JSONObject jsonObj = new JSONObject(jsonString);
            if (!jsonObj.getString("code").equals("0")) {
                throw new AppException(jsonObj.getString("reason"));
            } else {
                if (TextUtils.isEmpty(jsonObj.optString("obj"))) { // 防止null的情况
                    throw new AppException("置顶失败~");
                }
            }

            List<RepairedPIC> piclist = new ArrayList<>();


            // obj is parsed from its text, and entries pass the same id filter as the other
            // painting lists before becoming RepairedPIC objects.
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

    /**支付结算 入参消耗金钢数 更新金钢数*/
    public void updateDiamonds(int diamondsCost,String source,String paintingId) throws Exception {
        // A cost of zero or below skips the request entirely, so nothing is sent and the cached
        // diamond count stays unchanged.
        if (diamondsCost > 0) {
            JSONObject obj = new JSONObject();
            // userId is sent as a long parsed from the session user's id. There is no catch in
            // this method and it declares throws Exception, so a non-numeric id or a null user
            // reaches the caller as the raw exception.
            obj.put("userId", Long.parseLong(UserSessionManager.getCurrentUser().getId()));
            obj.put("diamondsCost", diamondsCost);
            obj.put("source", source);
            if(paintingId != null) {
                obj.put("paintingId", paintingId);
            }
            DebugLog.info("【http】updateDiamonds 传入参数 = -------"+obj.toString());
            String url = apiBaseUrl + "diamond-records/updateDiamonds";
            // The reply body must be the new balance as plain text. Integer.valueOf turns it into
            // the cached user's diamonds with no refreshUserData round trip; a reply that is not a
            // plain integer throws NumberFormatException to the caller.
            String updateCount = post(url, obj.toString(), null,"utf-8");
            DebugLog.info("【http】updateDiamonds updateCount = "+updateCount);
            User user = UserSessionManager.getCurrentUser();
            user.setDiamonds(Integer.valueOf(updateCount));
        }
    }

    /** 撤销打赏 */
    public void deleteReward(String id) throws AppException {
        try {
            String url =  UrlConfig.getUrl("sign") + "painting-rewards/delete";
            HashMap<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json");

            JSONObject body = new JSONObject();
            body.put("id",id);

            String param = body.toString();
            DebugLog.info("deleteReward:传入参数=" + body);
            String jsonString = postJson(url,param,headers,"utf-8",60*1000);

            JSONObject jsonObject = new JSONObject(jsonString);
            String code = jsonObject.getString("code");
            // Success needs no further action. Only a code other than "0" matters, and it is
            // raised with the server's reason; a reply without code makes getString throw, which
            // is wrapped.
            if(code.equals("0")){

            }else {
                throw new AppException(jsonObject.getString("reason"));
            }


        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /** 综合接口获取随机描述提示词 */
    public String getRandomCueWord(String cueWordId) throws AppException {
        try {
            // A null id becomes "0" before it is used as a path segment; an empty string is sent
            // as it is.
            if(cueWordId==null){
                cueWordId = "0";
            }

            String url = UrlConfig.getUrl("sign") +"cue-words/getRandomCueWord/"+cueWordId;
            DebugLog.info("getRandomCueWord:传入参数=" + cueWordId);

            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getRandomCueWord:返回结果result=" + result);

            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("resultCode");
            // Only resultCode "-1" counts as failure. Any other reply is returned as the whole raw
            // text, and callers parse it themselves.
            if(resultCode.equals("-1")){
                String reason = jsonObject.optString("reason");
                throw new AppException(reason);
            }else {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * 更新用户信息
     * imageType = 0 表示 服务器url ; imageType= 1 表示本地文件
     */
    public User updateUserInfo(int imageType,String head, String gender, String signature, String description, String sign)
            throws AppException {

        try {
            String url = UrlConfig.getUrl("sign");
            HashMap<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json");

            JSONObject body = new JSONObject();
            // imageType decides how the avatar is sent: 0 sends head as a URL in headImgUrl, 1
            // reads head as a local file and sends it as base64 in headImgData, and any other
            // value sends no avatar field at all.
            if(imageType == 0) {
                body.put("headImgUrl",head);
            } else if(imageType == 1) {
                // 本地文件.
                Bitmap bitmap = BitmapUtils.decodeFileLimited(head);
                String headData = BitmapUtils.compressToBase64(bitmap);
                body.put("headImgData",headData);
            }

            body.put("id",Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
            body.put("gender",gender);
            // The parameters and the keys differ: signature is sent as address, description as
            // nickName and sign as personalSign. Callers must pass the values in this parameter
            // order for them to land under the right keys.
            body.put("address",signature);
            body.put("nickName",description);
            body.put("personalSign",sign);

            String param = body.toString();
            DebugLog.info("updateInfo:传入参数=" + body);
            // 400*100 is 40000, the same timeout as the 40 * 1000 used by other calls.
            String jsonString = postJson(url + "users/updateInfo",param,headers,"utf-8",400*100);
            DebugLog.info("updateInfo:返回结果result=" + jsonString);

            JSONObject jsonObject = new JSONObject(jsonString);
            String code = jsonObject.optString("code");
            // On success obj holds the updated user. It is resolved onto the cached session user,
            // or onto a new User when none exists, and saved with the raw text, so the session
            // matches the server's copy without another login call.
            if(code.equals("0")){
                String addInfo = jsonObject.optString("obj");
                DebugLog.info("根据id获取登录信息result：-------" + jsonString);
                User user = UserSessionManager.getCurrentUser();
                if(user == null) {
                    user = new User();
                }
                user.resolve(addInfo);
                UserSessionManager.saveUser(user, addInfo);
                return user;
            }else {
                String reason = jsonObject.optString("reason");
                throw new AppException(reason);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /** 人脸检测 */
    public int detectFace(String path) throws Exception {
        // The URL key is "decete", spelled exactly so; UrlConfig must hold an entry under that
        // name.
        String url = UrlConfig.getUrl("decete") ;
        HashMap<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");

        Bitmap bitmap = BitmapUtils.decodeFileLimited(path);
        String dataStr = BitmapUtils.compressToBase64(bitmap);
        JSONObject param = new JSONObject();
        param.put("data",dataStr);


        // There is no try block, so network and parse failures reach the caller as the original
        // exceptions. The reply body must be a bare integer; anything else makes Integer.parseInt
        // throw NumberFormatException.
        String result = postJson(url,param.toString(),headers,"utf-8",60*1000);
        DebugLog.info("[人脸检测]result="+result);
        return Integer.parseInt(result);
    }

    /** 根据分组随机获取描述问题提示词 */
    public String getRandomCueWordByTheme(String cueWordId) throws Exception {
        try {
            String url = UrlConfig.getUrl("sign") +"cue-words/getRandomCueWordByTheme";
            HashMap<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json");

            // The theme stored under RANDOM_DESCRIBE_THEME is sent only when it is non-empty;
            // otherwise the server receives just the id.
            String theme = AppPrefs.getInstance().getString("RANDOM_DESCRIBE_THEME");

            JSONObject param = new JSONObject();
            param.put("id",cueWordId);
            if(!TextUtils.isEmpty(theme)) {
                param.put("theme",theme);
            }
            DebugLog.info("getRandomCueWorddoPost:传入参数=" + cueWordId);

            String result = postJson(url,param.toString(),headers,"utf-8",60*1000);
            // An empty reply falls back to the GET endpoint through getRandomCueWord with the same
            // id, and that method's result or AppException is passed through unchanged.
            if(TextUtils.isEmpty(result)){
                return getRandomCueWord(cueWordId);
            }
            DebugLog.info("getRandomCueWorddoPost:返回结果result=" + result);

            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("resultCode");
            // The success rule matches getRandomCueWord: unless resultCode is "-1", the whole raw
            // reply is returned for the caller to parse.
            if(resultCode.equals("-1")){
                String reason = jsonObject.optString("reason");
                throw new AppException(reason);
            }else {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /** 更新点赞数量 */
    public void updateCommentLike(int userId, String commentId) throws AppException {
        JSONObject obj = new JSONObject();
        try {
            // The userId field is always the session user's id. The first argument, although it is
            // named userId, is what the server receives as count.
            obj.put("userId", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
            obj.put("count", userId);
            obj.put("commentId", commentId);
            DebugLog.info("updatePaintingsLatest传入参数：" + obj.toString());
            String url = UrlConfig.getUrl("sign") + "like-reward-comment-records/updateLike";
            String msg = post(url, obj.toString(), null,"utf-8");

            DebugLog.info("updatePaintingsLatest返回结果：" + msg);
            JSONObject sObj = new JSONObject(msg);
            // Two error forms are checked in order: resultCode "-1" first, then code, which must
            // be present for getString and equal "0". Success ends with refreshUserData, so a
            // failed refresh makes the whole call throw.
            String resultCode = sObj.optString("resultCode");
            if(resultCode.equals("-1")){
                throw new AppException(sObj.optString("reason"));
            }
            String errorCode = sObj.getString("code");
            if (errorCode.equals("0")) {
                refreshUserData();
            } else {
                String reason = sObj.optString("reason");
                throw new AppException(reason);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /** 卡通线描提取 */
    public String extractLine(Bitmap bitmap) throws AppException {
        try {
            String api = UrlConfig.getUrl("extractline");
            // A trailing slash is removed from the extractline URL before posting, so the
            // configured value may be stored with or without it; for example "abc/" is posted as
            // "abc".
            String url = api.endsWith("/") ? api.substring(0,api.length()-1) : api;

            HashMap<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json");

            // The caller's bitmap is encoded as given. There is no size limit here, unlike the
            // methods that take a file path.
            String strBase64 = BitmapUtils.compressToBase64(bitmap);

            JSONObject body = new JSONObject();
            body.put("image",strBase64);

            String param = body.toString();
            DebugLog.error("url="+url);
            DebugLog.info("restoreManual传入参数=" + body);
            String jsonString = postJson(url,param,headers,"utf-8",40*1000);
            DebugLog.info("restoreManual返回结果result=" + jsonString);
            DebugLog.error(jsonString);

            JSONObject jsonArray = new JSONObject(jsonString);
            // Only the img field decides success; neither resultCode nor status is read. Any reply
            // without a non-empty img becomes "no image".
            String base64 = jsonArray.optString("img");
            if(TextUtils.isEmpty(base64)){
                throw new AppException("no image");
            }
            return base64;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }



    /** 获取随机积分 */
    public int getRandomDiamonds() throws AppException {
        // The URL is built before the try, so a null current user throws a NullPointerException
        // straight to the caller, outside the -1 fallback below.
        String url = apiBaseUrl + "diamond-records/getRandomPoint/" + UserSessionManager.getCurrentUser().getId();
        try {
            DebugLog.info("getRandomDiamonds 获取随机积分");
            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getRandomDiamonds 获取随机积分 result = " + result);
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            // Every failure after the URL is built returns -1: a code other than "0", a parse
            // error or a network error, which is printed and swallowed. A success reply without
            // obj makes optJSONObject return null; the next call then throws, which also ends at
            // -1.
            if (code.equals("0")) {
                JSONObject objs = jsonObject.optJSONObject("obj");
                return objs.optInt("randomDiamonds");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /** 更新勋章佩戴状态 */
    public void updateMedalWear(int id, String userId, boolean wear) throws AppException {
        try {
            String url = UrlConfig.getUrl("sign");
            HashMap<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json");

            JSONObject body = new JSONObject();
            body.put("medalId",id);
            // userId is parsed to an int; a non-numeric id fails before the request and is
            // wrapped.
            body.put("userId",Integer.valueOf(userId));
            body.put("wear",wear);

            String param = body.toString();
            DebugLog.info("updateMedalWear:传入参数=" + body);
            // 2400*1000 is 2,400,000, the same long timeout as the follow calls.
            String jsonString = postJson(url + "user-medals/updateMedalWear",param,headers,"utf-8",2400*1000);
            DebugLog.info("updateMedalWear:返回参数=" + jsonString);

            JSONObject jsonObject = new JSONObject(jsonString);
            String code = jsonObject.getString("code");
            if(code.equals("0")) {

            } else {
                String reason = jsonObject.getString("reason");
                throw new AppException(reason);
            }

            // After a success code the user is re-read through loginUser on the shared instance,
            // so the session user shows the new medal state. If that re-read fails, this method
            // throws even though the server already accepted the change.
            getInstance().loginUser(UserSessionManager.getCurrentUser().getId());

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /** 换脸：上传源图与目标图，返回结果图 */
    public String textToImage(final Activity activity, String strPath, String strPathOne, final int x, final int y) throws AppException {
        // These two writes happen before any request and are not undone on failure: the socket
        // status becomes "connect" and the painting type key becomes PAINTING.
        PaintTaskSocket.getInstance().status = "connect";
        AppConfig.paintingTypeKey = "PAINTING";
        try {
            // With the Floating_Window preference on, the floating view is set up on the UI
            // thread. When this method runs off the UI thread, runOnUiThread only posts that work,
            // so the request below goes ahead without waiting for it.
            if(AppPrefs.getInstance().getBoolean("Floating_Window")) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 未给出完整位置时使用保存的悬浮窗位置
                        if(x == 0 || y == 0) {
                            final int X = AppPrefs.getInstance().getInt("FLOATING_X");
                            final int Y = AppPrefs.getInstance().getInt("FLOATING_Y");
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = X;
                            params.topMargin = Y;
                            FloatingViewManager.getInstance().setLayoutParams(params);
                            FloatingViewManager.getInstance().init();
                            FloatingViewManager.getInstance().setMessageText("连接中");
                        } else {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = x;
                            params.topMargin = y;
                            FloatingViewManager.getInstance().setLayoutParams(params);
                            FloatingViewManager.getInstance().init();

                            FloatingViewManager.getInstance().setMessageText("连接中");

                        }
                    }
                });
            }
            AppConfig.isOfflineCacheEnabled = true;
            long time = System.currentTimeMillis();
            // The token is the MD5 of the millisecond timestamp followed by a fixed salt, and the
            // same timestamp is sent in the body. Both are taken from the one time value read
            // above, so they always belong together.
            String token = Md5Utils.getStringMd5(time+"TOKEN_SALT_PLACEHOLDER");
            DebugLog.info("Md5加密后token"+time+"-------"+token+"-----");
            String url = analyseServerUrl + "FaceSwap/";
            HashMap<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json");

            String dataStrOne = null;
            String dataStrTwo = null;
            JSONObject body = new JSONObject();
            body.put("vip", UserSessionManager.isVip());
            body.put("timestamp",time);
            body.put("token",token);
            // strPathOne supplies the source image and strPath the target image. Either may be
            // empty, and its field is then left out of the body.
            if(!TextUtils.isEmpty(strPathOne)) {
                Bitmap bitmapOne = BitmapUtils.decodeSafeArgb(strPathOne);
                dataStrOne = BitmapUtils.compressToBase64(bitmapOne);
                body.put("source",dataStrOne);
            }
            if(!TextUtils.isEmpty(strPath)) {
                Bitmap bitmap = BitmapUtils.decodeSafeArgb(strPath);
                dataStrTwo = BitmapUtils.compressToBase64(bitmap);
                body.put("target",dataStrTwo);
            }
            if(UserSessionManager.getCurrentUser() != null) {
                body.put("user_id",Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
            }
            String param = body.toString();
            String jsonString = postJson(url,param,headers,"utf-8",400*50);
            DebugLog.info("Text_to_image:返回结果result=" + jsonString);
            JSONObject jsonObject = new JSONObject(jsonString);
            // status false means failure, and message, which must be present, carries the reason.
            // On success the content field is returned as it is, even when it is empty.
            boolean code = jsonObject.optBoolean("status");
            if(!code){
                String reason = jsonObject.getString("message");
                throw new AppException(reason);
            }else {
                String base64 = jsonObject.optString("content");
                return base64;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    //获取绘画Lora List
    public List<LoraInfo> getPaintingLoras(String modelVersion) throws AppException {
        try {
            // modelVersion goes into the query without encoding, and the reply must be a bare
            // array of lora entries.
            String url = apiBaseUrl + "loras/getRandom?modelVersion=" + modelVersion;
            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getPaintingLoras:返回结果result=" + result);

            List<LoraInfo> allData = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                LoraInfo item = null;
                // All fourteen values are passed by position as strings with optString defaults,
                // so a missing field becomes "". The order must match the LoraInfo constructor;
                // requestLoraList builds LoraInfo in the same order.
                item = new LoraInfo(
                        itemObj.optString("imageUrl"),
                        itemObj.optString("tagName"),
                        itemObj.optString("id"),
                        itemObj.optString("loraRate"),
                        itemObj.optString("loraDescription"),
                        itemObj.optString("show_row"),
                        itemObj.optString("hot"),
                        itemObj.optString("show_order"),
                        itemObj.optString("loraTag"),
                        itemObj.optString("tagType"),
                        itemObj.optString("activateWord"),
                        itemObj.optString("latest"),
                        itemObj.optString("style"),
                        itemObj.optString("modelVersion")
                );

                allData.add(item);
            }
            return allData;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    //将绘画标题同步到服务器
    public boolean updatePainting(RepairedPIC pic) {
        // Reports the outcome as a boolean rather than throwing: true only for code "0". A
        // different code, a parse error, a missing user or a network failure all give false.
        try {
            String url = UrlConfig.getUrl("sign") + "latest-paintings/updatePainting";
            HashMap<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json");

            JSONObject body = new JSONObject();
            body.put("userId",Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
            // Only the title is synced: id and title come from the RepairedPIC and userId from the
            // session.
            body.put("id",pic.getPaintingsId());
            body.put("title",pic.getPaintingsTitle());

            String param = body.toString();
            DebugLog.info("updatePainting:start param = "+param);
            String jsonString = postJson(url,param,headers,"utf-8",600*100);

            DebugLog.info("updatePainting:返回结果result=" + jsonString);

            JSONObject jsonObject = new JSONObject(jsonString);
            String code = jsonObject.optString("code");
            if(code.equals("0")){
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


    public List<RepairedPIC> findPaintingByIdAndUser(String id) throws AppException {
        try {

            String url = UrlConfig.getUrl("sign") + "latest-paintings/findByIdAndUser";
            HashMap<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json");

            JSONObject param = new JSONObject();
            param.put("userId",Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
            param.put("paintingId",id);

            String jsonString = postJson(url,param.toString(),headers,"utf-8",600*100);

            DebugLog.info("findByIdAndUser:返回结果result=" + jsonString);
            List<RepairedPIC> allData = new ArrayList<>();
            JSONObject paintingItem = new JSONObject(jsonString);
            // obj is read as a single painting object, not a list, and it is wrapped in a
            // one-element list. No code is checked, so an error reply without obj gives "" here,
            // which fails to parse and is wrapped.
            JSONObject itemObj = new JSONObject(paintingItem.optString("obj"));
            RepairedPIC item =  RepairedPIC.create(itemObj);
            allData.add(item);

            return allData;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public List<RepairedPIC> getRandomPaintings() throws AppException {
        try {
            // The session id goes through Integer.valueOf, so a non-numeric id fails here before
            // any request.
            String url =UrlConfig.getUrl("sign") + "latest-paintings/getRandom?userId=" + Integer.valueOf(UserSessionManager.getCurrentUser().getId());
            String jsonString = getRequest(url,"utf-8",true);

            DebugLog.info("getRandomPaintings:返回结果result=" + jsonString);
            JSONObject paintingItem = new JSONObject(jsonString);
            List<RepairedPIC> allData = new ArrayList<>();
            // obj must be a real JSON array. Entries without a real id are dropped, as in the
            // other list calls.
            JSONArray listObj = paintingItem.getJSONArray("obj");
            for (int i = 0; i < listObj.length(); i++) {
                JSONObject itemObj = listObj.getJSONObject(i);
                if(!TextUtils.isEmpty(itemObj.optString("id"))
                        && !itemObj.optString("id").equals("null")) {
                    RepairedPIC item =  RepairedPIC.create(itemObj);
                    allData.add(item);
                }
            }



            return allData;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

	/*
	 * 领取奖励
	 */
	public int claimWelfareReward(String userId, int welfareId) throws AppException {
		try {
			JSONObject param = new JSONObject();
			int userDiamonds = UserSessionManager.getCurrentUser().getDiamonds();//用户当前账户
			// userId is sent as the caller passes it, as a string, while most other calls read it
			// from the session.
			param.put("userId", userId);
			param.put("welfareId", welfareId);
			String url ="";
			url = UrlConfig.getUrl("sign");
			DebugLog.info("【http】"+"getReward "+" start");
			String result = post(url + "welfare-centers/getReward",param.toString(), null,
					"utf-8");
			DebugLog.info("【http】"+"getReward "+" end result = " + result);

			JSONObject data = new JSONObject(result);
			String code = data.getString("code");
			// On success obj must hold diamonds, raffleCount and activity, all read with getInt.
			// The first two overwrite the cached user's counters, refreshUserData then re-reads
			// the user, and activity is returned. Example: obj {diamonds:120, raffleCount:3,
			// activity:40} sets 120 and 3 and returns 40.
			if (code.equals("0")) {
				String rstring = data.optString("obj");
				JSONObject d=new JSONObject(rstring);
				int rdiamonds=d.getInt("diamonds");
				int rraffleCount=d.getInt("raffleCount");
				int ractivity=d.getInt("activity");
				DebugLog.info("signIn"+"日志结果："+result);
				UserSessionManager.getCurrentUser().setRaffleCount(rraffleCount);
				UserSessionManager.getCurrentUser().setDiamonds(rdiamonds);
				refreshUserData();
				DebugLog.info("签到之后剩余次数"+UserSessionManager.getCurrentUser().getRaffleCount());
				return ractivity;
			} else {
				String value = data.optString("reason");
				throw new AppException(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}

	/*
	 * 广告统计接口
	 */

	public void uploadAdNotify(String ADID, String uuid) throws AppException {// 上传广告

		JSONObject json = new JSONObject();
		try {
			JSONObject param = new JSONObject();
			JSONObject param1 = new JSONObject();
			// The user is nested as an object that holds only an integer id. ADID is sent as
			// adType and uuid as adId.
			param1.put("id", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
			param.put("user", param1);
			param.put("adType", ADID);
			param.put("adId", uuid);
			DebugLog.info("uploadAD"+"传入参数"+param.toString());

			DebugLog.info("uploadAD" + "参数：" + param.toString());
			// The reply is only logged. No code is checked, so only a network or build error
			// raises an AppException.
			String result = post(apiBaseUrl + "ad-notifies/create",
					param.toString(), null, "utf-8");
			DebugLog.info("uploadAD" + "日志结果：" + result);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}

	/*
	 * 获取账号信息
	 */
	public User getAccount(final List<String> errors, boolean local) {
		// user is filled by the login thread below. It is returned only when that thread finished
		// without errors within the wait.
		final User user = new User();
		// 先获取当前的user
		if (SessionState.currentUser != null) {
			try {
				Logger.logWarning("meitu", "getAccount, user:" + SessionState.currentUser.toString());
				return SessionState.currentUser;
			} catch (Exception ex){
				ex.printStackTrace();
			}
		}
		// 如果当前user还没有，尝试去本地获取
		final User localUser = UserSessionManager.getCurrentUser();
		// localExist needs both a cached user and a non-empty id.
		final boolean localExist = localUser != null && !TextUtils.isEmpty(localUser.getId());
		final String threadName = Thread.currentThread().getName();
		Logger.logWarning("meitu", "getAccount, localExist:" + localExist + ",getLocalValue:" + local + ",threadName:" +  threadName + ",localUser:"+(localUser == null ? "null" : localUser.toString()));
		// With local true, or on the thread named "main", no network call is made and the cached
		// user is returned, which may be null. This keeps the UI thread from waiting up to 3
		// seconds for the login below.
		if(local || threadName.equals("main")){
			// 只取本地值或在主线程时，直接返回本地用户
			return localUser;
		}
		// 这里如果不是走默认理论上就是走第一次接口登陆
		else {
			// A latch of one lets this thread wait for the login thread's countDown, which runs on
			// both the success path and the error path.
			final CountDownLatch latch = new CountDownLatch(1);
			// 如果当前用户已有，或是本地存在默认用户，不进行重新登陆流程
			if(SessionState.currentUser == null || !localExist){
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							// The stored KEY_STR_USERID picks the endpoint: when it is empty the
							// request goes to users/createAndUpd, otherwise the id is added and
							// users/loginUser is called.
							String userId = AppPrefs.getInstance().getString(
									"KEY_STR_USERID");

							JSONObject param = new JSONObject();
							param.put("application", "MEITU");
							user.getParam(param);

							String result;
							if (TextUtils.isEmpty(userId)) {
								Logger.logWarning("meitu", "users/createAndUpd," + param.toString());
								result = post(apiBaseUrl + "users/createAndUpd",
										param.toString(), null, "utf-8");
								Logger.logWarning("meitu", "users/createAndUpd," + result);
							} else {
								param.put("id", userId);

								Logger.logWarning("meitu", "users/loginUser," + param.toString());
								result = post(apiBaseUrl + "users/loginUser",
										param.toString(), null, "utf-8");
								Logger.logWarning("meitu", "users/loginUser," + param.toString() + ",res:" + result);
							}

							// On success the reply is resolved into user, published in
							// SessionState.currentUser and saved through UserSessionManager. All
							// of this happens on the worker thread before countDown.
							user.resolve(result);
							LogUtil.info("success");

							SessionState.currentUser = user;

							UserSessionManager.saveUser(user, result);
						} catch (Exception ex) {
							ex.printStackTrace();
							String errorMsg = buildErrorMessage(ex, "");
							errors.add(errorMsg);
							LogUtil.info(errorMsg);
						}
						// countDown sits outside the try, so it runs whether login succeeded or
						// failed, and the waiting thread is released as soon as the login
						// finishes.
						latch.countDown();
					}
				};
				thread.start();
			}
			
			long realCount = 0;
			// 最多等待登陆线程3秒
			try {
				// await returns after at most 3000 ms. getCount then shows whether the thread
				// finished (0) or is still running (1). An interrupt is treated the same as a
				// timeout.
				latch.await(3000, TimeUnit.MILLISECONDS);
				realCount = latch.getCount();

			} catch (InterruptedException e) {
				realCount = 1;
				e.printStackTrace();
			}
			// A timeout adds "time out" to errors. The login thread keeps running and may still
			// set SessionState.currentUser after this method has returned.
			if(realCount > 0){
				errors.add("time out");
			}
			// 本地有默认但是联网没有默认，则用本地默认
			if(errors.size() > 0){
				if(localExist){
					return localUser;
				} else {
					return null;
				}
			} else {
				return user;
			}
		}
	}

	/*
	 * 获取评论列表
	 */
	public List<TemplateInfo> getRewardComments(String rewardId, int userId, int page)
			throws AppException {
		try {
			String url = UrlConfig.getUrl("sign") + "reward-comments/getByReward";

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");

			// userId is the viewer's id supplied by the caller, and page is sent as it is.
			JSONObject jsonData = new JSONObject();
			jsonData.put("rewardId", rewardId);
			jsonData.put("userId", userId);
			jsonData.put("page", page);
			int timeOut = 60000;


			String res = postJson(url, jsonData.toString(),
					headers, "utf-8", timeOut);
			JSONObject root = new JSONObject(res);
			String code = root.getString("code");
			if (code.equals("0")) {
				// Each comment is stored on TemplateInfo with the same reused setters as
				// createRewardComment, so both readers see one layout. All fields except imageUrl
				// are required.
				List<TemplateInfo> templates = new ArrayList<TemplateInfo>();
				JSONArray array = new JSONArray(root.getString("obj"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject data = array.getJSONObject(i);
					TemplateInfo template = new TemplateInfo();
					template.setCoverUrl(data.getString("id"));
					template.setName(String.valueOf(data.getInt("userId")));
					template.setDescription(data.getString("nickName"));
					template.setAuthor(data.getString("headImgUrl"));
					template.setTag(data.getString("headBorderImg"));
					template.setPreviewUrl(data.getString("createTime"));
					template.setFavorite(data.getInt("isAdopt") == 1);
					template.setVip(data.getInt("liked") == 1);
					template.setSortOrder(data.getInt("releaseStatus"));
					template.setCount((data.getInt("likeCount")));
					if (!data.isNull("imageUrl")) {
						List<String> tags = new ArrayList<String>();
						JSONArray imageUrlArray = data.getJSONArray("imageUrl");
						for (int j = 0; j < imageUrlArray.length(); j++) {
							tags.add(imageUrlArray.getString(j));
						}
						template.setTags(tags);
					}
					templates.add(template);
				}
				return templates;
			} else {
				String value = root.getString("reason");
				throw new AppException(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}

	public String getRankPointReward() throws AppException {
		// Without a logged-in user, "" is returned and no request is made.
		if (!UserSessionManager.isLoggedIn())
			return "";
		// This method does not throw for request or parse failures; result keeps its last value. A
		// network error returns "", a parse error or a code other than "0" returns the whole raw
		// reply, and success returns obj as text.
		String url = apiBaseUrl + "users/getRankPoint/" + UserSessionManager.getCurrentUser().getId();
		String result = "";
		try {
			DebugLog.info("getRankPoint "+"获取排行榜奖励");
			result = getRequest(url, "utf-8",true);
			DebugLog.info("getRankPoint "+"获取排行榜奖励"+" result = " + result);
			JSONObject data = new JSONObject(result);
			String code = data.optString("code");
			if (code.equals("0")) {
				result = data.optString("obj");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/*
	 * PM文字转头像
	 */
	public String[] textToImage(String textTitle, int startPosition , int endPosition, String textColor)
			throws AppException {
		try {
			// textTitle is used as an image file path, not as text. The file is decoded,
			// size-limited and sent as image to the idphoto URL. startPosition is sent as width
			// and endPosition as height.
			String url = UrlConfig.getUrl("idphoto");

			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");

			Bitmap bmp = ImageUtils.decodeFileLimited(textTitle);

			long times = System.currentTimeMillis();
			// The token is the MD5 of the timestamp followed by a fixed salt, and that same
			// timestamp is sent with it.
			String token = Md5Utils.getStringMd5(times + "SIGN_SALT_PLACEHOLDER");
			String imgstr = ImageUtils.compressToBase64(bmp);
			JSONObject jsonData = new JSONObject();
			jsonData.put("timestamp", times);
			jsonData.put("token", token);
			// user_id is optional here: without a current user the field is left out instead of
			// the call failing.
			if(UserSessionManager.getCurrentUser() !=null) {
				jsonData.put("user_id", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
				DebugLog.info("传入用户ID》》》》》"+UserSessionManager.getCurrentUser().getId());
			}
			jsonData.put("app_name","安卓图趣AI:"+ AppUtil.getVersionName());
			jsonData.put("height", endPosition);
			jsonData.put("width", startPosition);
			jsonData.put("color", textColor);
			jsonData.put("image", imgstr);
			String param = jsonData.toString();

			DebugLog.info("Text_to_image:"+"传入参数=" + jsonData);
			String res = postJson(url, param, headers, "utf-8", 40000);
			DebugLog.info("Text_to_image:"+"返回结果result=" + res);
			JSONObject root = new JSONObject(res);
			// status false raises an AppException whose text is the whole raw reply. On success
			// hd_img must be non-empty, and it is returned as the only element of the array.
			if (!root.optBoolean("status")) {
				throw new AppException(res);
			}
			String hdImage = "";
			 hdImage = root.optString("hd_img");

			if (TextUtils.isEmpty(hdImage.toString())) {
				throw new AppException("画作制作失败~");
			}
			return new String[] { hdImage };
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}
	
	/**
	 * 图趣家个人抽奖记录
	 */
	public PrizeRecordInfo getPrizeRecord() throws AppException {
		try {
			String url = apiBaseUrl + "lottery-records/getRecord/"
					+ UserSessionManager.getCurrentUser().getId();
			String res = getRequest(url, "utf-8",true);
			DebugLog.info("getRecord:"+"返回结果result=" + res);

			// Gson maps the whole reply. Only code "0" returns it; another code throws with
			// getReason. An empty body leaves records null, so getCode throws and the error is
			// wrapped.
			PrizeRecordInfo records = new Gson().fromJson(res, PrizeRecordInfo.class);
			if (records.getCode().equals("0")) {

				return records;
			} else {
				String value = records.getReason();
				throw new AppException(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}

	/*
	 * 更新用户信息
	 */
	public boolean updateUser(User user) {
		try {
			// Only id, realName and idNumber are sent, to users/loginUser, the same endpoint used
			// to re-read the user. The reply is treated as the full user record.
			JSONObject param = new JSONObject();
			param.put("id", user.getId());
			param.put("realName", user.getRealName());
			param.put("idNumber", user.getIdNumber());
			DebugLog.info("updateUser," + param.toString());
			String result = post(apiBaseUrl + "users/loginUser",
					param.toString(), null, "utf-8");
			DebugLog.info("updateUser " + " result"+ result);
			// Any non-null reply is resolved into the passed user, which then replaces
			// SessionState.currentUser and is saved. Every exception is swallowed and reported
			// only as false.
			if(result !=null) {
				user.resolve(result);
				SessionState.currentUser = user;

				UserSessionManager.saveUser(user, result);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public String createMotionVideo(String imgPath, int videoType) throws AppException {
		try {

			String url;
			url = UrlConfig.getUrl("motion");
			// A trailing slash on the motion URL is removed before use.
			if (url.endsWith("/")) {
				url = url.substring(0, url.length() - 1);
			}

			String apiName = "";

			apiName = url;

			HashMap<String, String> headers = new HashMap<String, String>();
			// The header declares form encoding while the body below is JSON text.
			headers.put("Content-Type", "application/x-www-form-urlencoded");

			Bitmap bmp = ImageUtils.decodeFileLimited(imgPath);
			String imgstr = ImageUtils.compressToBase64(bmp);
			// The token is a 32-character slice of the base64 text that starts 133 characters
			// before its end. Example: for a 1000-character string it is characters 867 to 898. A
			// string shorter than 133 characters makes substring throw, which is wrapped.
			String sign = imgstr.substring(imgstr.length() - 133, imgstr.length() - 133 + 32);
			JSONObject jsonData = new JSONObject();
			jsonData.put("video", videoType);
			jsonData.put("token", sign);
			jsonData.put("data", imgstr);
			jsonData.put("app_name", "安卓图趣AI:" + AppTu.getInstance().getVersionName());
			jsonData.put("channel", 2);

			String res = postJson(apiName, jsonData.toString(), headers, "utf-8", 100000);
			jsonData.put("data", "");
			jsonData.put("token", "");
			DebugLog.info("动态照片结果" + res);

			JSONObject root = new JSONObject(res);
			String resultCode = root.optString("resultCode");
			// Failure checks run in order: resultCode "-1" with its reason, then error_code, which
			// counts as 0 when missing. A non-zero code becomes the text "code,msg", for example
			// "500,busy".
			if (resultCode.equals("-1")) {
				String value = root.optString("reason");
				throw new AppException(value);
			} else {
				int errorCode = root.optInt("error_code");
				if (errorCode == 0) {
					String videoBase64 = root.optString("video");
					if (TextUtils.isEmpty(videoBase64)) {
						throw new AppException("no video");
					}
					// The base64 video is written to a new .mp4 file named by the current time in
					// the gif directory. A file of length 0 after writing counts as failure;
					// otherwise the absolute path is returned.
					File videoFile = new File(FileUtil.getExternalOrInternalDir("gif"),
							System.currentTimeMillis() + ".mp4");
					ImageUtils.saveBase64ToFile(videoBase64, videoFile);
					if (videoFile.length() <= 0) {
						throw new AppException("generate error");
					}
					return videoFile.getAbsolutePath();
				}
				String value = errorCode + "," + root.optString("msg");
				throw new AppException(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}

	public User createAndUpdateUser(String userId, String phoneNumber) {
		// 先获取当前用户信息
		User user = UserSessionManager.getCurrentUser();

		try {
			JSONObject param = new JSONObject();
			param.put("id", userId);
			param.put("phoneNumber", phoneNumber);

			DebugLog.error("【http】" + "userdapteUser" + " user = " + param);
			String result = post(apiBaseUrl + "users/createAndUpd",
					param.toString(), null, "utf-8");
			DebugLog.error("【http】" + "userdapteUser" + " result = " + result);
			Logger.logWarning("meitu", param.toString() + ",res:" + result);
			// The reply changes the cached session user in place before it is saved. Any failure
			// returns null instead of throwing.
			user.resolve(result);

			UserSessionManager.saveUser(user, result);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return user;
	}

	// 获取排行榜列表
	public List<RankInfo> getRankList(String rankType, String time) {
		// Returns the parsed list on success and null on any failure, with the exception
		// discarded. No code field is checked; obj only has to be an array.
		List<RankInfo> list = new ArrayList<RankInfo>();
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("type", rankType);
			jsonData.put("userId", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
			jsonData.put("time", time);
			DebugLog.info("【http】" + "getRankList" + " start");
			String result = post(apiBaseUrl + "users/getRank", jsonData.toString(), null,
					"utf-8");
			DebugLog.info("【http】" + "getRankList result = " + result);

			JSONObject data = new JSONObject(result);
			JSONArray array = data.getJSONArray("obj");
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				RankInfo item = new RankInfo();
				// Missing fields take 0 from optInt and "" from optString.
				item.setId(json.optInt("id"));
				item.setCount(json.optInt("count"));
				item.setFollowed(json.optInt("followed"));
				item.setNickName(json.optString("nickName"));
				item.setHeadBorderImg(json.optString("headBorderImg"));
				item.setHeadImgUrl(json.optString("headImgUrl"));
				list.add(item);
			}
			return list;
		} catch (Exception e) {
		}
		return null;
	}

	public void reportFunctionClick(String clickFrom) throws Exception {
		// There is no try: any failure reaches the caller as the original exception, and the reply
		// is only logged. The user is nested as an object with an integer id, and the user's vip
		// value is sent alongside.
		JSONObject jsonData = new JSONObject();
		JSONObject user = new JSONObject();
		user.put("id", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
		jsonData.put("user", user);
		jsonData.put("clickFrom", clickFrom);
		jsonData.put("vip",UserSessionManager.getCurrentUser().getVip());
		DebugLog.info("【http】" + "functionClicks" + " 传入参数 = " + "-------" + jsonData.toString());
		String result = post(apiBaseUrl + "function-clicks/create",
				jsonData.toString(), null, "utf-8");
		DebugLog.info("【http】" + "functionClicks" + " = " + result);
	}

	/*
	 * 更新最新作品计数
	 */
	public void updateLatestPaintingCount(String type, int count,String paintingId) throws AppException {
		JSONObject jsonData = new JSONObject();
		try {

			jsonData.put("userId", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
			jsonData.put("type", type);
			jsonData.put("count", count);
			jsonData.put("paintingId",paintingId);
			DebugLog.info("updatePaintingsLatest传入参数："+jsonData.toString());
			String url = UrlConfig.getUrl("sign") + "latest-paintings/updateCount";
			String res = post(url, jsonData.toString(), null, "utf-8");
			DebugLog.info("updatePaintingsLatest返回结果："+res);
			JSONObject root = new JSONObject(res);
			// Three outcomes raise an AppException in turn: resultCode "-1" with its reason, code
			// "1002" with a fixed message that today's votes are used up, and any other code
			// besides "0" with its reason. Only code "0" refreshes the user.
			String resultCode = root.optString("resultCode");
			if (resultCode.equals("-1")) {
				String value = root.optString("reason");
				throw new AppException(value);
			} else {
				String code = root.getString("code");
				if (code.equals("1002")) {

					throw new AppException("今日投票次数已用完~");
				} else {
					if (!code.equals("0")) {
						String value = root.optString("reason");

						throw new AppException(value);
					} else
						refreshUserData();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}

	}

	public List<RepairedPIC> getWorkPaintings(int paintingTagId, int page) throws AppException {
		try {
			String url = UrlConfig.getUrl("sign") + "latest-paintings/getAllReleasesByUser/"+UserSessionManager.getCurrentUser().getId()+"?page=" + page;
			// A negative paintingTagId means no tag filter; 0 and above are appended. Example: tag
			// 5 and page 2 end the URL with "?page=2&paintingTagId=5".
			if (paintingTagId >=0) {
				url +="&paintingTagId=" + paintingTagId + "";

			}
			DebugLog.info("【http】 geWorkPaintings url = " + url);
			String res = getRequest(url, "utf-8",true);
			JSONObject root = new JSONObject(res);
			DebugLog.info("返回结果"+res);
			String code = root.getString("code");
			if(code.equals("0")) {
				String content = root.getString("obj");
				List<RepairedPIC> pictures = new ArrayList<RepairedPIC>();
				JSONArray array = new JSONArray(content);
				for (int i = 0;i < array.length();i ++){
					JSONObject json = array.getJSONObject(i);

					if(TextUtils.isEmpty(json.optString("id")) || json.optString("id").equals("null"))
						continue;
					pictures.add(RepairedPIC.create(json));
				}
				return pictures;
			}else{
				throw new AppException(root.getString("reason"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException)
				throw (AppException) e;
			throw new AppException(buildErrorMessage(e, null));
		}
	}

    /**
     * 上传任务失败日志
     */
    public  String uploadTaskFailLog(String taskFailJson) throws AppException {

        JSONObject json = new JSONObject();

        try {

            JSONObject param = new JSONObject();

            JSONObject userJson = new JSONObject();
            userJson.put("id", UserSessionManager.getCurrentUser().getId());
            // user is sent as the text of a JSON object, not as a nested object as in
            // uploadAdNotify, so the server receives a string such as {"id":"42"}.
            param.put("user", userJson.toString());
            param.put("phoneNumber", UserSessionManager.getCurrentUser().getPhoneNumber());
            param.put("countryCode", UserSessionManager.getCurrentUser().getCountryCode());
            param.put("osVersion", Build.VERSION.RELEASE);
            param.put("clientVersion", AppTu.getInstance().getVersionName());
            param.put("deviceModel", Build.MODEL);
            param.put("loginChannel", "ANDROID");
            // loginSubChannel is read from the UMENG_CHANNEL meta-data entry of the app.
            param.put("loginSubChannel", AppUtil.getMetaDataString("UMENG_CHANNEL"));
            param.put("phoneBrand", Build.BRAND);
            param.put("application", "MEITU");
            param.put("content",taskFailJson);

            DebugLog.info("传入参数"+param.toString());
            DebugLog.info("上传日志参数："+ param.toString());

            String url = UrlConfig.getUrl("sign");
            url += "task-fail-logs/uploadLog";

            // The raw reply is returned without a code check. The generation methods call this
            // from pool threads and ignore its AppException, so a failed upload never reaches
            // their callers.
            String result = post(url, param.toString(), null, "utf-8");

            DebugLog.info("上传日志结果："+result);

            return result;


        } catch (Exception e) {
            e.printStackTrace();

            if (e instanceof AppException) {
                throw (AppException) e;
            }

            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * Re-reads the current user (users/loginUser), as the callers do after a call that changes
     * points, counts or membership; any failure comes back as an AppException.
     */
    public void refreshUserData() throws AppException {
        try {
            // A null current user throws here, and the exception is wrapped through
            // buildErrorMessage like any other non-AppException from loginUser.
            loginUser(UserSessionManager.getCurrentUser().getId());
        } catch (Exception e) {
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public User loginUser(String openId) throws Exception {
        // A fresh User is used only to build the request, through getParam with openId. The reply
        // is resolved into the cached session user instead, or into a new User when none exists.
        User user = new User();

        JSONObject jsonObject = new JSONObject();
        user.getParam(jsonObject, openId);

        DebugLog.info("根据id获取登录信息staet"+jsonObject.toString());
        String url = apiBaseUrl+"users/loginUser";
        // There is no try: exceptions leave as declared. refreshUserData and updateMedalWear wrap
        // them into AppException.
        String result = post(url, jsonObject.toString(), null, "utf-8");
        DebugLog.info("根据id获取登录信息result："+"-------"+result);

        User nowUser = UserSessionManager.getCurrentUser();
        if(nowUser==null){
            nowUser= new User();
        }
        nowUser.resolve(result);

        // saveUser stores both the resolved object and the raw reply text.
        UserSessionManager.saveUser(nowUser,result);

        return nowUser;
    }

    public List<LocalResource> getRewardsByUser(int currentPage,Integer releaseStatus,int userId) throws AppException {
        try {
            String url = UrlConfig.getUrl("sign");
            url += "painting-rewards/getByUser";

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("page", currentPage);
            // A null releaseStatus leaves that filter out. Any value, including 0, is sent.
            if (releaseStatus != null) {
                jsonObject.put("releaseStatus", releaseStatus);
            }

            String param = jsonObject.toString();
            DebugLog.info("getRewardListByUser:传入参数="+param);

            String result = postJson(url, param, headers, "utf-8", 60000);

            JSONObject jsonData = new JSONObject(result);

            String resultCode = jsonData.optString("resultCode");

            // resultCode "-1" is checked before code; then code must be present and equal "0".
            if(resultCode.equals("-1")){

                String reason = jsonData.optString("reason");

                throw new AppException(reason);
            }

            String code = jsonData.getString("code");
            if (!code.equals("0")) {
                throw new AppException(jsonData.getString("reason"));
            }

            List<LocalResource> list = new ArrayList<>();

            JSONArray jsonArray = new JSONArray(jsonData.getString("obj"));
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObj = jsonArray.getJSONObject(i);

                // Reward fields are stored in LocalResource setters whose names do not match them.
                // For example, nickName goes to path, rewardPoint to width, isEnd to selected and
                // releaseStatus to index. Readers must take each value back from the same field it
                // was stored in.
                LocalResource ls = new LocalResource();
                ls.setId(jsonObj.getString("id"));
                ls.setName(String.valueOf(jsonObj.getInt("userId")));
                ls.setPath(jsonObj.getString("nickName"));
                ls.setThumbnail(jsonObj.getString("headImgUrl"));
                ls.setMd5(jsonObj.getString("headBorderImg"));

                ls.setVersion(jsonObj.getString("title"));
                ls.setLocalPath(jsonObj.getString("content"));
                ls.setWidth(jsonObj.getInt("rewardPoint"));
                ls.setKind(jsonObj.getString("createTime"));
                ls.setExtra(jsonObj.getString("endTime"));
                ls.setPosition(jsonObj.getInt("publicScope"));
                ls.setSelected(jsonObj.getInt("isEnd") == 1);
                ls.setPageCount(jsonObj.getInt("rewardNumber"));

                ls.setIndex(jsonObj.getInt("releaseStatus"));

                //没有权限的时候没有图片
                if(!jsonObj.isNull("imageUrl")){

                    List<String> imgList = new ArrayList<>();
                    JSONArray urlArray = jsonObj.getJSONArray("imageUrl");
                    for (int j = 0; j < urlArray.length(); j++) {
                        imgList.add(urlArray.getString(j));

                    }
                    ls.setFiles(imgList);
                }


                list.add(ls);
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();

            if (e instanceof AppException) {
                throw (AppException) e;
            }

            throw new AppException(buildErrorMessage(e, null));
        }

    }

    public String uploadImageToOss(File file) throws AppException {
        // The upload runs asynchronously inside the OSS SDK. This latch and the shared map let the
        // method block until a callback fires and then learn whether it succeeded.
        final CountDownLatch success = new CountDownLatch(1);
        final HashMap<String, Object> map = new HashMap<>();

        // The credentials come from the preferences that refreshUploadToken writes. Call that
        // method first; otherwise the defaults are "" and the client is built with empty values.
        String accessKeyId = (String) PreferenceHelper.getPreference("KEY_STR_ACCESS_KEY_ID", "");
        String accesskeySecret = (String) PreferenceHelper.getPreference("KEY_STR_ACCESS_KEY_SECRET", "");
        String securityToken = (String) PreferenceHelper.getPreference("KEY_STR_SECURITY_TOKEN", "");
        String uploadFileUrl = "";

        // Each upload gets a random UUID key under a fixed folder with a .jpg suffix, whatever the
        // file's real type.
        String key = "retouch/PICSTORE/" + UUID.randomUUID().toString() + ".jpg";

        // The bucket name is fixed here; the endpoint comes from the ossEndpoint URL key.
        PutObjectRequest put = new PutObjectRequest("socialgram", key, file.getAbsolutePath());


        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

            @Override
            public void onProgress(PutObjectRequest request, long currentSize,
                                   long totalSize) {

                map.put("fileSize", totalSize);

            }
        });

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accesskeySecret, securityToken);

        OSSClient oss = new OSSClient(AppTu.getInstance(), UrlConfig.getUrl("ossEndpoint"), credentialProvider, null);
        oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                    @Override
                    public void onFailure(PutObjectRequest request,
                                          ClientException clientException,
                                          ServiceException serviceException) {

                        if (clientException != null) {

                            clientException.printStackTrace();

                            DebugLog.error("clientExcepion:" + clientException);

                        }

                        if (serviceException != null) {

                            DebugLog.error("serviceException:" + serviceException);

                        }

                        // The stored expiration text is logged on failure. succeed is never set on
                        // this path, so after the latch is released the method throws.
                        DebugLog.error((String) PreferenceHelper.getPreference("KEY_STR_EXPIRATION", ""));

                        success.countDown();

                    }

                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                        DebugLog.info("UploadSuccess");

                        DebugLog.info(result.getETag());

                        DebugLog.info(result.getRequestId());

                        // succeed is written before countDown, and the latch makes that write
                        // visible to the waiting thread once await returns.
                        map.put("succeed", true);

                        success.countDown();
                    }
                });

        try {

            // Waits up to 120 seconds. On a timeout or an interrupt the map has no succeed entry
            // and the upload-failed AppException is thrown. Success returns the ossUrl base
            // followed by the object key.
            success.await(120, TimeUnit.SECONDS);

        } catch (InterruptedException e) {

            e.printStackTrace();

        }


        if (map.containsKey("succeed")) {

            uploadFileUrl = UrlConfig.getUrl("ossUrl") + key;

        } else {

            throw new AppException("上传失败");

        }

        return uploadFileUrl;
    }

    /**
     * 获取AI编辑功能
     */
    public List<AIFunctionInfo> getAiFunctions(String time, Activity act) throws AppException {

        try {
            String latestTime = time;

            // Uses the same incremental scheme as getModels with CONTROL_NETS_TIME. The night-mode
            // state of act is sent as isBlack.
            if (TextUtils.isEmpty(time)) {
                latestTime = AppPrefs.getInstance().getString("CONTROL_NETS_TIME");
            }
            String url = apiBaseUrl+"control-nets/getAllByTime?time=" + latestTime + "&isBlack=" + NightModeInflater.getInstance().isNightMode(act);

            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getPaintings:返回结果result=" + result);

            List<AIFunctionInfo> aiFunctions = new ArrayList<>();

            JSONObject isNeedUpdate = new JSONObject(result);
            //true 需要更新
            if (isNeedUpdate.getBoolean("needUpdate")) {
                // Without an update the method returns null, meaning nothing changed since the
                // stored time. With one, the timestamp is stored before the raw array is passed to
                // setControlNetsFileName and the items are parsed.
                DebugLog.info("ControlNets需要刷新");
                if (!TextUtils.isEmpty(isNeedUpdate.optString("latestUpdateTime"))) {
                    AppPrefs.getInstance().putString("CONTROL_NETS_TIME", isNeedUpdate.getString("latestUpdateTime"));

                }
                JSONArray jsonArray = isNeedUpdate.getJSONArray("obj");
                ResourceFileConfig.setControlNetsFileName(jsonArray.toString(), act);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    int id = jsonObj.optInt("id");
                    String imageUrl = jsonObj.optString("imageUrl");
                    String name = jsonObj.optString("name");
                    String param = jsonObj.optString("param");
                    String template = jsonObj.optString("template");
                    String instanceName = jsonObj.optString("_instanceName");
                    String tip = jsonObj.optString("tip");
                    String tipUrl = jsonObj.optString("tipUrl");
                    // syncImage, faceRestore and faceEditor are required and read with getBoolean,
                    // which throws when they are missing; enableMultiple defaults to false.
                    boolean syncImage = jsonObj.getBoolean("syncImage");
                    boolean faceRestore = jsonObj.getBoolean("faceRestore");
                    boolean faceEditor = jsonObj.getBoolean("faceEditor");
                    boolean enableMultiple = jsonObj.optBoolean("enableMultiple");

                    AIFunctionInfo aiFunctionInfo = new AIFunctionInfo(id, imageUrl, name, param, template, instanceName, tip, tipUrl, syncImage, faceRestore, faceEditor,enableMultiple);

                    aiFunctions.add(aiFunctionInfo);

                }
                return aiFunctions;
            } else {

                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();

            if (e instanceof AppException) {
                throw (AppException) e;
            }

            throw new AppException(buildErrorMessage(e, null));
        }
    }

/***
 * 根据模板和lora进行搜索
 * */
public List<RepairedPIC> searchPaintingsByModelOrLora(int modelId, int loraId,int currentPage) throws AppException {
    try {


        String url = UrlConfig.getUrl("sign");
        url += "latest-paintings/searchByModelOrLora";

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", UserSessionManager.getCurrentUser().getId());
        jsonObject.put("page", currentPage);
        // 0 means no filter for either id, so the request carries both, one or neither of modelId
        // and loraId.
        if(modelId!=0){
            jsonObject.put("modelId", modelId);
        }
        if(loraId!=0){
            jsonObject.put("loraId", loraId);
        }

        String param = jsonObject.toString();
        DebugLog.info("getSearchPaintingForModelOrLora:传入参数="+jsonObject);

        String result = postJson(url, param, headers, "utf-8", 60000);

        DebugLog.info("getSearchPaintingForModelOrLora:返回结果result="+result);



        JSONObject jsonData = new JSONObject(result);




        // An empty result is reported as an error, with text from buildErrorMessage(null, null),
        // so a caller paging past the last results gets an AppException instead of an empty list.
        if(jsonData.getString("obj").equals("[]")){
            DebugLog.info("结果为空");

            throw new AppException(buildErrorMessage(null,null));

        }

        List<RepairedPIC> list = new ArrayList<>();

        JSONArray jsonArray = jsonData.getJSONArray("obj");
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObj = jsonArray.getJSONObject(i);
            if(TextUtils.isEmpty(jsonObj.optString("id")) || jsonObj.optString("id").equals("null")){
                continue;
            }

            RepairedPIC picInfo = RepairedPIC.create(jsonObj);

            list.add(picInfo);
        }




        return list;
    } catch (Exception e) {
        e.printStackTrace();

        if (e instanceof AppException) {
            throw (AppException) e;
        }

        throw new AppException(buildErrorMessage(e, null));
    }

}


    /**
     * 上传客户端日志
     * @param clientLogJson
     */
    public  String uploadClientLog(String clientLogJson) throws AppException {

        JSONObject json = new JSONObject();

        try {

            // Builds the same device and user payload as uploadTaskFailLog and posts it to
            // client-logs/uploadLog. Keep the two in step if the log format changes.
            JSONObject param = new JSONObject();

            JSONObject userJson = new JSONObject();
            userJson.put("id", UserSessionManager.getCurrentUser().getId());
            param.put("user", userJson.toString());
            param.put("phoneNumber", UserSessionManager.getCurrentUser().getPhoneNumber());
            param.put("countryCode", UserSessionManager.getCurrentUser().getCountryCode());
            param.put("osVersion", Build.VERSION.RELEASE);
            param.put("clientVersion", AppTu.getInstance().getVersionName());
            param.put("deviceModel", Build.MODEL);
            param.put("loginChannel", "ANDROID");
            param.put("loginSubChannel", AppUtil.getMetaDataString("UMENG_CHANNEL"));
            param.put("phoneBrand", Build.BRAND);
            param.put("application", "MEITU");
            param.put("content",clientLogJson);

            DebugLog.info("传入参数"+param.toString());
            DebugLog.info("上传日志参数："+ param.toString());

            String url = UrlConfig.getUrl("sign");
            url += "client-logs/uploadLog";

            String result = post(url, param.toString(), null, "utf-8");

            DebugLog.info("上传日志结果："+result);

            return result;


        } catch (Exception e) {
            e.printStackTrace();

            if (e instanceof AppException) {
                throw (AppException) e;
            }

            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * 获取AW推荐词
     */
    public String  fetchAllAnimeWordsJson() throws AppException {

        try {
            DebugLog.info("getAllDetalis开始请求");
            // String.format with no arguments returns the text unchanged, as long as it contains
            // no percent sign.
            String url = String.format(apiBaseUrl + "anime-words/getAll");

            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getAllDetalis:" + url + "-----" + "result:" + result);

            JSONObject jsonObject = new JSONObject(result);

            // Returns obj as array text. No code is checked, and a missing obj makes getJSONArray
            // throw, which is wrapped.
            JSONArray jsonArray = jsonObject.getJSONArray("obj");

            String allAnimeWordsJson = jsonArray.toString();

            return allAnimeWordsJson;
        } catch (Exception e) {
            e.printStackTrace();

            if (e instanceof AppException) {
                throw (AppException) e;
            }

            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * 根据keyWord搜索图片
     *
     * @param keyWord
     * @param currentPage
     * @return
     * @throws AppException
     */

    public List<RepairedPIC> searchPaintings(String keyWord, int currentPage) throws AppException {
        try {

            DebugLog.info("getSearchPaintings:请求="+keyWord+"-----"+currentPage);

            String url = UrlConfig.getUrl("sign");
            // keyWord is URL-encoded as UTF-8, so spaces and non-ASCII text can appear in the path
            // segment; for example "a b" becomes "a+b".
            url += "latest-paintings/search/" + URLEncoder.encode(keyWord, "utf-8") + "/" + currentPage;
            url += "?userId=" + UserSessionManager.getCurrentUser().getId();

            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getSearchPaintings:返回结果result="+result);

            JSONObject jsonData = new JSONObject(result);

            List<RepairedPIC> list = new ArrayList<>();

            // Unlike searchPaintingsByModelOrLora, an empty obj array returns an empty list here
            // instead of throwing.
            JSONArray jsonArray = jsonData.getJSONArray("obj");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                if(TextUtils.isEmpty(jsonObj.optString("id")) || jsonObj.optString("id").equals("null")){
                    continue;
                }
                RepairedPIC picInfo = RepairedPIC.create(jsonObj);
                list.add(picInfo);
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();

            if (e instanceof AppException) {
                throw (AppException) e;
            }

            throw new AppException(buildErrorMessage(e, null));
        }
    }



    /**
     * 推送消息点击统计
     *
     * @param pushId
     */
    public void reportPushClick(String pushId) throws Exception {

        String url = UrlConfig.getUrl("sign");
        url += "push-notifications/userClick";

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        JSONObject jsonObject = new JSONObject();
        // There is no try: failures reach the caller as the original exceptions, and the reply is
        // only logged.
        jsonObject.put("userId", UserSessionManager.getCurrentUser().getId());
        jsonObject.put("pushId", pushId);
        String param = jsonObject.toString();

        String result = postJson(url, param, headers, "utf-8", 60000);

        DebugLog.info("userClick" + result);

    }

    public List<DetailsInfo> getAnimeWordDetails() throws AppException {

        try {
            DebugLog.info("getAllDetalis开始请求");
            String defaultTime = AppPrefs.getInstance().getString("ANIME_WORDS_TIME");
            String url = apiBaseUrl+"anime-words/getAllByTime";
            url += "?time=" + defaultTime;
            url = String.format(url);

            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getAllDetalis:" + url + "-----" + "result:" + result);

            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray;
            // When nothing changed, the list is rebuilt from the text returned by
            // ResourceFileConfig.getWordsFileName, so a missing or empty stored copy makes new
            // JSONArray throw and the call fail.
            if (jsonObject.getBoolean("needUpdate")) {
                if (!TextUtils.isEmpty(jsonObject.optString("latestUpdateTime"))) {
                    AppPrefs.getInstance().putString("ANIME_WORDS_TIME", jsonObject.getString("latestUpdateTime"));
                }
                DebugLog.info("words参数需要刷新");
                jsonArray = jsonObject.getJSONArray("obj");

            } else {
                DebugLog.info("words参数不需要刷新");
                String wordsFileName = ResourceFileConfig.getWordsFileName();
                jsonArray = new JSONArray(wordsFileName);
            }
            // Both branches write the array back through setWordsFileName, so the stored copy is
            // always the array that is parsed next.
            ResourceFileConfig.setWordsFileName(jsonArray.toString());

            List<DetailsInfo> detailsInfoArrayList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);

                // Each word needs show_word, id, anime_label_id and execute_word. One missing
                // value aborts the whole list.
                String show_word = object.getString("show_word");
                int id = object.getInt("id");
                int anime_label_id = object.getInt("anime_label_id");
                String execute_word = object.getString("execute_word");

                DetailsInfo detailsInfo = new DetailsInfo(show_word, id, anime_label_id, execute_word);

                detailsInfoArrayList.add(detailsInfo);
            }

            return detailsInfoArrayList;


        } catch (Exception e) {
            e.printStackTrace();

            if (e instanceof AppException) {
                throw (AppException) e;
            }

            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * iap商品列表
     */
    public List<SellPackage> getSellPackages(String appName) throws AppException{
        try {
            List<SellPackage> sellPackages = new ArrayList<>();
            DebugLog.error("【http】getSellPackages-start");



            // The number sent is built from the version name with its dots removed, not from the
            // build's version code: "2.5.1" becomes 251. A name that contains letters makes
            // Integer.valueOf throw, which is wrapped.
            int versionCode = Integer.valueOf(AppUtil.getPackageVersionName(AppTu.getInstance(), "com.obvetro.meitubao").replace(".",""));

            String url = UrlConfig.getUrl("sign");
            url += "sell-package-renews/list/getSellNormalByClientVersion/"+appName+"/"+versionCode;

            String result = getRequest(url, "utf-8", true);

            // parseResponse runs first and its returned object is not used; an exception it raises
            // stops the call before obj is read.
            parseResponse(result);

            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.optJSONArray("obj");

            // optJSONArray gives null for a missing obj, so length() throws and the call fails. An
            // empty array ends in "no sellpackage".
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonPack = jsonArray.optJSONObject(i);
                SellPackage sellPackage = new SellPackage();
                sellPackage.resolve(jsonPack.toString());
                sellPackages.add(sellPackage);
            }

            if (sellPackages.size() > 0) {

                return sellPackages;
            } else {

                throw new AppException("no sellpackage");
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (e instanceof AppException) {
                throw (AppException) e;
            }

            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public List<InviteUserInfo> getAllInvites() throws AppException {
        try {
            String url = UrlConfig.getUrl("invite") + "invite-roll-texts/getAll";
            DebugLog.info("【http】 getAllInvite url = " + url);
            String result = getRequest(url, "utf-8", true);

            JSONObject rep = new JSONObject(result);
            String res = rep.getString("code");
            if (!res.equals("0")) {
                throw new AppException(rep.getString("reason"));
            }
            String datas = rep.getString("obj");
            List<InviteUserInfo> list = new ArrayList<InviteUserInfo>();
            JSONArray data = new JSONArray(datas);
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                // id, inviteNum, diamondsNum and _instanceName must be integers present in every
                // entry; getInt throws otherwise and the whole list fails.
                InviteUserInfo info = new InviteUserInfo(object.getInt("id"), object.optString("nickname"), object.optString("headImgUrl"), object.getInt("inviteNum"), object.getInt("diamondsNum"), object.getInt("_instanceName"));
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * get all valid packages
     */
    public List<SellPackageGoogle> getGoogleSellPackages() throws AppException {
        try {
            List<SellPackageGoogle> packages = new ArrayList<>();
            String url = apiBaseUrl + "sell-package-googles/all-valid";
            String result = getRequest(url, "utf-8", true);
            // Same order as getSellPackages: parseResponse first, then obj must be present, and an
            // empty list ends in "no sellpackage".
            parseResponse(result);
            JSONArray array = new JSONObject(result).optJSONArray("obj");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                SellPackageGoogle sellPackage = new SellPackageGoogle();
                sellPackage.resolve(object.toString());
                packages.add(sellPackage);
            }
            if (packages.size() <= 0) {
                throw new AppException("no sellpackage");
            }
            return packages;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public String getAnimeLabels() throws AppException {
        try {
            String format = apiBaseUrl + "anime-labels/getAll";
            format = String.format(format);
            String result = getRequest(format, "utf-8", true);
            DebugLog.info("url:" + format + ",result:" + result);
            // Returns obj as array text with no code check.
            JSONArray array = new JSONObject(result).getJSONArray("obj");
            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public String getSketchCartoon(String path) throws AppException {
        try {
            String url = apiBaseUrl + "third/sketch";
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            // Uses loadBitmap and toBase64 instead of the size-limited decode that most image
            // calls use, so the image is sent at whatever size loadBitmap produces.
            String res = BitmapUtils.toBase64(BitmapUtils.loadBitmap(path));
            JSONObject para = new JSONObject();

            para.put("data", res);
            String param = para.toString();
            DebugLog.info("getCartoon:传入参数=" + para);

            String result = postJson(url, param, headers, "utf-8", 40 * 1000);
            DebugLog.info("getCartoon:返回结果result=" + result);
            JSONObject rep = new JSONObject(result);
            if (rep.optString("resultCode").equals("-1")) {
                // result not right
                String error = rep.optString("reason");
                throw new AppException(error);
            }
            // The result image is read from ResultImage; an empty value counts as failure.
            String base64Image = rep.optString("ResultImage");
            if (TextUtils.isEmpty(base64Image)) {
                throw new AppException("no image");
            }
            return base64Image;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public List<TabInfo> getTabs() throws AppException {
        try {
            // Uses the same needUpdate scheme as getAnimeWordDetails, with LABELS_TIME and the
            // labels copy in ResourceFileConfig.
            String time = AppPrefs.getInstance().getString("LABELS_TIME");
            String format = apiBaseUrl + "anime-labels/getAllByTime?time=" + time;
            format = String.format(format);
            String result = getRequest(format, "utf-8", true);
            DebugLog.info("url:" + format + ",result:" + result);
            JSONObject j = new JSONObject(result);
            JSONArray data = null;
            boolean update = j.getBoolean("needUpdate");
            if (update) {
                String lastTime = j.optString("latestUpdateTime");
                if (!TextUtils.isEmpty(lastTime)) {
                    AppPrefs.getInstance().putString("LABELS_TIME", j.getString("latestUpdateTime"));
                }
                DebugLog.info("lLabel参数需要刷新");
                data = j.getJSONArray("obj");
            } else {
                DebugLog.info("lLabel参数不需要刷新");
                String json = ResourceFileConfig.getLabelsFileName();
                data = new JSONArray(json);
            }
            ResourceFileConfig.setLabelsFileName(data.toString());
            List<TabInfo> list = new ArrayList<TabInfo>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.optJSONObject(i);
                // Each tab needs id, content and _instanceName; a missing value aborts the whole
                // list.
                TabInfo info = new TabInfo(object.getInt("id"), object.getString("content"), object.getString("_instanceName"));
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * Sends the image with the given style to the "lap" service.
     *
     * @param path  image path
     * @param style requested style
     * @return the resulting image
     */
    public String requestLap(String path, String style) throws AppException {
        try {
            String url = UrlConfig.getUrl("lap");
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            Bitmap b = BitmapUtils.loadBitmap(path);
            // b must decode: a null bitmap makes getByteCount throw, which is wrapped.
            DebugLog.error("请求前bitmap大小=" + b.getByteCount());
            String res = BitmapUtils.toBase64(b);
            // token is taken from a fixed slice of the encoded image
            String token = res.substring(res.length() - 133, res.length() - 133 + 32).replace("+", "").replace("/", "").replace("=", "");
            JSONObject para = new JSONObject();
            para.put("token", token);
            para.put("style", style);
            para.put("data", res);
            String param = para.toString();
            DebugLog.info("传入参数=" + para);

            String result = postJson(url, param, headers, "utf-8", 60 * 1000);
            DebugLog.info("返回结果result=" + result);
            para.put("data", "");
            para.put("token", "");
            JSONObject rep = new JSONObject(result);
            if (rep.optString("resultCode").equals("-1")) {
                // result not right
                String error = rep.optString("reason");
                throw new AppException(error);
            }
            // After resultCode, error_code is checked and counts as 0 when missing. A non-zero
            // value becomes the text "code, msg".
            int errorCode = rep.optInt("error_code");
            if (errorCode != 0) {
                String errMessage = errorCode + ", " + rep.optString("msg");
                throw new AppException(errMessage);
            }
            String base64Image = rep.optString("img");
            if (TextUtils.isEmpty(base64Image)) {
                throw new AppException("no image");
            }
            return base64Image;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public List<LocalResource> getRewards(int page) throws AppException {
        try {

            String url = UrlConfig.getUrl("sign");
            String format = "painting-rewards/getAll";
            url += format;

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");

            JSONObject json = new JSONObject();
            // Reads the user through UserSessionManager.getUser, not the getCurrentUser accessor
            // most other calls use.
            json.put("userId", UserSessionManager.getUser().getId());
            json.put("page", page);
            String param = json.toString();
            DebugLog.info("getAllRewards:传入参数=" + param);
            String res = postJson(url, param, headers, "utf-8", 60 * 1000);
            JSONObject rep = new JSONObject(res);
            String code = rep.getString("code");
            if (code.equals("0")) {
                String obj = rep.getString("obj");
                List<LocalResource> list = new ArrayList<>();
                JSONArray arr = new JSONArray(obj);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    LocalResource info = new LocalResource();
                    // The reward is stored on LocalResource with the same reused setters as
                    // getRewardsByUser, so readers use one layout for both lists.
                    info.setId(object.getString("id"));
                    info.setName(String.valueOf(object.getInt("userId")));
                    info.setPath(object.getString("nickName"));
                    info.setThumbnail(object.getString("headImgUrl"));
                    info.setMd5(object.getString("headBorderImg"));
                    info.setVersion(object.getString("title"));
                    info.setLocalPath(object.getString("content"));
                    info.setWidth(object.getInt("rewardPoint"));
                    info.setKind(object.getString("createTime"));
                    info.setExtra(object.getString("endTime"));
                    info.setPosition(object.getInt("publicScope"));
                    info.setSelected(object.getInt("isEnd") == 1 ? true : false);
                    info.setPageCount(object.getInt("rewardNumber"));
                    info.setIndex(object.getInt("releaseStatus"));
                    if (!object.isNull("imageUrl")) {
                        List<String> images = new ArrayList<>();
                        JSONArray imagearr = object.getJSONArray("imageUrl");
                        for (int j = 0; j < imagearr.length(); j++) {
                            images.add(imagearr.getString(j));
                        }
                        info.setFiles(images);
                    }
                    list.add(info);
                }
                return list;
            } else {
                // result not right
                String error = rep.getString("reason");
                throw new AppException(error);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public List<RepairedPIC> getSuccessReleases(int state, int page) throws AppException {
        try {
            String url = UrlConfig.getUrl("sign");
            String format = "latest-paintings/getSuccessReleasesByUser/%s/%s?page=%s";
            // state, the user id and page fill the three placeholders in that order. Example:
            // state 1, user 42 and page 3 give ".../getSuccessReleasesByUser/1/42?page=3".
            url += String.format(format, state, UserSessionManager.getUser().getId(), page);
            String res = getRequest(url, "utf-8", true);
            JSONObject rep = new JSONObject(res);
            String code = rep.getString("code");
            if (code.equals("0")) {
                String obj = rep.getString("obj");
                List<RepairedPIC> list = new ArrayList<RepairedPIC>();
                JSONArray arr = new JSONArray(obj);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    if (TextUtils.isEmpty(object.optString("id")) || object.optString("id").equals("null"))
                        continue;
                    RepairedPIC info = RepairedPIC.create(object);
                    list.add(info);
                }
                return list;
            } else {
                // result not right
                String error = rep.getString("reason");
                throw new AppException(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public void loadWelfareCenters() throws AppException {
        try {
            User user = UserSessionManager.getUser();
            String url = String.format(apiBaseUrl + "welfare-centers/getAll/%s", user.getId());
            String res = getRequest(url, "utf-8", true);
            JSONObject rep = new JSONObject(res);
            // rep.get returns the stored value as it is, so only a code stored as the string "0",
            // or no code at all, lets parsing continue. A code stored as the number 0 is not equal
            // to the string and also throws.
            if (rep.has("code") && !rep.get("code").equals("0")) {
                throw new AppException("参数加载失败~");
            }
            Gson gson = new Gson();
            // The mapped object is published in SessionState.centersInfo, even when it is null.
            CentersInfo mCenters = gson.fromJson(res, CentersInfo.class);
            SessionState.centersInfo = mCenters;

            if (mCenters != null) {
                // A non-empty sign reward list fills seven AppConfig fields from positions 0 to 6,
                // so it must hold at least seven entries. Fewer make get throw, after
                // SessionState.centersInfo has already been set.
                if (!mCenters.getObj().getSign().getSignRewards().isEmpty()) {
                    AppConfig.signRewardPrimary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(0);
                    AppConfig.signRewardSecondary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(1);
                    AppConfig.signRewardTertiary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(2);
                    AppConfig.signRewardQuaternary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(3);
                    AppConfig.signRewardQuinary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(4);
                    AppConfig.signRewardSenary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(5);
                    AppConfig.signRewardSeptenary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(6);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public String requestImageAnime(String path, String style) throws AppException {
        try {
            String url = UrlConfig.getUrl("imageAnime");
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            String res = BitmapUtils.toBase64(BitmapUtils.loadBitmap(path));
            JSONObject para = new JSONObject();

            // The image is sent as img, and the result is read from content.
            para.put("img", res);
            String param = para.toString();
            DebugLog.info("getCartoon:传入参数=" + para);

            String result = postJson(url, param, headers, "utf-8", 40 * 1000);
            DebugLog.info("getCartoon:返回结果result=" + result);
            JSONObject rep = new JSONObject(result);
            if (rep.optString("resultCode").equals("-1")) {
                // result not right
                String error = rep.optString("reason");
                throw new AppException(error);
            }
            String base64Image = rep.optString("content");
            if (TextUtils.isEmpty(base64Image)) {
                throw new AppException("no image");
            }
            return base64Image;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * 和client请求系统参数
     */
    public HashMap<String, String> fetchSysParams() {
        HashMap<String, String> sysParams = new HashMap<String, String>();
        try {
            DebugLog.info("【http】getSysParams请求 = " + apiBaseUrl + "-----");
            // Fetches all MEITU parameters without a timestamp. The reply is a bare array of
            // paramName and paramValue pairs, and a later duplicate name overwrites an earlier
            // one.
            String url = apiBaseUrl + "sys-params/clientsByApplication?application=MEITU";
            String newResponse = getRequest(url, "utf-8", true);
            DebugLog.info("【http】getSysParams-result = " + newResponse);

            JSONArray arr = new JSONArray(newResponse);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject object = arr.optJSONObject(i);
                String name = object.optString("paramName");
                String value = object.optString("paramValue");
                sysParams.put(name, value);
            }
            // 本地化存储
            ResourceFileConfig.setParamMap(sysParams, newResponse);
            // loadUrls runs after the map is stored through ResourceFileConfig.setParamMap.
            UrlConfig.loadUrls();
        } catch (Exception e) {
            // Failures are only logged. The returned map holds whatever entries were parsed before
            // the error, possibly none.
            DebugLog.error("更新参数失败：" + e.getMessage());
        }
        return sysParams;
    }

    /**
     * 获取百度的token
     *
     * @param fileName
     */
    public String getBaiduToken(String fileName) throws AppException {

        try {

            User user = UserSessionManager.getUser();
            // The user id and fileName fill the path. The object returned by parseResponse
            // supplies obj as the token text.
            String url = String.format(apiBaseUrl + "file-stores/getBaiduToken/%s/%s", "" + user.getId(), fileName);
            String res = getRequest(url, "utf-8", true);

            JSONObject obj = parseResponse(res);
            return obj.optString("obj");
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    /**
     * 从client请求系统参数
     */
    public HashMap<String, String> refreshSysParams(boolean isNeedSave) {
        HashMap<String, String> sysParams = new HashMap<String, String>();
        try {
            String time = AppPrefs.getInstance().getString("SYS_PARAMS_TIME");
            DebugLog.info("【http】getSysParams请求 = " + apiBaseUrl + "-----" + time);
            String url = apiBaseUrl + "sys-params/clientsByApplicationAndTime?application=MEITU&time=" + time;
            String result = getRequest(url, "utf-8", true);

            JSONObject j = new JSONObject(result);
            JSONArray arr = null;
            boolean update = j.getBoolean("needUpdate");
            if (update) {
                String lastTime = j.optString("latestUpdateTime");
                // SYS_PARAMS_TIME advances only when isNeedSave is true, so a call with false
                // fetches without moving the timestamp, and the next call receives the same
                // changes again.
                if (!TextUtils.isEmpty(lastTime) && isNeedSave) {
                    AppPrefs.getInstance().putString("SYS_PARAMS_TIME", j.getString("latestUpdateTime"));
                }
                DebugLog.info("系统参数需要刷新");
                arr = j.getJSONArray("obj");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.optJSONObject(i);
                    String name = object.optString("paramName");
                    String value = object.optString("paramValue");
                    sysParams.put(name, value);
                }
                // 本地化存储
                ResourceFileConfig.setParamMap(sysParams, j.getString("obj"));

            } else {
                DebugLog.info("系统参数不需要刷新");
                // 从缓存内读取
                sysParams = ResourceFileConfig.getParamMap();
                SessionState.sessionCache = sysParams;
            }
            DebugLog.info("【http】getSysParams-result = " + result);
            UrlConfig.loadUrls();
        } catch (Exception e) {
            // Errors are only logged, and an empty or partly filled map is returned.
            DebugLog.error("更新参数失败：" + e.getMessage());
        }
        return sysParams;
    }

    public void refreshUploadToken() throws AppException {
        try {
            // 先判断是否过期

            String expirationString = (String) PreferenceHelper.getPreference("KEY_STR_EXPIRATION", "");

            // Stored credentials are reused until one minute before they expire. Example: an
            // expiry of 12:00:00 GMT counts as valid until 11:59:00. After that, or when the text
            // is empty or cannot be parsed, new credentials are fetched.
            if (!TextUtils.isEmpty(expirationString)) {
                // The pattern reads UTC text that ends in a literal Z, so the formatter's time
                // zone is set to GMT to match.
                DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                try {
                    dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date expirationDate = dateformat.parse(expirationString);

                    Date curDate = new Date();

                    boolean validExpiration = curDate.getTime() < expirationDate.getTime() - 60000;// 提前一分钟
                    DebugLog.error("curDate:" + curDate.getTime() + ",expirationDate:" + expirationDate.getTime() + ",valid:" + validExpiration);
                    if (validExpiration) {
                        return;
                    }
                } catch (ParseException e) {
                }

            }

            String url = apiBaseUrl + "sys-params/cloudUploadToken";
            String result = getRequest(url, "utf-8", true);
            JSONObject object = new JSONObject(result);
            String accessKeyId = object.optString("accessKeyId");
            String accessKeySecret = object.optString("accessKeySecret");
            String securityToken = object.optString("securityToken");
            String expiration = object.optString("expiration");

            // All four values are saved even when some are empty, and uploadImageToOss reads them
            // back from these same keys.
            PreferenceHelper.putPreference("KEY_STR_ACCESS_KEY_ID", accessKeyId);
            PreferenceHelper.putPreference("KEY_STR_ACCESS_KEY_SECRET", accessKeySecret);
            PreferenceHelper.putPreference("KEY_STR_SECURITY_TOKEN", securityToken);
            PreferenceHelper.putPreference("KEY_STR_EXPIRATION", expiration);
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            } else
                throw new AppException(buildErrorMessage(e, null));
        }
    }


    public String requestCartoon(String filePath, String style) throws AppException {
        try {
            String url = UrlConfig.getUrl("newCartoon");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            Bitmap bitmap = BitmapUtils.decodeFileLimited(filePath);
            String base64Str = BitmapUtils.compressToBase64(bitmap);

            JSONObject param = new JSONObject();
            // The token is the same 32-character slice starting 133 characters before the end as
            // in requestLap, with "+", "/" and "=" removed.
            String md5Base64 = base64Str.substring(base64Str.length() - 133, base64Str.length() - 133 + 32);
            md5Base64 = md5Base64.replace("+", "").replace("/", "").replace("=", "");
            param.put("data", base64Str);
            param.put("token", md5Base64);
            param.put("style", style);
            DebugLog.info("style" + style);
            String paramStr = param.toString();
            DebugLog.info("getCartoon:传入参数=" + param);
            String result = postJson(url, paramStr, headers, "utf-8", 40 * 1000);
            DebugLog.info("getCartoon:返回结果result=" + result);
            JSONObject obj = new JSONObject(result);
            // Only img is checked, not status or resultCode.
            String img = obj.optString("img");

            if (TextUtils.isEmpty(img)) {
                throw new AppException("no image");
            }

            return img;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            } else
                throw new AppException(buildErrorMessage(e, null));
        }
    }

    public String getOrder() throws Exception {
        String url = apiBaseUrl + "function-clicks/getOrder";
        DebugLog.info("【http】getToolsSort ");
        String result = getRequest(url, "utf-8", true);
        JSONObject resultInfo = new JSONObject(result);
        // When code is present it must be the string "0"; otherwise an AppException with empty
        // text is thrown. There is no try, so network errors reach the caller as the original
        // exceptions. obj is returned as text.
        if (resultInfo.has("code") && !resultInfo.get("code").equals("0")) {
            throw new AppException("");
        }

        String toolsSortStr = resultInfo.optString("obj");
        return toolsSortStr;
    }

    public List<RepairedPIC> getCollectedPaintings(int multiTimesPage) throws AppException {
        try {
            String url = UrlConfig.getUrl("sign");
            // multiTimesPage is sent as the page query parameter after the session user id.
            String result = getRequest(url + "latest-paintings/getCollectByUser/" + UserSessionManager.getCurrentUser().getId() + "?page=" + multiTimesPage, "utf-8", true);

            JSONObject resultObject = new JSONObject(result);
            String code = resultObject.getString("code");
            if (!code.equals("0")) {
                String msg = resultObject.getString("reason");
                throw new AppException(msg);
            }

            String painting = resultObject.getString("obj");
            List<RepairedPIC> repairedPICs = new ArrayList<RepairedPIC>();
            JSONArray jsonArray = new JSONArray(painting);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String anInt = jsonObject.optString("id");
                if (TextUtils.isEmpty(anInt) || anInt.equals("null")) {
                    continue;
                }
                RepairedPIC repairedPIC = RepairedPIC.create(jsonObject);
                repairedPICs.add(repairedPIC);
            }
            return repairedPICs;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            } else
                throw new AppException(buildErrorMessage(e, null));
        }
    }


    public List<FreePaintingInfo> getTrialPaintingsByTag(String tag) throws AppException {
        // 获取参数

        try {
            String baseUrl = UrlConfig.getUrl("sign");
            String url = baseUrl + "latest-paintings/getTrialList";

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");

            JSONObject para = new JSONObject();
            // The tag and the build's version code are posted, and the list in obj is mapped
            // through Gson.
            int clientVersion = AppUtil.getVersionCode();
            para.put("tag", tag);

            para.put("clientVersion", clientVersion);

            String paraString = para.toString();
            DebugLog.info("getTrialByTag:传入参数=" + para);
            String result = postJson(url, paraString, headers, "utf-8", 40 * 1000);
            DebugLog.info("getTrialByTag:返回结果result=" + result);


            JSONObject resultObject = new JSONObject(result);
            String code = resultObject.optString("code");
            if (!code.equals("0")) {
                String msg = resultObject.optString("reason");
                throw new AppException(msg);
            }
            String trial = resultObject.optString("obj");
            List<FreePaintingInfo> info = new ArrayList<>();

            // obj text is parsed with Gson into FreePaintingInfo objects; an empty obj gives null
            // from fromJson, and that null is what the caller receives.
            if (null != trial) {
                Gson gson = new Gson();
                info = gson.fromJson(trial, new TypeToken<List<FreePaintingInfo>>() {
                }.getType());
            }


            return info;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            } else
                throw new AppException(buildErrorMessage(e, null));
        }
    }

    public String getComments() {
        // Fetches the comments text, stores it internally as PAY_COMMENTS and returns it. There is
        // no try and no parsing, so the stored file holds exactly what the server sent.
        String url = UrlConfig.getUrl("comments");
        String result = getRequest(url, "utf-8", true);

        FileUtil.saveStringToInternal(result, "PAY_COMMENTS");
        DebugLog.info("getComments = " + result);

        return result;
    }

    public List<Coupon> getAvailableCoupons() {
        List<Coupon> coupons = new ArrayList<>();
        List<Coupon> sortedCoupons = new ArrayList<>();
        try {
            // Errors are swallowed. Any failure before the ordering step leaves sortedCoupons
            // empty, so the caller gets an empty list instead of an exception.
            String url = apiBaseUrl + "get-coupon-records/queryUserCoupon/" + UserSessionManager.getCurrentUser().getId();
            String result = getRequest(url, "utf-8", true);
            DebugLog.error("【http】 获取用户已领取的优惠券 result = " + result);
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                int couponId = item.getInt("couponId");
                double targetAmount = item.getDouble("targetAmount");
                double preferentialAmount = item.getDouble("preferentialAmount");
                int usablePackage = item.getInt("usablePackage");
                Coupon bean = new Coupon(couponId, targetAmount, preferentialAmount, usablePackage);
                bean.setId(item.getInt("id"));
                coupons.add(bean);
            }

            // 排序
            if (!coupons.isEmpty()) {
                for (int i = 0; i < coupons.size(); i++) {
                    if (sortedCoupons.isEmpty()) {
                        sortedCoupons.add(coupons.get(i));
                    } else {
                        if (sortedCoupons.get(0).getPreferentialAmount() < coupons.get(i).getPreferentialAmount()) {
                            sortedCoupons.add(0, coupons.get(i));
                        } else {
                            sortedCoupons.add(coupons.get(i));
                        }
                    }
                }
            }
            return sortedCoupons;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortedCoupons;
    }


    public List<SellPackage> getDiamondsPackages() throws AppException {
        try {
            List<SellPackage> packages = new ArrayList<SellPackage>();

            DebugLog.error("【http】getDiamondsPackage-start");
            String url = UrlConfig.getUrl("sign");
            // The path holds the fixed application MEITU and the build's version code as
            // clientVersion. An empty list ends in "no sellpackage".
            String result = getRequest(url + "sell-packages/getDiamondsPackage/" + "MEITU" + "?clientVersion=" + AppUtil.getVersionCode(), "utf-8", true);
            DebugLog.error("【http】getDiamondsPackage-result = " + result);

            JSONObject resultObj = new JSONObject(result);
            JSONArray jsonArray = resultObj.optJSONArray("obj");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                SellPackage sell = new SellPackage();
                sell.resolve(jsonObject.toString());
                packages.add(sell);
            }

            if (packages.size() <= 0) {
                throw new AppException("no sellpackage");
            }

            return packages;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            } else
                throw new AppException(buildErrorMessage(e, null));
        }
    }

    public UserPagerInfo getUserInfo(Integer userId) throws AppException {
        try {

            String url = UrlConfig.getUrl("sign");

            // userId is boxed, so a null value puts the text "null" into the path.
            String result = getRequest(url + "users/" + userId, "utf-8", true);


            // An empty reply returns null instead of throwing; otherwise Gson maps the whole reply
            // onto UserPagerInfo.
            if (!TextUtils.isEmpty(result)) {
                Gson gson = new Gson();

                return gson.fromJson(result, UserPagerInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            } else
                throw new AppException(buildErrorMessage(e, null));
        }
        return null;
    }

    public String requestFaceCartoon(String filePath, String style) throws AppException {
        try {
            String url = UrlConfig.getUrl("FaceCartoon");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            Bitmap bitmap = BitmapUtils.decodeFileLimited(filePath);
            String base64Str = BitmapUtils.compressToBase64(bitmap);

            JSONObject param = new JSONObject();
            param.put("img", base64Str);
            // The style name itself becomes a JSON key set to true. For example, style "anime"
            // sends {"img":..., "anime":true}. A null style makes put throw, which is wrapped.
            param.put(style, true);

            DebugLog.info("style" + style);
            String paramStr = param.toString();
            DebugLog.info("getCartoon:传入参数=" + param);
            String result = postJson(url, paramStr, headers, "utf-8", 40 * 1000);
            DebugLog.info("getCartoon:返回结果result=" + result);

            JSONObject resultObj = new JSONObject(result);
            boolean status = resultObj.optBoolean("status");
            // status false fails with content as the message, then resultCode "-1" fails with
            // reason, and finally content must be non-empty.
            if (!status) {
                String content = resultObj.optString("content");
                throw new AppException(content);
            }
            String resultCode = resultObj.optString("resultCode");
            if (resultCode.equals("-1")) {
                String msg = resultObj.optString("reason");
                throw new AppException(msg);
            }


            String content = resultObj.optString("content");

            if (TextUtils.isEmpty(content)) {
                throw new AppException("no image");
            }

            return content;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            } else
                throw new AppException(buildErrorMessage(e, null));
        }
    }

    public VideoModelInfo getVideoModels() throws AppException {
        try {

            String url = UrlConfig.getUrl("sign");

            String result = getRequest(url + "ai-video-models/getAll", "utf-8", true);

            JSONObject jsonObject = new JSONObject(result);
            // Both resultCode and code are checked before Gson maps the whole reply onto
            // VideoModelInfo.
            String resultCode = jsonObject.optString("resultCode");
            if (resultCode.equals("-1")) {
                String msg = jsonObject.optString("reason");
                throw new AppException(msg);
            }

            String code = jsonObject.optString("code");
            if (!code.equals("0")) {
                String msg = jsonObject.optString("reason");
                throw new AppException(msg);
            }


            VideoModelInfo info = new Gson().fromJson(result, new TypeToken<VideoModelInfo>() {
            }.getType());

            return info;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            } else
                throw new AppException(buildErrorMessage(e, null));
        }
    }

    public String requestFaceScore(String filePath) throws AppException {
        try {
            // Returns the whole reply text, not one field, once resultCode is not "-1"; callers
            // parse the score themselves.
            String url = apiBaseUrl + "third/appearance";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            Bitmap bitmap = BitmapUtils.decodeFileLimited(filePath);
            String base64Str = BitmapUtils.compressToBase64(bitmap);

            JSONObject param = new JSONObject();
            param.put("data", base64Str);

            String paramStr = param.toString();
            DebugLog.info("getFacescore:传入参数=" + param);
            String result = postJson(url, paramStr, headers, "utf-8", 40 * 1000);
            DebugLog.info("getFacescore:返回结果result=" + result);

            JSONObject resultObj = new JSONObject(result);
            String resultCode = resultObj.optString("resultCode");
            if (resultCode.equals("-1")) {
                String msg = resultObj.optString("reason");
                throw new AppException(msg);
            }

            Logger.logWarning("meitu", "result:" + result);

            if (TextUtils.isEmpty(result)) {
                throw new AppException("no image");
            }

            return result;
        } catch (Exception e) {
            DebugLog.info("getFacescore 异常:e=" + e.getMessage());
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            } else
                throw new AppException(buildErrorMessage(e, null));
        }
    }


    public List<String> getRollTexts() throws AppException {
        try {
            UrlConfig.getUrl("sign");
            String result = getRequest(apiBaseUrl + "roll-texts/getAll", "utf-8", true);
            DebugLog.info("getVipRecord:返回结果result=" + result);

            JSONObject object = new JSONObject(result);
            String code = object.getString("code");
            if (!code.equals("0")) {
                String msg = object.getString("reason");
                throw new AppException(msg);
            }


            List<String> result_filters = new ArrayList<>();

            JSONArray jsonArray = object.getJSONArray("obj");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each entry is cast to String, so an element that is not a string throws
                // ClassCastException, which is wrapped.
                String s = (String) jsonArray.get(i);
                result_filters.add(s);
            }

            return result_filters;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            } else
                throw new AppException(buildErrorMessage(e, null));
        }
    }


    public List<FollowInfo> getFans() throws AppException {
        try {

            String url = UrlConfig.getUrl("sign");

            String result = getRequest(url + "user-follows/getFans/" + UserSessionManager.getCurrentUser().getId(), "utf-8", true);

            JSONObject resultObject = new JSONObject(result);
            String code = resultObject.getString("code");
            if (!code.equals("0")) {
                String msg = resultObject.getString("reason");
                throw new AppException(msg);
            }

            String painting = resultObject.getString("obj");
            List<FollowInfo> followInfoPICS = new ArrayList<FollowInfo>();
            JSONArray jsonArray = new JSONArray(painting);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int id = jsonObject.optInt("id");
                String nickName = jsonObject.optString("nickName");
                String headImgUrl = jsonObject.optString("headImgUrl");
                int followType = jsonObject.optInt("followType");
                // followType 1 gives isFans false and any other value gives true; for example 2
                // gives true.
                boolean isFans = followType == 1 ? false : true;
                String headBorderImg = jsonObject.optString("headBorderImg");
                FollowInfo followInfo = new FollowInfo(id, nickName, headImgUrl, followType, isFans, headBorderImg);

                followInfoPICS.add(followInfo);
            }
            return followInfoPICS;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            } else
                throw new AppException(buildErrorMessage(e, null));
        }
    }

    public String getWordArtTemplate(String selectTagName) throws AppException {
        try {
            // All exceptions are caught here: a failure is printed and "" is returned. Otherwise
            // the raw reply is returned without any check.
            String url = apiBaseUrl + "douyin-show-images/getAppByType";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            JSONObject param = new JSONObject();
            param.put("type", selectTagName);

            String paramStr = param.toString();
            DebugLog.info("getWordArtTemplate:传入参数=" + param);
            String result = postJson(url, paramStr, headers, "utf-8", 40 * 1000);
            DebugLog.info("getWordArtTemplate:返回结果result.length()=" + result.toString());


            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String addMetaData(String path) throws AppException {

        try {
            String url = UrlConfig.getUrl("AddMetaData");

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");

            // The file at path is read whole and base64-encoded rather than decoded as a bitmap,
            // so any file type is sent unchanged.
            String base64 = BitmapUtils.encodeFileBase64(path);


            JSONObject params = new JSONObject();
            params.put("file", base64);

            JSONObject metadata = new JSONObject();

            // One random produce id serves as both ProduceID and PropagateID, and the MD5 of that
            // id plus a fixed salt fills both reserved codes.
            String produceId = "video+vip-" + AppUtil.generateRandomId();
            String md5str = produceId + "YOUR_SIGN_SALT";
            String md5key = Md5Utils.getStringMd5(md5str);

            // Label and the producer and propagator ids come from AppConfig fields.
            metadata.put("Label", AppConfig.defaultTypeId);
            metadata.put("ContentProducer", AppConfig.primaryDeviceId);
            metadata.put("ProduceID", produceId);
            metadata.put("ReservedCode1", md5key);
            metadata.put("ContentPropagator", AppConfig.fallbackDeviceId);
            metadata.put("PropagateID", produceId);
            metadata.put("ReservedCode2", md5key);

            DebugLog.info("隐性标识" + metadata.toString());
            params.put("meta_data", metadata);

            String resultsString = params.toString();
            DebugLog.info("AddMetaData:传入参数=" + params);
            String result = postJson(url, resultsString, headers, "utf-8", 40 * 1000);
            DebugLog.info("AddMetaData:返回结果result=" + result);


            JSONObject jsonObject = new JSONObject(result);
            boolean status = jsonObject.optBoolean("status");
            // status false fails with message; on success content must be non-empty and is
            // returned.
            if (!status) {
                String msg = jsonObject.optString("message");
                throw new AppException(msg);
            }

            String base64Content = jsonObject.optString("content");
            if (TextUtils.isEmpty(base64Content)) {
                throw new AppException("制作失败");
            }
            return jsonObject.optString("content");
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            } else
                throw new AppException(buildErrorMessage(e, null));
        }
    }

    public List<FeedbacksInfo> getFeedbacksByType(String accId, String type) throws AppException {
        try {
            DebugLog.info("getSignRewards传入参数" + accId);
            List<FeedbacksInfo> feedbacksInfos = new ArrayList<>();
            UrlConfig.getUrl("sign");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", accId);
            jsonObject.put("type", type);
            // The reply is a bare array. content, reply, createTime and imgUrl are required;
            // replyContent is read only when reply is true.
            String result = post(apiBaseUrl + "user-feedbacks/feedbackListByType", jsonObject.toString(), null, "utf-8");
            JSONArray jsonArray = new JSONArray(result);
            DebugLog.info("getFeedbackList：" + result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                ArrayList<String> imgUrlList = new ArrayList<>();
                FeedbacksInfo feedbacksInfo = new FeedbacksInfo(jsonObject1.getString("content"), jsonObject1.getBoolean("reply"), jsonObject1.getString("createTime"));
                if (feedbacksInfo.getReply()) {
                    feedbacksInfo.setReplyContent(jsonObject1.getString("replyContent"));
                }
                String imgUrl = jsonObject1.getString("imgUrl");
                if (!TextUtils.isEmpty(imgUrl)) {
                    // imgUrl is a comma-separated list: "a.jpg,b.jpg" gives two entries, and an
                    // empty value gives an empty list.
                    String[] imgUrlArray = imgUrl.split(",");
                    for (String img : imgUrlArray) {
                        imgUrlList.add(img);
                    }
                }
                feedbacksInfo.setUrlList(imgUrlList);
                feedbacksInfos.add(feedbacksInfo);
            }
            return feedbacksInfos;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public boolean activateGoogleOrder() throws AppException {
        try {
            List<String> errors = new ArrayList<>();
            // On a thread other than main, getAccount may wait up to 3 seconds for a login. Its
            // first recorded error is raised as the AppException text.
            User user = getAccount(errors, false);
            if (errors.size() > 0) {
                throw new AppException(errors.get(0));
            }
            String url = String.format(apiBaseUrl + "order-googles/activate/%s", user.getId());
            String content = getRequest(url, "utf-8", true);
            Logger.logWarning("meitu", url + ",result:" + content);
            // The reply must be the text "true" in any letter case; anything else returns false
            // instead of throwing.
            if (!content.equalsIgnoreCase("true")) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("meitu", "report error", e);
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public TextToImageInfo getAgeResult(String Id) throws AppException {
        try {
            String url = UrlConfig.getUrl("ageResult");
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            JSONObject data = new JSONObject();
            data.put("id", Id);
            String template = data.toString();
            DebugLog.info("DetailInfo:传入参数=" + data);
            String result = postJson(url, template, headers, "utf-8", 40 * 1000);
            DebugLog.info("DetailInf画作制作o:返回结果result=" + result);
            JSONObject msg = new JSONObject(result);
            // A true status is a queue report. When content is PENDING, message is the queue
            // position; any other content means message is the task id. Example: content PENDING
            // with message 4 sets position 4.
            if (msg.optBoolean("status") == true) {
                TextToImageInfo info = new TextToImageInfo();
                info.setStatus(msg.optString("content"));
                if (msg.optString("content").equals("PENDING"))
                    info.setPosition(msg.optInt("message"));
                else
                    info.setTaskId(msg.optString("message"));
                return info;
            } else
                throw new AppException("画作制作失败~");
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    // 获取关注
    public List<FollowInfo> getFollows() throws AppException {
        try {
            String url = UrlConfig.getUrl("sign") + "user-follows/getFollows/" + UserSessionManager.getCurrentUser().getId();
            String content = getRequest(url, "utf-8", true);
            JSONObject jsonObject = new JSONObject(content);
            String code = jsonObject.getString("code");
            if (!code.equals("0")) {
                String reason = jsonObject.getString("reason");
                throw new AppException(reason);
            }
            String obj = jsonObject.getString("obj");
            List<FollowInfo> followInfoList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(obj);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                // Parsing matches createFollow: isFans is always false, and missing fields take
                // opt defaults.
                FollowInfo followInfo = new FollowInfo(json.optInt("id"), json.optString("nickName"), json.optString("headImgUrl"), json.optInt("followType"), false, json.optString("headBorderImg"));
                followInfoList.add(followInfo);
            }
            return followInfoList;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (ex instanceof AppException)
                throw (AppException) ex;
            throw new AppException(buildErrorMessage(ex, null));
        }
    }

    public User loginByAli(String sdkToken) throws AppException {
        JSONObject jsonObject = new JSONObject();
        User user = UserSessionManager.getCurrentUser();
        try {
            // A cached user is required; without one nothing is sent and the call fails with "load
            // account fail".
            if (user != null) {
                jsonObject.put("id", UserSessionManager.getCurrentUser().getId());
                jsonObject.put("sdkToken", sdkToken);
                String result = post(apiBaseUrl + "users/loginByAli", jsonObject.toString(), null, "utf-8");
                DebugLog.info("绑定手机号result = " + result);
                JSONObject response = parseResponse(result);
                // obj must be an object holding the updated user. It is resolved onto the session
                // user and saved with its text.
                JSONObject jsonObject1 = response.optJSONObject("obj");
                if (jsonObject1 == null)
                    throw new AppException("no obj");
                user.resolve(jsonObject1.toString());
                UserSessionManager.saveUser(user, jsonObject1.toString());
                return user;
            } else
                throw new AppException("load account fail");
        } catch (Exception ex) {
            ex.printStackTrace();
            if (ex instanceof AppException)
                throw (AppException) ex;
            throw new AppException(buildErrorMessage(ex, null));
        }
    }

    // 解析图生文
    public String extractImageDescription(String ImgPath) throws AppException {
        try {
            String url = analyseServerUrl + "AnalyseImg/";
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            String base64 = ImageUtils.compressToBase64(ImageUtils.decodeFileLimited(ImgPath));
            JSONObject data = new JSONObject();
            data.put("img", base64);
            String template = data.toString();
            DebugLog.info("ImagExtract:传入参数=" + data);
            String result = postJson(url, template, headers, "utf-8", 40 * 1000);
            DebugLog.info("ImagExtract:返回结果result=" + result);
            JSONObject msg = new JSONObject(result);
            if (TextUtils.isEmpty("result")) {
                throw new AppException("no Message");
            } else {
                // status must be true. Content that is empty or the text "null" counts as failure,
                // and the server's message is appended to a fixed prefix.
                if (msg.optBoolean("status") != true) {
                    String Message = msg.optString("message");
                    throw new AppException(Message);
                } else {
                    if (TextUtils.isEmpty(msg.optString("content")) || msg.optString("content").equals("null"))
                        throw new AppException("描述词提取失败：" + msg.optString("message"));
                    else
                        return msg.optString("content");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    //    返回头像库
    public List<String> getHeadImages() throws AppException {
        try {
            String url = UrlConfig.getUrl("sign") + "head-img-libraries/getAll";
            String response = getRequest(url, "utf-8", true);
            DebugLog.info("getHead:返回结果result=" + response);
            JSONObject msg = new JSONObject(response);
            String code = msg.optString("code");
            if (code.equals("0")) {
                List<String> images = new ArrayList<>();
                String jsonItem = msg.getString("obj");
                JSONArray jsonArray = new JSONArray(jsonItem);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is cast to String; an element that is not a string fails the
                    // whole call.
                    images.add((String) jsonArray.get(i));
                }
                return images;
            } else {
                String reason = msg.optString("reason");
                throw new AppException(reason);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (ex instanceof AppException)
                throw (AppException) ex;
            throw new AppException(buildErrorMessage(ex, null));
        }
    }


    public User loginBySms(String sms, String phonenumber) throws AppException {
        JSONObject jsonObject = new JSONObject();
        User user = UserSessionManager.getCurrentUser();
        try {
            if (user != null) {
                jsonObject.put("code", sms);
                jsonObject.put("phoneNumber", phonenumber);
                // Sends the SMS code, phone number, the cached user's registerUuid and id; the
                // user object in obj then replaces the session user's data.
                jsonObject.put("registerUuid", user.getRegisterUuid());
                jsonObject.put("application", "MEITU");
                jsonObject.put("id", user.getId());
                String result = post(apiBaseUrl + "users/loginBySMS", jsonObject.toString(), null, "utf-8");
                DebugLog.info("绑定手机号result = " + result);
                JSONObject response = parseResponse(result);
                JSONObject jsonObject1 = response.optJSONObject("obj");
                if (jsonObject1 == null)
                    throw new AppException("no obj");
                user.resolve(jsonObject1.toString());
                UserSessionManager.saveUser(user, jsonObject1.toString());
                return user;
            } else
                throw new AppException("load account fail");
        } catch (Exception ex) {
            ex.printStackTrace();
            if (ex instanceof AppException)
                throw (AppException) ex;
            throw new AppException(buildErrorMessage(ex, null));
        }
    }

    public String[] textToImage(Activity mActivity, String description, String init_img, boolean isTranslate,
                               int shape, boolean enhance, double strength, String style,
                               boolean enable_hr, String modifier, String negative_prompt,
                               String modelJson, String loraJson,
                               boolean face_editor, boolean restore_faces,
                               String controlNet, boolean isAddImag, String face_img_base64,
                               String seed, int batchSize, String from, int mLeftMargin ,int mTopMargin,String mSamplerOption,String mPaintSameId,
                               final boolean isValid, String provingWords,JSONObject mjAction, boolean isOnFloaty,String source
    ) throws AppException
    {
        // exception and isUploadTaskFailLog carry the outcome past the catch. Every failure ends
        // below the try, where it may be reported to the server and is then rethrown.
        Exception exception = null;
        boolean isUploadTaskFailLog = true;
        try {

                // Shared state is set first and not undone on failure: type PAINTING and socket
                // status "connect".
                AppConfig.paintingTypeKey="PAINTING";
                PaintTaskSocket.getInstance().status="connect";
            if(AppPrefs.getInstance().getBoolean("Floating_Window")){
                // The floating view appears only when both the preference and isOnFloaty are true.
                if(isOnFloaty){
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Both margins must be non-zero to be used; otherwise the saved
                            // FLOATING_X and FLOATING_Y position applies.
                            if(mLeftMargin!=0&&mTopMargin!=0){

                                FrameLayout.LayoutParams mylayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                                mylayoutParams.leftMargin =mLeftMargin ;
                                mylayoutParams.topMargin = mTopMargin;
                                FloatingViewManager.getInstance().setLayoutParams(mylayoutParams);
                                FloatingViewManager.getInstance().init();
                                FloatingViewManager.getInstance().setMessageText("连接中");

                            }else {
                                int mX= AppPrefs.getInstance().getInt("FLOATING_X");
                                int mY= AppPrefs.getInstance().getInt("FLOATING_Y");


                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.leftMargin =mX ;
                                layoutParams.topMargin = mY;

                                FloatingViewManager.getInstance().setLayoutParams(layoutParams);
                                FloatingViewManager.getInstance().init();
                                FloatingViewManager.getInstance().setMessageText("连接中");
                            }
                        }
                    });

                }
            }
            // A non-empty provingWords adds one to PaintingNumber and tracks repeats: the same
            // words as last time add one to PaintingNumberSAME, while new words replace
            // PROVING_WORDS and reset it to 0. Example, starting from 0: words A, A, B leave
            // PaintingNumber 3, PaintingNumberSAME 0 and PROVING_WORDS B.
            if(!TextUtils.isEmpty(provingWords)){

                int PaintingNumberNumber= AppPrefs.getInstance().getInt("PaintingNumber");
                AppPrefs.getInstance().putInt("PaintingNumber",PaintingNumberNumber+1);
                if(TextUtils.isEmpty(AppPrefs.getInstance().getString("PROVING_WORDS"))){
                    AppPrefs.getInstance().putString("PROVING_WORDS",provingWords);
                }else{
                    if(AppPrefs.getInstance().getString("PROVING_WORDS").equals(provingWords)){

                        int PaintingNumberNumberSame= AppPrefs.getInstance().getInt("PaintingNumberSAME");
                        AppPrefs.getInstance().putInt("PaintingNumberSAME",PaintingNumberNumberSame+1);

                    }else{

                        AppPrefs.getInstance().putString("PROVING_WORDS",provingWords);
                        AppPrefs.getInstance().putInt("PaintingNumberSAME",0);
                    }
                }

            }

            AppConfig.isOfflineCacheEnabled=true;

            long timestamp = System.currentTimeMillis();

            String Md5 = "";

            // The description defaults to a single space. Null, empty or the text "null" keep that
            // default, and newlines become spaces; for example "cat\ndog" is sent as "cat dog".
            String description_a=" ";
            if(!TextUtils.isEmpty(description)){
                if(!description.equals("null")){
                    String decrip=" ";
                    try {
                        decrip=description.replace("\n", " ");
                    }catch (Exception e){
                        e.printStackTrace();
                        decrip=description;
                    }
                    description_a=decrip;
                }
            }

            // The token hashes the cleaned description, a comma, the timestamp and a fixed salt.
            // The same description_a and timestamp are sent in the body, so both must stay as they
            // are after this line.
            String s = description_a + "," + timestamp + "<TOKEN_SALT>";

            Md5= Md5Utils.getStringMd5(s);

            DebugLog.info("Md5加密后token"+timestamp+"-------"+Md5+"-----"+description_a);

            String imageStr;
            String url = analyseServerUrl +"Text_to_image/";
            DebugLog.info("Text_to_image2 描述词>>>>>>>"+description+"-----"+isTranslate);
            DebugLog.info("Text_to_image2 传入风格>>>>>>>"+style);
            DebugLog.info("Text_to_image2 是否细节>>>>>>>"+enable_hr);
            DebugLog.info("Text_to_image2 传入负面词>>>>>>>"+negative_prompt);
            DebugLog.info("Text_to_image2 是否美化>>>>>>>"+enhance);
            DebugLog.info("Text_to_image2 当前seed>>>>>>>"+seed);
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("Content-Type", "application/json");

            JSONObject jsonParams = new JSONObject();

            if(!UserSessionManager.isVip()){
                jsonParams.put("vip",false);
            }else{
                jsonParams.put("vip",true);
            }

            // The style "通用默认", an empty style, null or the text "null" all send an empty style.
            if(!TextUtils.isEmpty(style)&&!style.equals("null")){
                if(style.equals("通用默认")){
                    jsonParams.put("style", "");
                }else{
                    jsonParams.put("style", style);
                }
            }else {
                jsonParams.put("style", "");
            }
            if(!TextUtils.isEmpty(modifier)){
                jsonParams.put("modifier", modifier);
            }
            try {
                if(modelJson!=null){
                    jsonParams.put("model",new JSONObject(modelJson));
                }
                if(loraJson!=null){
                    jsonParams.put("lora",new JSONArray(loraJson));
                }
            } catch (JSONException ignored) {
                // malformed model or lora data is left out of the request
            }

            DebugLog.info("robot_verify>>>>>>>"+isValid);
            jsonParams.put("description", description_a);
            jsonParams.put("robot_verify", isValid);
            // With mjAction, source becomes a fixed prefix plus the action's name when it has one,
            // the action is sent as mj_action, and the source argument is ignored. Without
            // mjAction, source is sent only when it is non-null.
            if(mjAction!=null){
                try {
                    if(mjAction.has("name")){
                        jsonParams.put("source", "MJ二次编辑-"+mjAction.getString("name"));
                    }

                }catch (Exception p){}
                jsonParams.put("mj_action", mjAction);

            }else {
                if(source!=null){
                    jsonParams.put("source", source);
                }
            }

            jsonParams.put("negative_prompt", negative_prompt);
            // seed must be numeric text; Integer.valueOf throws otherwise. A seed inside
            // mSamplerOption overrides this value.
            if(!TextUtils.isEmpty(seed)){
                jsonParams.put("seed", Integer.valueOf(seed));

            }
            // A batchSize below 1 is sent as 1.
            if(batchSize>=1){
                DebugLog.info("制作数量"+batchSize);
                jsonParams.put("batch_size", batchSize);

            }else{
                jsonParams.put("batch_size", 1);
            }
            if(!TextUtils.isEmpty(mPaintSameId)){

                jsonParams.put("paintSameId", mPaintSameId);
            }
            jsonParams.put("enable_hr", enable_hr);
            jsonParams.put("timestamp", timestamp);
            jsonParams.put("translate", isTranslate);
            DebugLog.info("传入形状"+shape);
            jsonParams.put("shape", shape);
            jsonParams.put("token", Md5);
            jsonParams.put("enhance", enhance);
            jsonParams.put("face_editor", face_editor);
            jsonParams.put("restore_faces", restore_faces);
            // mSamplerOption is JSON text whose correlation, samplingWay and step are sent as
            // cfg_scale, sampler_name and steps, all as strings.
            if(!TextUtils.isEmpty(mSamplerOption)){
                JSONObject option=new JSONObject(mSamplerOption);
                if(!TextUtils.isEmpty(option.optString("seed"))){

                    jsonParams.put("seed", Integer.valueOf(option.optString("seed")));
                }
                jsonParams.put("cfg_scale", option.optString("correlation"));
                jsonParams.put("sampler_name", option.optString("samplingWay"));
                jsonParams.put("steps", option.optString("step"));
            }


            if(from!=null){
                jsonParams.put("from", from);
            }

            // The initial image is used only when isAddImag is set and the path is non-empty. It
            // is scaled down when a side exceeds 2048, and strength is sent only when it is
            // non-zero.
            if (isAddImag && init_img != null && !TextUtils.isEmpty(init_img)) {
                Bitmap bitmap = BitmapUtils.decodeSafeArgb(init_img);
                if (bitmap != null) {
                    if (bitmap.getWidth() > 2048) {
                        bitmap = BitmapUtils.scaleByDivisorWidth(bitmap, 2048);
                    }
                    if (bitmap.getHeight() > 2048) {
                        bitmap = BitmapUtils.scaleByDivisor(bitmap, 2048);
                    }
                    imageStr = BitmapUtils.compressToBase64(bitmap);
                    jsonParams.put("init_img", imageStr);
                    if (strength != 0.0)
                        jsonParams.put("strength", strength);
                }

            }
            // 添加换脸功能
            if(!TextUtils.isEmpty(face_img_base64)&&!TextUtils.isEmpty(face_img_base64)){
                // face_img_base64 goes through decodeSafeArgb, the same decoder used for the
                // init_img path; the result, at most 2048 per side, is sent as faceswap.
                Bitmap bitmap = BitmapUtils.decodeSafeArgb(face_img_base64);
                if (bitmap != null) {
                    if (bitmap.getWidth() > 2048) {
                        bitmap = BitmapUtils.scaleByDivisorWidth(bitmap, 2048);
                    }
                    if (bitmap.getHeight() > 2048) {
                        bitmap = BitmapUtils.scaleByDivisor(bitmap, 2048);
                    }
                    imageStr = BitmapUtils.compressToBase64(bitmap);
                    jsonParams.put("faceswap", imageStr);
                }

            }


            String customUmengChannel = AppUtil.getMetaDataString("UMENG_CHANNEL");
            // platform defaults to the UMENG_CHANNEL meta-data value and is replaced by the user's
            // registration sub-channel when that is set and not the text "null". getCurrentUser is
            // dereferenced here, so a null user throws at this point.
            if (UserSessionManager.getCurrentUser().getRegSubChannel() != null&&!TextUtils.isEmpty(UserSessionManager.getCurrentUser().getRegSubChannel())&&!UserSessionManager.getCurrentUser().getRegSubChannel().equals("null")) {
                customUmengChannel = UserSessionManager.getCurrentUser().getRegSubChannel();

            }
            DebugLog.info("当前渠道"+customUmengChannel);
            jsonParams.put("platform", customUmengChannel);
            jsonParams.put("app_name", "安卓图趣AI:"+AppTu.getInstance().getVersionName());
            if(UserSessionManager.getCurrentUser()!=null){
                jsonParams.put("user_id", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
            }



            if(controlNet!=null&&!TextUtils.isEmpty(controlNet)){
                jsonParams.put("ControlNet",new JSONObject(controlNet));
            }


            // Timeout 20000. The user is refreshed right after the reply arrives and before it is
            // checked, so points are re-read even when the task fails; a refresh error ends the
            // call with that error.
            String result = postJson(url, jsonParams.toString(), header, "utf-8", 20000);
            DebugLog.info("Text_to_image2返回参数"+result.toString());
            refreshUserData();
            JSONObject jsonObject = new JSONObject(result);
            // On resultCode "-1" the reason is uploaded from a pool thread, and the flag is
            // cleared so that the code after the catch does not upload it a second time.
            if(jsonObject.optString("resultCode").equals("-1")){
                final String reason = jsonObject.optString("reason");
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MeituApi.getInstance().uploadTaskFailLog(reason);
                        } catch (AppException e) {

                        }
                    }
                });
                isUploadTaskFailLog = false;
                throw new AppException(reason);
            }

            // status true returns every content string as the result array. status false throws
            // with the server's message, and that failure is not uploaded.
            if (jsonObject.optBoolean("status")) {
                JSONArray jsonArray = jsonObject.getJSONArray("content");
                int length = jsonArray.length();
                String[] imgArray = new String[length];
                for (int i = 0; i < length; i++) {
                    imgArray[i] = jsonArray.getString(i);
                }
                return imgArray;
            } else {
                // a failure reported by the server is not uploaded as a task fail log
                isUploadTaskFailLog = false;
                throw new AppException("失败原因：" + jsonObject.getString("message"));
            }
        } catch (Exception e) {
            exception=e;
        }
        // Other failures, such as network, parsing or refresh errors, are uploaded once with the
        // exception message from a pool thread; upload errors are ignored.
        if(isUploadTaskFailLog && exception!=null){
            final Exception exceptionCopy = exception;
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MeituApi.getInstance().uploadTaskFailLog(exceptionCopy.getMessage());
                    } catch (AppException e) {

                    }
                }
            });
        }
        // exception is always set when control reaches this point, because every return is inside
        // the try.
        exception.printStackTrace();
        if(exception instanceof AppException)
            throw (AppException)exception;
        else
            throw new AppException(buildErrorMessage(exception, null));
    }


    //获取最近画作
    public List<RepairedPIC> getLatestPaintings(int paintingTagId, int page,String privacy,String mModelId,String mRoatio,String mMadultContent,String mLastPaintingId,int mSortOder) throws AppException {
        try {
            DebugLog.info("请求参数"+paintingTagId+"---"+page+"---"+mSortOder);
            String BASE_ULR = UrlConfig.getUrl("sign") +"latest-paintings/getLatestPaintingsByTag";


            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("modelVersion","ALL");
            jsonObject.put("paintingTagId", paintingTagId);
            if(!TextUtils.isEmpty(mModelId)){
                // Tag 108 sends mModelId as video_type instead of modelId.
                if(paintingTagId==108){
                    jsonObject.put("video_type", mModelId);

                }else{

                    jsonObject.put("modelId", mModelId);
                }
                DebugLog.info("筛选-画作模型"+mModelId);
            }

            // sortOrder is sent only when it is positive.
            if (mSortOder>0) {
                jsonObject.put("sortOrder", mSortOder);
            }


            if(!TextUtils.isEmpty(mRoatio)){
                jsonObject.put("ratio", mRoatio);
            }

            // The label "不可见" is renamed to "仅自己可见" before sending, and an empty privacy sends
            // "所有含仅自己可见".
            if(!TextUtils.isEmpty(privacy)){

                if(privacy.equals("不可见")){
                    privacy="仅自己可见";
                }
            }


            if(!TextUtils.isEmpty(mMadultContent)){


                jsonObject.put("releaseType", mMadultContent);
            }

            if (!TextUtils.isEmpty(privacy)) {
                jsonObject.put("promptPublicScope", privacy);
            } else {
                jsonObject.put("promptPublicScope", "所有含仅自己可见");
            }


            jsonObject.put("userId", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
            jsonObject.put("page", page);

            // lastPaintingId is sent only after the first page and only when given, so page 1
            // always starts from the top.
            if(page!=1){
                if(!TextUtils.isEmpty(mLastPaintingId)){
                    DebugLog.info("lastPaintingId"+mLastPaintingId);
                    jsonObject.put("lastPaintingId", mLastPaintingId);
                }
            }

            String para = jsonObject.toString();

            DebugLog.info("getHomePaintings:" + "传入参数=" + jsonObject);

            String result = postJson(BASE_ULR, para, headers, "utf-8", 60000);





            DebugLog.info("getHomePaintings:" + "返回结果=" + result);

            List<RepairedPIC> repairedPICList = new ArrayList<>();

            // The reply must be a bare array; entries without a real id are dropped.
            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject pic = jsonArray.getJSONObject(i);

                if (!TextUtils.isEmpty(pic.optString("id"))&&!pic.optString("id").equals("null"))
                    repairedPICList.add(RepairedPIC.create(pic));

            }

            return repairedPICList;
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof AppException)
                throw (AppException)e;
            else
                throw new AppException(buildErrorMessage(e, null));
        }
    }

    public boolean logoutUser(User user) {


        String userId = user.getId();
        String deviceId = user.getRegisterUuid();

        boolean isSuccess = false;
        // The user id and registerUuid form the path, and the post carries no body.
        String url = apiBaseUrl + "users/logout/" + userId + "/" + deviceId;

        // post runs outside the try, so only JSON parsing errors are caught. optInt gives 0 for a
        // missing resultCode, so any parsable reply without resultCode counts as success.
        String result = post(url, null, null, "utf-8");

        DebugLog.info("注销用户result=" + result);


        try {
            JSONObject jsonObject = new JSONObject(result);
            int resultCode = jsonObject.optInt("resultCode");
            if (resultCode == 0) {
                isSuccess = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }
    public  void verifyGooglePurchase(String productId, String purchaseToken, int isSubscription) throws AppException {
        try {
            JSONObject paymentParams = new JSONObject();
            paymentParams.put("productId", productId);
            paymentParams.put("token", purchaseToken);
            paymentParams.put("isSubscription",isSubscription);
            String url = "order-googles/pay";
            String result = this.post(apiBaseUrl + url, paymentParams.toString(), null, "utf-8");
            Logger.logWarning("meitu", "productId:" + productId + ",isSubscription:" + isSubscription + ",result:" + result);
            // The object returned by parseResponse is not used; an exception it raises stops the
            // call before the preference step.
            this.parseResponse(result);
            //是否已经初始化
            int status = AppPrefs.getInstance().getInt("KEY_INT_INIT_AF");
            Logger.logWarning("meitu", "status:" + status);
            if (status == 1) {
                release();
            } else {
                AppPrefs.getInstance().putInt("KEY_INT_INIT_AF", 1);
                TabActions.resetTabs();
                TabActions.releaseTabs();
            }

        } catch (Exception error) {
            error.printStackTrace();
            if (error instanceof AppException) {
                throw (AppException) error;
            }
            throw new AppException(buildErrorMessage(error, null));
        }
    }

    public List<RepairedPIC> getRandomPaintings(LableInfo labelType ,
                                                String prompt , String modelId ,
                                                String ratio , String releaseType ,
                                                boolean isNewHomePage) throws AppException {
        try {

            String url = UrlConfig.getUrl("sign") + "latest-paintings/getRandomByTag";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            JSONObject paymentParams = new JSONObject();
            long time ;
            // RandomByTag_Time holds the time of the previous request, and the first call uses the
            // current time. The stored value is sent as time and is then overwritten with the
            // current time before the post.
            if(TextUtils.isEmpty(AppPrefs.getInstance().getString("RandomByTag_Time"))){
                time = System.currentTimeMillis();
            }else{
                time = Long.parseLong(AppPrefs.getInstance().getString("RandomByTag_Time"));
            }



            if(!TextUtils.isEmpty(modelId)){
                // Tag 108 sends modelId as video_type instead of modelId.
                if(labelType.id == 108){
                    paymentParams.put("video_type",modelId);
                }else{
                    paymentParams.put("modelId",modelId);
                }
                DebugLog.info("筛选-画作模型"+modelId);
            }

            if(!TextUtils.isEmpty(ratio)){
                paymentParams.put("ratio",ratio);
            }
            if(!TextUtils.isEmpty(prompt)){
                if(prompt.equals("不可见")){
                    prompt = "仅自己可见";
                }

            }
            if(!TextUtils.isEmpty(releaseType)){
                paymentParams.put("releaseType",releaseType);
            }
            if(!TextUtils.isEmpty(prompt)){
                paymentParams.put("promptPublicScope",prompt);
            }else{
                paymentParams.put("promptPublicScope","所有含仅自己可见");
            }
            paymentParams.put("modelVersion","ALL");
            paymentParams.put("paintingTagId",labelType.id);
            paymentParams.put("time",time);
            paymentParams.put("userId", UserSessionManager.getCurrentUser().getId());


            String oldData ;
            // Two separate histories are kept, one for the new home page and one for the other
            // feed, each a JSON list of the painting ids returned so far.
            if(isNewHomePage){
                oldData = AppPrefs.getInstance().getString("PAINTING_ID_JSON_NEWHOME");
            }else{
                oldData = AppPrefs.getInstance().getString("PAINTING_ID_JSON");
            }
            List<String> newData;
            if(!TextUtils.isEmpty(oldData)){
                newData = new Gson().fromJson(oldData, new TypeToken<List<String>>() {}.getType());
                for(int i=0;i<newData.size();i++){
                    if(TextUtils.isEmpty(newData.get(i))){
                        newData.remove(i);
                    }
                }

                oldData = new Gson().toJson(newData);
                DebugLog.info("传入数组"+new Gson().toJson(newData));
            }
            // The history is sent under list as one JSON string, not as a nested array.
            if(!TextUtils.isEmpty(oldData)){
                paymentParams.put("list",oldData);
            }
            time = System.currentTimeMillis();
            //记录本次请求时间
            AppPrefs.getInstance().putString("RandomByTag_Time", String.valueOf(time));


            String json = paymentParams.toString();
            DebugLog.info("getHomeRandomPaintings:传入参数=" + json);
            String response = postJson(url, json,headers, "utf-8", 60000);
            DebugLog.info("getHomeRandomPaintings:result=" + response);
            JSONObject rlt = new JSONObject(response);
            // A missing code counts as success, as does "0"; any other code throws with reason.
            if (TextUtils.isEmpty(rlt.optString("code")) || rlt.optString("code").equals("0")) {
                List<RepairedPIC> list = new ArrayList<>();
                JSONArray array = rlt.getJSONArray("obj");

                //读取原有数据
                String  storageArray;
                List<String> storageList;
                if(isNewHomePage){
                    storageArray = AppPrefs.getInstance().getString("PAINTING_ID_JSON_NEWHOME");
                }else{
                    storageArray = AppPrefs.getInstance().getString("PAINTING_ID_JSON");
                }


                if(storageArray == null || TextUtils.isEmpty(storageArray)){
                    storageList = new ArrayList<>();
                }else{
                    storageList = new Gson().fromJson(storageArray, new TypeToken<List<String>>() {}.getType());
                }
                //存储所有ID记录下来
                for (int i = 0; i < array.length(); i++) {
                    JSONObject mJson = array.getJSONObject(i);
                    if (TextUtils.isEmpty(mJson.optString("id")) || mJson.optString("id").equals("null")) {
                        continue;
                    }
                    storageList.add(mJson.optString("id"));
                    list.add(RepairedPIC.create(mJson));
                }

                //当前所有ID存入本地
                String storageList2JsonData = new Gson().toJson(storageList);
                if(isNewHomePage){
                    AppPrefs.getInstance().putString("PAINTING_ID_JSON_NEWHOME", storageList2JsonData);
                }else{
                    AppPrefs.getInstance().putString("PAINTING_ID_JSON", storageList2JsonData);
                }

                return list;
            }
            throw new AppException(rlt.getString("reason"));
        } catch (Exception error) {
            error.printStackTrace();
            if (error instanceof AppException) {
                throw (AppException) error;
            }
            throw new AppException(buildErrorMessage(error, null));
        }
    }


    /**
     * ai视频生成
     *
     * @param prompt     提示词
     * @param start_img  首帧
     * @param end_img    尾帧
     * @param ratio      尺寸
     * @param style      风格
     * @param video_type 视频类型
     * @param duration   时长
     * @param hd         高清
     * @return 接口返回的content
     */
    public String generateVideo(Activity context, String prompt, Bitmap start_img, Bitmap end_img,
                                int marginleft, int margintop, String ratio, String style, String video_type, int duration, boolean hd, String paintSameId) throws AppException {
        //接口返回失败状态时不再上报失败日志
        boolean reportFailure = true;
        try {
            AppConfig.paintingTypeKey = "VIDEO";
            PaintTaskSocket.getInstance().status = "connect";
            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                //开启悬浮窗时显示连接状态
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (marginleft != 0 && margintop != 0) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = marginleft;
                            params.topMargin = margintop;
                            FloatingViewManager.getInstance().setLayoutParams(params);
                            FloatingViewManager.getInstance().init();
                            FloatingViewManager.getInstance().setMessageText("连接中");
                        } else {
                            int x = AppPrefs.getInstance().getInt("FLOATING_X");
                            int y = AppPrefs.getInstance().getInt("FLOATING_Y");
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = x;
                            params.topMargin = y;
                            FloatingViewManager.getInstance().setLayoutParams(params);
                            FloatingViewManager.getInstance().init();
                            FloatingViewManager.getInstance().setMessageText("连接中");
                        }
                    }
                });
            }

            DebugLog.info("开始制作AI视频");
            AppConfig.isOfflineCacheEnabled = true;
            long timestamp = System.currentTimeMillis();
            String cleanPrompt = " ";
            if (!TextUtils.isEmpty(prompt) && !prompt.equals("null")) {
                try {
                    //过滤所有换行符
                    cleanPrompt = prompt.replace("\n", " ");
                } catch (Exception e) {
                    e.printStackTrace();
                    cleanPrompt = prompt;
                }
            }
            // The token is the MD5 of the timestamp and a fixed salt, without the prompt, unlike
            // the text-to-image overload.
            String token = Md5Utils.getStringMd5(timestamp + "TOKEN_SALT_PLACEHOLDER");
            DebugLog.info("请求时间" + timestamp + "-----" + cleanPrompt);
            String url = analyseServerUrl + "Video/";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            JSONObject paymentParams = new JSONObject();
            if (UserSessionManager.isVip()) {
                paymentParams.put("vip", true);
            } else {
                paymentParams.put("vip", false);
            }
            if (!TextUtils.isEmpty(paintSameId)) {
                paymentParams.put("paintSameId", paintSameId);
            }
            paymentParams.put("timestamp", timestamp);
            paymentParams.put("token", token);
            paymentParams.put("prompt", prompt);
            if (!TextUtils.isEmpty(ratio)) {
                paymentParams.put("ratio", ratio);
            }
            if (!TextUtils.isEmpty(style)) {
                paymentParams.put("style", style);
            }
            if (!TextUtils.isEmpty(video_type)) {
                paymentParams.put("video_type", video_type);
            }
            paymentParams.put("duration", duration);
            paymentParams.put("hd", hd);
            // Frames are scaled down when a side exceeds 1024, width first and then height.
            if (start_img != null) {
                if (start_img.getWidth() > 1024) {
                    start_img = ImageUtils.scaleToWidth(start_img, 1024);
                }
                if (start_img.getHeight() > 1024) {
                    start_img = ImageUtils.scaleToHeight(start_img, 1024);
                }
                String data = ImageUtils.toBase64(start_img);
                paymentParams.put("start_img", data);
            }
            if (end_img != null) {
                if (end_img.getWidth() > 1024) {
                    end_img = ImageUtils.scaleToWidth(end_img, 1024);
                }
                if (end_img.getHeight() > 1024) {
                    end_img = ImageUtils.scaleToHeight(end_img, 1024);
                }
                String data = ImageUtils.toBase64(end_img);
                paymentParams.put("end_img", data);
            }
            //分渠道
            String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
            if (UserSessionManager.getCurrentUser().getRegSubChannel() != null && !TextUtils.isEmpty(UserSessionManager.getCurrentUser().getRegSubChannel()) && !UserSessionManager.getCurrentUser().getRegSubChannel().equals("null")) {
                channel = UserSessionManager.getCurrentUser().getRegSubChannel();
            }
            DebugLog.info("当前渠道" + channel);
            paymentParams.put("platform", channel);
            paymentParams.put("app_name", "安卓图趣AI:" + AppTu.getInstance().getVersionName());
            if (UserSessionManager.getCurrentUser() != null) {
                // user_id is sent as the string id, not as the integer used by textToImage.
                paymentParams.put("user_id", UserSessionManager.getCurrentUser().getId());
            }
            String json = paymentParams.toString();
            String result = this.postJson(url, json, headers, "utf-8", 20000);
            DebugLog.info("Text_to_image2返回参数" + result.toString());
            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("resultCode");
            // On resultCode "-1" the reason is uploaded once here and the flag is cleared; a
            // status false reply clears the flag without uploading.
            if (resultCode.equals("-1")) {
                String errorMessage = jsonObject.optString("reason");
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MeituApi.getInstance().uploadTaskFailLog(errorMessage);
                        } catch (AppException fe) {
                            //上报失败时忽略
                        }
                    }
                });
                reportFailure = false;
                throw new AppException(errorMessage);
            }
            boolean status = jsonObject.optBoolean("status");
            if (!status) {
                reportFailure = false;
                throw new AppException("失败原因：" + jsonObject.getString("message"));
            }
            return jsonObject.optString("content");
        } catch (Exception error) {
            error.printStackTrace();
            // Only failures that are not server-reported, such as network or parse errors, are
            // uploaded from here with the exception message.
            if (reportFailure) {
                final Exception finalError = error;
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MeituApi.getInstance().uploadTaskFailLog(finalError.getMessage());
                        } catch (AppException fe) {
                            //上报失败时忽略
                        }
                    }
                });
            }
            if (error instanceof AppException) {
                throw (AppException) error;
            }
            throw new AppException(buildErrorMessage(error, null));
        }

    }

    /**
     * 安卓根据问题生成绘图（支持多图）
     *
     * @param prompt      提示词
     * @param image_count 生成的图片数量
     * @param img         draw_pos 图片路径
     * @return 接口返回的content数组
     */
    public String[] generateTextImages(Activity context, String prompt, int image_count, String img, int marginleft, int margintop) throws JSONException, AppException {
        // These writes happen outside the try, before any request, and stay set when the call
        // fails.
        AppConfig.paintingTypeKey = "PAINTING";
        PaintTaskSocket.getInstance().status = "connect";

        try {
            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                //开启悬浮窗时显示连接状态
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (marginleft != 0 && margintop != 0) {
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = marginleft;
                            params.topMargin = margintop;
                            FloatingViewManager.getInstance().setLayoutParams(params);
                            FloatingViewManager.getInstance().init();
                            FloatingViewManager.getInstance().setMessageText("连接中");
                        } else {
                            int x = AppPrefs.getInstance().getInt("FLOATING_X");
                            int y = AppPrefs.getInstance().getInt("FLOATING_Y");
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = x;
                            params.topMargin = y;
                            FloatingViewManager.getInstance().setLayoutParams(params);
                            FloatingViewManager.getInstance().init();
                            FloatingViewManager.getInstance().setMessageText("连接中");
                        }
                    }
                });
            }

            AppConfig.isOfflineCacheEnabled = true;
            long timestamp = System.currentTimeMillis();
            // An empty prompt or the text "null" becomes a single space; otherwise newlines become
            // spaces.
            if (TextUtils.isEmpty(prompt) || prompt.equals("null")) {
                prompt = " ";
            } else {
                try {
                    //过滤所有换行符
                    prompt = prompt.replace("\n", " ");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String token = Md5Utils.getStringMd5(timestamp + "TOKEN_SALT_PLACEHOLDER");
            DebugLog.info("请求时间" + timestamp + "-----" + prompt);
            String url = analyseServerUrl + "AnyText/";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            JSONObject paymentParams = new JSONObject();
            paymentParams.put("timestamp", timestamp);
            paymentParams.put("token", token);
            paymentParams.put("prompt", prompt);
            paymentParams.put("image_count", image_count);//最终生成出来的图片数量
            // img is a file path, decoded with a size limit, scaled to at most 2048 per side and
            // sent as draw_pos.
            if (img != null) {
                Bitmap bitmap = ImageUtils.decodeFileLimited(img);
                if (bitmap != null) {
                    if (bitmap.getWidth() > 2048) {
                        bitmap = ImageUtils.scaleToWidth(bitmap, 2048);
                    }
                    if (bitmap.getHeight() > 2048) {
                        bitmap = ImageUtils.scaleToHeight(bitmap, 2048);
                    }
                    String data = ImageUtils.toBase64(bitmap);
                    paymentParams.put("draw_pos", data);
                }
            }

            String json = paymentParams.toString();
            String result = this.postJson(url, json, headers, "utf-8", 20000);
            DebugLog.info("Text_to_image_AnyText:返回结果result=" + result);
            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("resultCode");
            // There is no status check: any reply without resultCode "-1" must contain a content
            // array, or getJSONArray throws and the error is wrapped. No failure log is uploaded
            // by this method.
            if (resultCode.equals("-1")) {
                String errorMessage = jsonObject.optString("reason");
                throw new AppException(errorMessage);
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("content");
                String[] contents = new String[jsonArray.length()];
                for (int i = 0; i < contents.length; i++) {
                    contents[i] = jsonArray.getString(i);
                }
                return contents;
            }
        } catch (Exception error) {
            error.printStackTrace();
            if (error instanceof AppException) {
                throw (AppException) error;
            }
            throw new AppException(buildErrorMessage(error, null));
        }

    }


    /**
     * 获取当前热点画作
     */
    public List<RepairedPIC> getHotPaintings() throws AppException {
        try {

            // releaseType is fixed to 2, and the reply must be a bare array.
            String url = UrlConfig.getUrl("sign") + "latest-paintings/getHot/" + UserSessionManager.getCurrentUser().getId() + "?releaseType=" + "2";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            DebugLog.info("【http】getHotspotPaintingsByUserId-start");
            String response = getRequest(url, "utf-8", true);
            JSONArray array = new JSONArray(response);
            List<RepairedPIC> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject mJson = array.getJSONObject(i);
                if (TextUtils.isEmpty(mJson.optString("id")) || mJson.optString("id").equals("null")) {
                    continue;
                }
                list.add(RepairedPIC.create(mJson));
            }
            return list;

        } catch (Exception error) {
            error.printStackTrace();
            if (error instanceof AppException) {
                throw (AppException) error;
            }
            throw new AppException(buildErrorMessage(error, null));
        }
    }

    /**
     * 获取支付串码
     *
     * @param channel         渠道
     * @param sellPackageId   售卖套包id
     * @param userId          用户id
     * @param userGetCouponId 优惠券ID
     * @return 返回结果中对应渠道的内容
     * @throws AppException 抛出网络异常
     */
    public String getPayParam(String channel, long sellPackageId, String userId,String orderFromAddInfo,int userGetCouponId,String type) throws AppException {
        JSONObject paymentParams = new JSONObject();
        try {
            // A coupon id of 0 and an empty type are left out of the body.
            if(userGetCouponId !=0){
                paymentParams.put("userGetCouponId",userGetCouponId);//优惠券ID
            }
            if(!TextUtils.isEmpty(type)){

                paymentParams.put("type",type);
            }

            // userId must be numeric; a parse failure is wrapped.
            paymentParams.put("userId", Long.parseLong(userId));
            paymentParams.put("sellPackageId", sellPackageId);
            paymentParams.put("channel", channel);

            DebugLog.info("充值来源---"+orderFromAddInfo);
            if(!TextUtils.isEmpty(orderFromAddInfo)){
                paymentParams.put("orderFromAddInfo",orderFromAddInfo);//充值来源
            }

            DebugLog.info("支付流程：传入参数："+paymentParams.toString());
            String url = "orders/pay";
            String response = post(apiBaseUrl + url, paymentParams.toString(), null, "utf-8");
            DebugLog.info("支付流程：支付串码获取成功："+response);
            JSONObject jo = this.parseResponse(response);
            // The reply is read for a field named after the channel, so channel "X" returns field
            // X; a missing field gives "".
            return jo.optString(channel);
        } catch (Exception error) {
            error.printStackTrace();
            if (error instanceof AppException) {
                throw (AppException) error;
            }
            throw new AppException(buildErrorMessage(error, null));
        }
    }

    public String convertWebmToMp4(String url, boolean watermark) throws AppException {
        try {
            String wakeUrl = analyseServerUrl + "WebmToMp4/";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            AppUtils.isHttpUrl(url);
            JSONObject paymentParams = new JSONObject();
            paymentParams.put("webm", url);
            paymentParams.put("watermark", watermark);
            String json = paymentParams.toString();
            DebugLog.info("WebmToMp4:传入参数=" + paymentParams);
            String response = postJson(wakeUrl, json, headers, "utf-8", 40000);
            DebugLog.info("WebmToMp4:返回结果result=" + response);
            JSONObject rlt = new JSONObject(response);
            // status false fails with message; on success mp4 must be non-empty and is returned.
            boolean result = rlt.optBoolean("status");
            if (!result) {
                String errorMessage = rlt.optString("message");
                throw new AppException(errorMessage);
            } else {
                if (TextUtils.isEmpty(rlt.optString("mp4"))) {
                    throw new AppException("下载失败");
                }
                return rlt.optString("mp4");
            }
        } catch (Exception error) {
            error.printStackTrace();
            if (error instanceof AppException) {
                throw (AppException) error;
            }
            throw new AppException(buildErrorMessage(error, null));
        }
    }

	/**
	 * 人像分割，保存剪切后的图片和遮罩图路径
	 */
	public void segmentPerson(String path) throws AppException {

		try {

			// getBaiduToken("1") runs first and supplies access_token; if it fails, nothing else
			// in this method runs.
			String url = UrlConfig.getUrl("bodySeg") + "?access_token=" + getBaiduToken("1");
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");

			// The image is decoded with limits of 4096 and 3600 * 1024 (3,686,400), written to a
			// temporary file as JPEG at quality 100, decoded again with the usual limit, and the
			// file is deleted. The re-decoded bitmap is the one sent and later cropped.
			Bitmap bitmap = BitmapUtils.decodeFileCompressed(path, 4096, 3600 * 1024);

			String tempfile = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
			FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG , 100, bitmap, tempfile);
			bitmap = BitmapUtils.decodeFileLimited(tempfile);
			FileUtil.delete(new File(tempfile), true);

			String encode = BitmapUtils.compressToBase64(bitmap);
			// The body is "image=<URL-encoded base64>&type=scoremap", matching the form
			// Content-Type header.
			String params = "image=" + URLEncoder.encode(encode, "utf-8");

			//scoremap蒙版图，person_info包含检测到人的信息，left：顶点左边，top：顶点上边，width：人像长度，height：人像高度
			String body = params + "&type=scoremap";
			String result = post(url, body, headers, "utf-8");
			DebugLog.error("百度返回result = " + result);
			JSONObject json = new JSONObject(result);

			if (json.optString("resultCode").equals("-1")) {
				String error = json.optString("reason");
				throw new AppException(error);
			} else {
				String errorCode = json.optString("error_code");
				String errorMsg = json.optString("error_msg");
				// The service reports errors through error_code and error_msg; only a reply with
				// neither goes on to read scoremap.
				if (!json.has("error_code") && !json.has("error_msg")) {

					String scoremap = json.optString("scoremap");
					if (TextUtils.isEmpty(scoremap)) {
						throw new AppException("no scoremap");
					}

					// Only the first person_info entry is used. left and top must be at least 0
					// and width and height above 0, with -1 standing for a missing value. Values
					// are cut to int, so a left of 10.7 becomes 10.
					JSONArray jsonArray = json.optJSONArray("person_info");
					if (jsonArray != null && jsonArray.length() > 0) {
						JSONObject person_info = jsonArray.optJSONObject(0);
						double left = person_info.optDouble("left", -1);
						double top = person_info.optDouble("top", -1);
						double width = person_info.optDouble("width", -1);
						double height = person_info.optDouble("height", -1);
						if(left < 0 || top < 0 || width <= 0 || height <= 0) {
							throw new AppException("can not smaller than zero");
						}
						Bitmap scoreMap = BitmapUtils.decodeBase64Bitmap(scoremap);
						if(scoreMap == null || scoreMap.getWidth() <= 0) {
							throw new AppException("generate error~");
						}
						Bitmap scoreCutBitmap = BitmapUtils.cropBitmap(scoreMap, (int)left, (int)top, (int)width, (int)height, true);
						if(scoreCutBitmap == null || scoreCutBitmap.getWidth() <= 0) {
							throw new AppException("cut scoremap error~");
						}
						Bitmap originMap = BitmapUtils.cropBitmap(bitmap, (int)left, (int)top, (int)width, (int)height, false);
						if(originMap == null || originMap.getWidth() <= 0) {
							throw new AppException("cut origin error~");
						}
						String scoreName = System.currentTimeMillis() + "score";
						String scorePath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), scoreName + ".png").getAbsolutePath();
						String cutName = System.currentTimeMillis() + "cut";
						String cutPath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), cutName + ".png").getAbsolutePath();
						FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, 100, scoreCutBitmap, scorePath);
						FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, 100, originMap, cutPath);

						// The previous crop and mask files named in preferences are deleted before
						// the new paths replace them, so only one pair stays on disk.
						String oldCutPath = (String) PreferenceHelper.getPreference("KEY_STR_IDP_CUT_PATH", "");
						if(!TextUtils.isEmpty(oldCutPath)) {
							FileUtil.delete(new File(oldCutPath), true);
						}
						String oldScorePath = (String) PreferenceHelper.getPreference("KEY_STR_IDP_SCORE_PATH", "");
						if(!TextUtils.isEmpty(oldScorePath)) {
							FileUtil.delete(new File(oldScorePath), true);
						}
						PreferenceHelper.putPreference("KEY_STR_IDP_CUT_PATH", cutPath);
						PreferenceHelper.putPreference("KEY_STR_IDP_SCORE_PATH", scorePath);

					} else {
						throw new AppException(AppTu.getContext().getString(R.string.connect_reg_fail));
					}

				} else {
					// Error code 216630 maps to the no-face message; any other code follows the
					// generic failure text as "code, msg".
					if (errorCode.equals("216630")) { //未检测到人脸
						throw new AppException(AppTu.getContext().getString(R.string.connect_no_face_detect));
					}
					String error = AppTu.getContext().getString(R.string.connect_reg_fail) + "<br>" + errorCode + ", " + errorMsg;
					throw new AppException(error);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/**
	 * 查询模型组合列表
	 */
	public List<CreateCombinationsInfo.ObjDTO> queryCombinations() throws AppException {

		try {
			DebugLog.error("【http】createCombinations-start");
			String url = apiBaseUrl + "model-combinations/query/" + UserSessionManager.getCurrentUser().getId();
			String result = getRequest(url, "utf-8", true);
			DebugLog.error("【http】createCombinations-result = " + result);

			Gson gson = new Gson();
			Type type = new TypeToken<CreateCombinationsInfo>() {}.getType();
			CreateCombinationsInfo map = gson.fromJson(result, type);
			// The obj list is returned only for code "0"; another code throws with reason, and an
			// empty body leaves map null, so getCode throws and is wrapped.
			if (map.getCode().equals("0")) {
				return map.getObj();
			} else {
				String error = map.getReason();
				throw new AppException(error);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}


	/**
	 * 输入邀请码
	 */
	public String addInviteCode(String inviteCode) throws AppException {

		try {
			JSONObject params = new JSONObject();
			params.put("userId", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
			// inviteCode must be numeric; it is sent as an integer.
			params.put("inviteCode", Integer.valueOf(inviteCode));

			String paramsStr = params.toString();
			DebugLog.info("addInviteCode:传入参数=" + params);
			String url = apiBaseUrl + "diamond-records/inviteUser";
			// 40 * 60000 is 2,400,000, the long timeout, and no header map is passed.
			String result = postJson(url, paramsStr, null, "utf-8", 40 * 60000);
			DebugLog.info("addInviteCode:返回参数=" + result);
			JSONObject json_result = new JSONObject(result);

			String resultCode = json_result.optString("resultCode");
			DebugLog.info("addInviteCode"+resultCode);
			if (resultCode.equals("-1")) {
				String error = json_result.optString("reason");
				throw new AppException(error);
			}

			String code = json_result.getString("code");
			if (code.equals("0")) {
				//邀请码输入成功，更新一次钻石包列表
				try {
					SessionState.sellPackageList = getInstance().getSellPackages(UserSessionManager.getCurrentUser().getId());
				} catch (AppException e) {
					e.printStackTrace();
				}

			} else {
				throw new AppException(json_result.optString("reason"));
			}

			// extras from the reply is returned as text, "" when missing.
			return json_result.optString("extras");


		} catch (Exception e) {
			// Every failure, including an AppException, is rethrown as a new AppException holding
			// only the message text; an exception without a message gives null text.
			throw new AppException(e.getMessage());
		}
	}

	/**
	 * 根据订单号恢复会员
	 */
	public String renewByOrderNo(String orderNo) throws AppException {

		JSONObject params = new JSONObject();
		try {
			params.put("userId", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
			params.put("orderNo", orderNo);
			String url = apiBaseUrl + "orders/renewByOrderNo";
			// The raw reply is returned with no check.
			String result = post(url, params.toString(), null, "utf-8");
			DebugLog.info("recoveryMember："+ result);
			return result;

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/***
	 * 采纳评论
	 */
	public void adoptComment(String CommentId) throws AppException {

		try {
			String topUrl =  UrlConfig.getUrl("sign") + "reward-comments/adopt";
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Content-Type", "application/json");
			JSONObject params = new JSONObject();
			params.put("commentId", CommentId);
			// A code other than "0" fails with reason.
			String result = postJson(topUrl, params.toString(), headerMap, "utf-8", 60000);
			JSONObject json = new JSONObject(result);
			if (!json.getString("code").equals("0")) {
				throw new AppException(json.getString("reason"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/**
	 * 查询邀请记录
	 */
	public InviteRecordInfo getInviteRecord(String userId) throws AppException {

		try {
			DebugLog.error("【http】getRecord-start");
			String url = UrlConfig.getUrl("sign") + "diamond-records/getInviteRecord/" + userId;
			String result = getRequest(url, "utf-8", true);
			DebugLog.error("【http】getRecord-result = " + result);
			JSONObject json = new JSONObject(result);

			String resultCode = json.optString("resultCode");
			// Only resultCode "-1" is checked; Gson then maps the whole reply.
			if (resultCode.equals("-1")) {
				String error = json.optString("reason");
				throw new AppException(error);
			}

			Gson gson = new Gson();
			Type type = new TypeToken<InviteRecordInfo>() {}.getType();
			InviteRecordInfo record = gson.fromJson(result, type);

			return record;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/**
	 * 注册或更新用户信息，失败时返回未解析的用户
	 */
	public User registerUser() {

		User info = new User();

		try {
			JSONObject params = new JSONObject();
			// A fresh User builds the request through getParam. The reply is resolved into it only
			// when non-empty, and all exceptions are swallowed, so the caller always gets a User,
			// possibly holding no server data.
			info.getParam(params);

			DebugLog.info("【http】注册User" + params.toString());
			String url = apiBaseUrl + "users/createAndUpd";
			String result = post(url, params.toString(), null, "utf-8");
			DebugLog.info("【http】注册User-result = " + result);

			if (!TextUtils.isEmpty(result)) {
				info.resolve(result);
				UserSessionManager.saveUser(info, result);
			}
		} catch (Exception e) {
		}

		return info;
	}


	/**
	 * 图片高清放大
	 */
	public TextToImageInfo amplifyImage(String path) throws AppException {

		JSONObject params = new JSONObject();

		// The URL lookup happens outside the try.
		String amplifyUrl = UrlConfig.getUrl("amplify");

		try {
			Bitmap bitmap = BitmapUtils.decodeFileLimited(path);
			String encode = BitmapUtils.compressToBase64(bitmap);
			params.put("img", encode);
			String result = post(amplifyUrl, params.toString(), null, "utf-8");
			JSONObject json = new JSONObject(result);
			DebugLog.info("amplify结果----" + result);
			boolean success = json.optBoolean("status");
			if (!success) {
				throw new AppException("图片高清放大失败~");
			}

			TextToImageInfo map = new TextToImageInfo();
			map.setStatus(json.optString("content"));
			// The PENDING rule matches getAgeResult: message is the queue position while pending,
			// otherwise the task id.
			if (json.optString("content").equals("PENDING")) {
				map.setPosition(json.optInt("message")); //返回前面等待的人数
			} else {
				map.setTaskId(json.optString("message")); //返回task_id
			}

			return map;

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/**
	 * 查询钻石包 MEITU
	 */
	public List<SellPackage> getSellPackages() throws AppException {

		try {
			List<SellPackage> list = new ArrayList<>();
			String topUrl = UrlConfig.getUrl("sign");
			//查询钻石包接口路径，URL后拼接包名（包名大写）和版本号
			int versionCode = AppUtil.getVersionCode();
			// The path is "sell-packages/getVipDiamondsPackage/MEITU?clientVersion=<code>"; for
			// example version 120 gives "...MEITU?clientVersion=120".
			String urlParam = String.format("sell-packages/getVipDiamondsPackage/%s?clientVersion=%d", "MEITU", versionCode);
			String url = topUrl + urlParam;
			String response = getRequest(url, "utf-8", true);
			parseResponse(response);
			JSONObject json = new JSONObject(response);
			JSONArray jobjs = json.optJSONArray("obj");
			for (int i = 0; i < jobjs.length(); i++) {
				JSONObject jobj = jobjs.optJSONObject(i);
				SellPackage sell = new SellPackage();
				sell.resolve(jobj.toString());
				list.add(sell);
			}

			if(list.size() <= 0) {
				throw new AppException("no sellpackage");
			}

			return list;

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/*
     * 发布画作
     * @param imageData 原图路径
     * @param startImage 起始帧
     * @param endImage 终止帧
     * */
	public void releasePainting(String title, String prompt, String imageData, String promptEnd, String styleName, String extraNetworks,
								boolean restoreFaces, boolean faceEditor, boolean enhance,
								boolean enableHr, String size, String taskId, int paintingTagId, boolean downloadOriginalImage,
								String promptPublicScope, String releaseType, String startImage, String endImage,
								String mResultVideo, String videoStyle, boolean isVideoImage)throws Exception {
		try {
			String topUrl =  UrlConfig.getUrl("sign") + "latest-paintings/release";
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("Content-Type", "application/json");
			JSONObject params = new JSONObject();
			params.put("title", title);
			params.put("showKeyWords", prompt);
			params.put("userId", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
			params.put("excuteKeyWords", promptEnd);
			params.put("model", styleName);

			// An empty lora value is sent as the text "[]"; otherwise the caller's text is sent as
			// it is, as a string.
			if(TextUtils.isEmpty(extraNetworks))
			{
				extraNetworks = new JSONArray().toString();
			}
			params.put("lora", extraNetworks);
			params.put("restore_faces", restoreFaces);
			params.put("face_editor", faceEditor);
			params.put("enhance",enhance);
			params.put("enable_hr",enableHr);
			params.put("taskId", taskId);
			params.put("paintingTagId",paintingTagId);
			params.put("downloadOriginalImage",downloadOriginalImage);

			// Two labels are renamed before sending: "不公开" becomes "仅自己可见" and "关注可见" becomes
			// "仅关注可见". promptPublicScope must be non-null, or equals throws.
			if (promptPublicScope.equals("不公开")){
				promptPublicScope = "仅自己可见";
			}else if (promptPublicScope.equals("关注可见")){
				promptPublicScope = "仅关注可见";
			}

			params.put("promptPublicScope",promptPublicScope);

			DebugLog.info("releasePainting:传入参数=" + params.toString());

			// Start and end frames are sent only for video images, each scaled to at most 1024 per
			// side; empty paths and the text "null" are skipped.
			if(isVideoImage){
				if(!TextUtils.isEmpty(startImage)&&!startImage.equals("null")) {//起始帧
					Bitmap videoImageStart = BitmapUtils.decodeSafeArgb(startImage);
					if(videoImageStart!=null) {
						if (videoImageStart.getWidth() > 1024) {
							videoImageStart = BitmapUtils.scaleByDivisorWidth(videoImageStart, 1024);
						}
						if (videoImageStart.getHeight() > 1024) {
							videoImageStart = BitmapUtils.scaleByDivisor(videoImageStart, 1024);
						}
						String encodeStart = BitmapUtils.compressToBase64(videoImageStart);
						params.put("startImage", encodeStart);
					}
				}

				if(!TextUtils.isEmpty(endImage)&&!endImage.equals("null")) {//终止帧
					Bitmap videoImageEnd = BitmapUtils.decodeSafeArgb(endImage);
					if(videoImageEnd!=null) {
						if (videoImageEnd.getWidth() > 1024) {
							videoImageEnd = BitmapUtils.scaleByDivisorWidth(videoImageEnd, 1024);
						}
						if (videoImageEnd.getHeight() > 1024) {
							videoImageEnd = BitmapUtils.scaleByDivisor(videoImageEnd, 1024);
						}
						String encodeEnd = BitmapUtils.compressToBase64(videoImageEnd);
						params.put("endImage", encodeEnd);
					}
				}
			}

			params.put("videoStyle",videoStyle);
			params.put("releaseType",releaseType);

			// Without a result video, the image at imageData is sent with the caller's size as
			// ratio. With one, the video file goes as base64 and ratio comes from its metadata as
			// "width:height", for example "720:1280". The retriever is released even when reading
			// fails.
			if (mResultVideo == null || TextUtils.isEmpty(mResultVideo)) {
				if (imageData != null) {
					Bitmap bitmap = BitmapUtils.decodeSafeArgb(imageData);
					String encode = BitmapUtils.compressToBase64(bitmap);
					params.put("imageData", encode);
				}
				params.put("ratio", size);
			}else {
				params.put("resultVideo", BitmapUtils.encodeFileBase64(mResultVideo));

				MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
				try {
					metadataRetriever.setDataSource(mResultVideo);
					params.put("ratio", metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)+":"+metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				} finally {
					metadataRetriever.release();
				}

			}

			String result = postJson(topUrl, params.toString(), headerMap, "utf-8", 60000);
			// The user is refreshed before the reply is checked, and a refresh failure is ignored,
			// so it cannot replace the release result.
			try {
				refreshUserData();
			} catch (AppException e) {
			}
			DebugLog.info("releasePainting:返回结果result=" + result);
			JSONObject json = new JSONObject(result);
			if (!json.optString("code").equals("0")) {
				String error = json.optString("reason");
				throw new AppException(error);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/*
     * 取消置顶画
     * */
	public List<RepairedPIC> cancelTopUp(String id) throws AppException {

		try {
			String topUrl =  apiBaseUrl + "latest-paintings/cancelTopUp/"+id+"/"+UserSessionManager.getCurrentUser().getId();
			String result = getRequest(topUrl, "utf-8", true);
			DebugLog.info("topUpPainting:返回结果result=" + result);

			JSONObject json = new JSONObject(result);
			if (!json.getString("code").equals("0")) {
				throw new AppException(json.getString("reason"));
			} else {
				// An empty obj is reported with the same message text as topUpPainting.
				if(TextUtils.isEmpty(json.optString("obj"))){
					throw new AppException("置顶失败~");
				}
				List<RepairedPIC> list = new ArrayList<>();
				JSONArray requestInfor = new JSONArray(json.optString("obj"));
				for (int i = 0; i < requestInfor.length(); i++) {
					JSONObject topTreasureAsOfDayInfo = requestInfor.getJSONObject(i);
					if(!TextUtils.isEmpty(topTreasureAsOfDayInfo.optString("id"))&&!topTreasureAsOfDayInfo.optString("id").equals("null")) {
						RepairedPIC info = RepairedPIC.create(topTreasureAsOfDayInfo);
						list.add(info);
					}
				}
				return list;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException) e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}


	/*
     * 获取绘画标签
     * */
	public List<LableInfo> getPaintingTags() throws AppException {
		List<LableInfo> results = new ArrayList<>();

		try {
			String dividerUrl =  UrlConfig.getUrl("sign") + "painting-tags/getAll?userId="+Integer.valueOf(UserSessionManager.getCurrentUser().getId());
			String result = getRequest(dividerUrl, "utf-8", true);
			JSONObject json = new JSONObject(result);
			if (!json.getString("code").equals("0")) {
				throw new AppException(json.getString("reason"));
			} else {
				JSONArray jsonArray = json.getJSONArray("obj");
				for (int i = 0; i < jsonArray.length(); i++) {
					// Each element is cast to JSONObject, and every field uses an opt default.
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					LableInfo bean = new LableInfo();

					// 结果解析
					bean.id = jsonObject.optInt("id");
					bean.paintingMatch = jsonObject.optString("paintingMatch");

					bean.tagName = jsonObject.optString("tagName");
					bean.createTime = jsonObject.optString("createTime");
					bean.showOrder = jsonObject.optInt("showOrder");
					bean.show = jsonObject.optBoolean("show");
					bean.matchUpload = jsonObject.optBoolean("matchUpload");
					bean.matchVote = jsonObject.optBoolean("matchVote");
					bean.infoUrl = jsonObject.optString("infoUrl");
					bean._instanceName = jsonObject.optString("_instanceName");

					bean.showArea = jsonObject.optInt("showArea");
					bean.awards_logo = jsonObject.optString("awards_logo");
					bean.tagBgUrl = jsonObject.optString("tagBgUrl");
					bean.tagTopRightUrl = jsonObject.optString("tagTopRightUrl");
					bean.strokeColor = jsonObject.optString("strokeColor");

					results.add(bean);
				}
				//临时保存
				LableInfoStorage.saveLabelInfos(jsonArray.toString());

				return results;
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	// 发起悬赏
	public LocalResource releaseReward(String title, String content, int rewardPoint, int rewardNumber, String endTime, List<String> imageSrcList, int publicScope)
			throws AppException {
		try {
			String url = UrlConfig.getUrl("sign") + "painting-rewards/release";
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			JSONObject param = new JSONObject();
			int userId = Integer.parseInt(UserSessionManager.getCurrentUser().getId());
			param.put("userId", userId);
			param.put("title", title);
			param.put("content", content);
			param.put("rewardPoint", rewardPoint);
			param.put("rewardNumber", rewardNumber);
			param.put("endTime", endTime);
			param.put("publicScope", publicScope);
			JSONArray images = new JSONArray();
			// Uses the same dataList rule as createRewardComment: ".mp4" paths are sent raw as
			// video, all others as recompressed images.
			if (imageSrcList != null && !imageSrcList.isEmpty()) {
				for (String thumbUri : imageSrcList) {
					// 如果是视频文件，则直接上传原文件。
					if (thumbUri.contains(".mp4")) {
						String base64 = BitmapUtils.encodeFileBase64(thumbUri);
						JSONObject imageItem = new JSONObject();
						imageItem.put("type",  "video");
						imageItem.put("data", base64);
						images.put(imageItem);
					} else {
						Bitmap bm = BitmapUtils.decodeFileLimited(thumbUri);
						String base64 = BitmapUtils.compressToBase64(bm);
						JSONObject imageItem = new JSONObject();
						imageItem.put("type",  "image");
						imageItem.put("data", base64);
						images.put(imageItem);
					}
				}
			}
			param.put("dataList", images);
			String json = param.toString();
			DebugLog.info("releaseReward:传入参数=" + param);
			// Timeout 300000, the longest among the posts that carry images.
			String result = postJson(url, json, headers, "utf-8", 300000);
			JSONObject map = new JSONObject(result);
			if (map.optString("resultCode").equals("-1")) {
				// resultCode 为 -1 时返回错误原因
				String reason = map.optString("reason");
				throw new AppException(reason);
			}
			// resultCode "-1" is checked first; then code must be "0", and obj is mapped onto the
			// reused LocalResource setters noted beside each call.
			result = map.getString("code");
			if (result.equals("0")) {
				JSONObject rewardJson = new JSONObject(map.getString("obj"));
				LocalResource reward = new LocalResource();
				reward.setId(rewardJson.getString("id"));
				reward.setName(String.valueOf(rewardJson.getInt("userId")));
				// 用户昵称
				reward.setPath(rewardJson.getString("nickName"));
				// 用户头像
				reward.setThumbnail(rewardJson.getString("headImgUrl"));
				// 头像边框
				reward.setMd5(rewardJson.getString("headBorderImg"));
				// 悬赏主题
				reward.setVersion(rewardJson.getString("title"));
				// 悬赏内容
				reward.setLocalPath(rewardJson.getString("content"));
				// 悬赏积分
				reward.setWidth(rewardJson.getInt("rewardPoint"));
				// 发起时间
				reward.setKind(rewardJson.getString("createTime"));
				// 结束时间
				reward.setExtra(rewardJson.getString("endTime"));
				// 是否已经结束。1-结束
				reward.setSelected(rewardJson.getInt("isEnd") == 1);
				// 悬赏数量
				reward.setPageCount(rewardJson.getInt("rewardNumber"));
				// 上架状态
				reward.setIndex(rewardJson.getInt("releaseStatus"));
				// 公开级别
				reward.setPosition(rewardJson.getInt("publicScope"));
				if (!rewardJson.isNull("imageUrl")) {
					List<String> urls = new ArrayList<String>();
					JSONArray imageUrls = rewardJson.getJSONArray("imageUrl");
					for (int i = 0; i < imageUrls.length(); i ++) {
						urls.add(imageUrls.getString(i));
					}
					reward.setFiles(urls);
				}
				return reward;
			} else {
				throw new AppException(map.getString("reason"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/** 漫画变年龄
	 * @param image 图片路径
	 * @param age 为 0 时变为 10 岁，否则变为 80 岁
	 * @return 结果图片的 base64
	 * @throws AppException
	 */
	public String changeCartoonAge(String image, int age)
			throws AppException {
		try {
			String url = apiBaseUrl + "third/changeAge";
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			Bitmap bm = BitmapUtils.decodeFileLimited(image);
			String base64 = BitmapUtils.compressToBase64(bm);
			JSONObject param = new JSONObject();
			param.put("data", base64);
			// Any non-zero age, negatives included, is sent as 80.
			if (age == 0) {
				param.put("age", 10);
			} else {
				param.put("age", 80);
			}
			String json = param.toString();
			DebugLog.info("getCartoon:传入参数=" + param);
			String result = postJson(url, json, headers, "utf-8", 40000);
			DebugLog.info("getCartoon:返回结果result=" + result);
			JSONObject map = new JSONObject(result);
			if (map.optString("resultCode").equals("-1")) {
				// resultCode 为 -1 时返回错误原因
				String reason = map.optString("reason");
				throw new AppException(reason);
			}
			String imgBase64 = map.optString("ResultImage");
			if(TextUtils.isEmpty(imgBase64)){
				throw new AppException("no image");
			}
			return  imgBase64;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/**
	 * app自动升级检测。
	 */
	public VersionResult checkAppUpdate() {
		// This method does not throw: failures set hasException and the exception message on the
		// returned result.
		VersionResult update = new VersionResult();
		try {
			String otmputVersion = AppUtil.getVersionName();
			String channel = AppTu.getInstance().getChannel();
			int versionCode = AppUtil.getVersionCode();
			// 申请更新接口
			JSONObject param = new JSONObject();
			param.put("versionName", otmputVersion);
			param.put("versionCode", versionCode);
			param.put("versionCode", versionCode);
			param.put("channel", channel);
			param.put("application", "MEITU");
			String json = param.toString();
			DebugLog.info("检测版本上传参数=" + json);
			String result = post(apiBaseUrl + "client-versions/checkUpdate", json, null, "utf-8");
			DebugLog.info("检测版本返回result=" + result);
			// parseResponse runs for its checks and the reply is parsed again; an update object
			// marks a new version.
			JSONObject map = parseResponse(result);
			map = new JSONObject(result);
			JSONObject updateJson = map.optJSONObject("update");
			if (updateJson != null) {
				update.setHasNewVersion(true);
				update.setClientVersion(updateJson.optString("clientVersion"));
				// 客户端应用包更新地址
				update.setClientUrl(updateJson.optString("clientUrl"));
				// 版本改变说明
				update.setNotes(updateJson.optString("notes"));
				// 是否强制更新。0-不强制；1-强制更新
				update.setForceUpdate(updateJson.optBoolean("clientCoerce", false) ? 1 : 0);
				// 是否提醒。1.提醒；2不提醒
				update.setNeedRemind(updateJson.optBoolean("remind", true) ? 1 : 2);
			} else {
				update.setHasNewVersion(false);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			DebugLog.error("检测版本失败");
			update.setHasException(true);
			update.setExceptionMsg(e.getMessage());
		}
		return update;
	}

	/**
	 * 支付流程：自动续费开通
	 *
	 * @param sellPackageId
	 *            sellPackage对应productId参数
	 * @param channel
	 *            充值来源
	 * @param raffleRecordId
	 *            抽奖记录 id，为 0 时不传
	 * @return 支付宝支付串码
	 * @throws AppException
	 */
	public String autoRenew(String sellPackageId, String channel,int raffleRecordId)
			throws AppException {
		JSONObject jsonObject = new JSONObject();
		try {
			if(raffleRecordId!=0){
				jsonObject.put("raffleRecordId", raffleRecordId);
			}
			jsonObject.put("userId", UserSessionManager.getCurrentUser().getId());
			jsonObject.put("productId", sellPackageId);
			// The channel field is always this fixed constant, whatever the channel argument
			// holds. The argument is sent as orderFromAddInfo, and the reply must hold a field
			// with the constant's name.
			jsonObject.put("channel", "ALIPAY");
			DebugLog.info("充值来源---"+channel);
			jsonObject.put("orderFromAddInfo", channel);
			String url = apiBaseUrl + "orders/renew";
			String result = post(url, jsonObject.toString(), null, "utf-8");
			DebugLog.info("自动续费接口：" + result);
			JSONObject map = parseResponse(result);
			return map.getString("ALIPAY");
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}
	/** 图片变年龄
	 * @param image 图片路径
	 * @return 服务器返回的 content
	 * @throws AppException
	 */
	public String changeAgeImage(String image)
			throws AppException {
		try {
			String url = UrlConfig.getUrl("age");
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			Bitmap bm = BitmapUtils.decodeFileLimited(image);
			String base64 = BitmapUtils.compressToBase64(bm);
			JSONObject param = new JSONObject();
			param.put("img", base64);
			String json = param.toString();
			DebugLog.info("changeAgeVideo:传入参数=" + param);
			// Timeout 12 * 1000, shorter than the other image calls.
			String result = postJson(url, json, headers, "utf-8", 12 * 1000);
			DebugLog.info("changeAgeVideo:返回结果result=" + result);
			JSONObject map = new JSONObject(result);
			if (map.optString("resultCode").equals("-1")) {
				// resultCode 为 -1 时返回错误原因
				String reason = map.optString("reason");
				throw new AppException(reason);
			}
			// status is read as text and must equal "true"; a boolean true also passes because
			// getString turns it into text.
			result = map.getString("status");
			if (result.equals("true")) {
				return map.getString("content");
			} else {
				throw new AppException("服务器连接失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	// 获取当前用户点赞过的作品列表。
	public List<RepairedPIC> getLikedPaintings(int page) throws AppException {
		try {
			String url = UrlConfig.getUrl("sign") + "latest-paintings/getLikeByUser/"
					+ UserSessionManager.getCurrentUser().getId() + "?page=" + page;
			String result = getRequest(url, "utf-8", true);
			JSONObject map = new JSONObject(result);
			// A code other than "0" fails with reason; entries without a real id are skipped.
			result = map.getString("code");
			if (result.equals("0")) {
				String cardStr = map.getString("obj");
				List<RepairedPIC> colleages = new ArrayList<RepairedPIC>();
				JSONArray cardArray = new JSONArray(cardStr);
				for (int i = 0; i < cardArray.length(); i++) {
					JSONObject card_obj = cardArray.getJSONObject(i);
					if (TextUtils.isEmpty(card_obj.optString("id"))
							|| card_obj.optString("id").equals("null")) {
						continue;
					}
					RepairedPIC card = RepairedPIC.create(card_obj);
					colleages.add(card);
				}
				return colleages;
			} else {
				throw new AppException(map.getString("reason"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/**
	 * 支付流程：选择对应的支付方式 channel，调用该接口获取支付串码。
	 *
	 * @param channel
	 *            支付渠道的code
	 * @param sellPackageId
	 *            sellPackage对应productId参数
	 * @param userId
	 *            用户 id
	 * @param money
	 *            充值金额
	 * @return 对应支付渠道的支付串码
	 * @throws AppException
	 */
	public String payByChannel(String channel, long sellPackageId,
                               String userId, long money) throws AppException {
		JSONObject jsonObject = new JSONObject();
		try {
			String url = UrlConfig.getUrl("sign") + "orders/pay";
			jsonObject.put("userId", Long.parseLong(userId));
			jsonObject.put("sellPackageId", sellPackageId);
			jsonObject.put("channel", channel);
			// money is sent as videoPayAmount, and the reply field named after channel is
			// returned.
			jsonObject.put("videoPayAmount", money);

			String result = post(url, jsonObject.toString(), null, "utf-8");
			DebugLog.info("支付流程：支付串码获取成功：" + result);
			JSONObject map = parseResponse(result);
			return map.optString(channel);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

	/** 漫画换性别
	 * @param image 图片路径
	 * @param gender 转换类型
	 * @return 结果图片的 base64
	 * @throws AppException
	 */
	public  String changeCartoonGender(String image, int gender)
			throws AppException {
		try {
			String url = apiBaseUrl + "third/changeGender";
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			Bitmap bm = BitmapUtils.decodeFileLimited(image);
			String base64 = BitmapUtils.compressToBase64(bm);
			JSONObject param = new JSONObject();
			param.put("data", base64);
			// gender is sent as type, and the result is read from ResultImage.
			param.put("type", gender);
			String json = param.toString();
			DebugLog.info("getCartoon:传入参数=" + param);
			String result = postJson(url, json, headers, "utf-8", 40000);
			DebugLog.info("getCartoon:返回结果result=" + result);
			JSONObject map = new JSONObject(result);
			if (map.optString("resultCode").equals("-1")) {
				// resultCode 为 -1 时返回错误原因
				String reason = map.optString("reason");
				throw new AppException(reason);
			}
			String imgBase64 = map.optString("ResultImage");
			if(TextUtils.isEmpty(imgBase64)){
				throw new AppException("no image");
			}
			return  imgBase64;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}

    public String getLikeHistory(int page) {
        try {
            String url = apiBaseUrl + "like-records/queryByUser";
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            JSONObject param = new JSONObject();
            param.put("userId", UserSessionManager.getCurrentUser().getId());
            param.put("page", page);
            String json = param.toString();
            DebugLog.info("getLikeHistory:start param = " + json);
            String result = postJson(url, json, headers, "utf-8", 60000);
            DebugLog.info("getLikeHistory:返回结果result=" + result);
            JSONObject map = new JSONObject(result);
            // Returns obj as text for code "0" and "" for everything else, errors included.
            String code = map.optString("code");
            if (code.equals("0")) {
                return map.optString("obj");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

	/**
	 * 投诉/举报作品
	 *
	 * @throws Exception
	 */
	public void reportPainting(int userId, String paintingId, String content)
			throws Exception {
		String url = apiBaseUrl + "report-paintings/create";
		User currentUser = new User();
		JSONObject jsonObject = new JSONObject();
		// There is no try. The reporter is the session user parsed as an int; paintingId is
		// optional but must be numeric when given. The reply is only logged.
		int reportFromUserId = Integer.parseInt(UserSessionManager.getCurrentUser().getId());
		jsonObject.put("reportFromUserId", reportFromUserId);
		jsonObject.put("reportedUserId", userId);
		if (!TextUtils.isEmpty(paintingId)) {
			jsonObject.put("latestPaintingId", Integer.valueOf(paintingId));
		}
		jsonObject.put("content", content);
		DebugLog.info("reportPaintingsstaet" + jsonObject.toString());
		String result = post(url, jsonObject.toString(), null, "utf-8");
		DebugLog.info("reportPaintingsresult：-------" + result);
	}

	/****
	 * 视频变年龄，结果视频保存到本地
	 *
	 * @param base64
	 * @return 生成的视频文件路径
	 * @throws AppException
	 */
	public String changeAgeVideo(String base64)
			throws AppException {
		try {
			String url = UrlConfig.getUrl("video");
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			JSONObject param = new JSONObject();
			param.put("data", base64);
			String json = param.toString();
			DebugLog.info("changeAgeVideo:传入参数=" + param);
			// 2400 * 1000 is 2,400,000, the long timeout. base64 is sent as data exactly as the
			// caller passes it.
			String result = postJson(url, json, headers, "utf-8", 2400 * 1000);
			DebugLog.info("changeAgeVideo:返回结果result=" + result);
			JSONObject map = new JSONObject(result);
			String vbase64 = map.optString("video");
			if(TextUtils.isEmpty(vbase64)){
				throw new AppException("no video");
			}
			// The video is written to a new .mp4 file named by the current time; a file of length
			// 0 counts as failure.
			File file = new File(FileUtil.getStorageDir("video"), System.currentTimeMillis() + ".mp4");
			BitmapUtils.saveBase64ToFile(vbase64, file);
			if (file.length() <= 0){
				throw new AppException("generate error");
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}
	/**
	 * 百度人像分割切图
	 *
	 * @param imageSrc
	 * @return
	 * @throws AppException
	 */
	public Bitmap cutOutPerson(String imageSrc)
			throws AppException {
		try {
			String accesstoken = getBaiduToken("1");
			String url = UrlConfig.getUrl("bodySeg") + "?access_token=" + accesstoken;
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/x-www-form-urlencoded");
			Bitmap bm = null;
			// 3686400 equals 3600 * 1024, the same limit segmentPerson uses, followed by the same
			// save, re-decode and delete sequence.
			bm = BitmapUtils.decodeFileCompressed(imageSrc, 4096, 3686400);
			String imgPath = new File(FileUtil.getWorkDir("repaired_befor"), System.currentTimeMillis() + ".png")
					.getAbsolutePath();
			FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bm, imgPath);
			bm = BitmapUtils.decodeFileLimited(imgPath);
			FileUtil.delete(new File(imgPath), true);
			String base64 = BitmapUtils.compressToBase64(bm);
			StringBuilder sb = new StringBuilder();
			sb.append("image=").append(URLEncoder.encode(base64,"utf-8"));
			// type=foreground asks for the cut-out image, which is cropped to the first person's
			// rectangle and returned as a Bitmap instead of being saved.
			String result = post(url, sb.toString() + "&type=foreground", headers, "utf-8");
			JSONObject map = new JSONObject(result);
			if (map.optString("resultCode").equals("-1")) {
				// resultCode 为 -1 时返回错误原因
				String reason = map.optString("reason");
				throw new AppException(reason);
			}
			if (map.has("error_code") || map.has("error_msg")) {
				String code = map.optString("error_code");
				String msg = map.optString("error_msg");
				if(code.equals("216630")){
					throw new AppException(AppTu.getInstance().getString(R.string.connect_no_face_detect));
				}
				throw new AppException(AppTu.getInstance().getString(R.string.connect_reg_fail) + "<br>" + code + ", " + msg);
			}
			String imgBase64 = map.optString("foreground");
			if(TextUtils.isEmpty(imgBase64)){
				throw new AppException("no foreground");
			}
			JSONArray array = map.optJSONArray("person_info");
			if(array==null||array.length()<=0){
				throw new AppException(AppTu.getInstance().getString(R.string.connect_reg_fail));
			}else{
				JSONObject person = array.optJSONObject(0);
				double left = person.optDouble("left", -1);
				double top = person.optDouble("top", -1);
				double width = person.optDouble("width", -1);
				double hight = person.optDouble("height", -1);
				if(left < 0 || top < 0 || width <= 0 || hight <= 0){
					throw new AppException("can not smaller than zero");
				}
				Bitmap b = BitmapUtils.decodeBase64Bitmap(imgBase64);
				if(b==null||b.getWidth()<=0){
					throw new AppException("generate error~");
				}
				Bitmap res = BitmapUtils.cropBitmap(b, (int)left, (int)top, (int)width, (int)hight, true);
				if(res==null||res.getWidth()<=0){
					throw new AppException("cut scoremap error~");
				}
				return res;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}
	/****
	 * 发送验证码
	 *
	 * @param mobile
	 *            手机号
	 * @param country
	 *            国家编码（区号）
	 * @throws AppException
	 */
	public void sendSmsCode(String mobile, String country) throws AppException {
		try {
			// mobile and country fill the path after the endpoint, with MEITU last; parseResponse
			// decides success.
			String url = String.format(apiBaseUrl
					+ "verify-sms-codes/get/%s/%s/MEITU", mobile, country);
			DebugLog.info("【http】发送验证码start");
			String result = getRequest(url, "utf-8", true);
			DebugLog.info("【http】发送验证码 result = " + result);
			DebugLog.info("url:" + url + ",result:" + result);
			Logger.logWarning("meitu", "url:" + url + ",result:" + result);
			parseResponse(result);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}
	/**
	 * 检测图片是否符合要求。
	 *
	 * @throws AppException
	 */
	public boolean checkImage(String imagePath) throws AppException {
		try {
			String url = UrlConfig.getUrl("sign") + "latest-paintings/checkImage";
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			JSONObject param = new JSONObject();
			int userId = Integer.parseInt(UserSessionManager.getCurrentUser().getId());
			param.put("userId", userId);
			Bitmap thumbBm = BitmapUtils.decodeSafeArgb(imagePath);
			if (thumbBm != null) {
				// The thumbnail is limited to 500 per side before encoding; the obj boolean is
				// returned, false when missing.
				if (thumbBm.getWidth() > 500) {
					thumbBm = BitmapUtils.scaleByDivisorWidth(thumbBm, 500);
				}
				if (thumbBm.getHeight() > 500) {
					thumbBm = BitmapUtils.scaleByDivisor(thumbBm, 500);
				}
			}
			param.put("data",
					BitmapUtils.compressToBase64(thumbBm));
			String json = param.toString();
			String result = postJson(url, json, headers, "utf-8", 1000 * 60);
			DebugLog.info("checkImage:返回结果result=" + result);
			JSONObject map = new JSONObject(result);
			result = map.getString("code");
			if (result.equals("0")) {
				return map.optBoolean("obj");
			} else {
				throw new AppException(map.getString("reason"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof AppException) {
				throw (AppException)e;
			} else {
				throw new AppException(buildErrorMessage(e, null));
			}
		}
	}


    public List<MedalInfo.ObjDTO> getMedals(String userId) throws AppException {
        try {
            String url = UrlConfig.getUrl("sign")+"user-medals/queryByUser/"+userId;
            String result = getRequest(url, "utf-8",true);
            DebugLog.info("获取勋章列表"+result);

            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("code").equals("0")) {
                String data = jsonObject.getString("obj");
                List<MedalInfo.ObjDTO> list = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    // Values are passed by position into MedalInfo.ObjDTO, with opt defaults for
                    // missing fields.
                    MedalInfo.ObjDTO info = new MedalInfo.ObjDTO(item.optBoolean("isHave"),item.optString("medalName"),item.optInt("needCount"),
                            item.optString("medalType"),item.optBoolean("wear"),item.optString("medalImageUrl"),item.optInt("medalId"),
                            item.optString("description"),item.optString("createTime"));
                    list.add(info);
                }
                return list;
            } else {
                String err = jsonObject.getString("reason");
                throw new AppException(err);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }


    public String restoreImage(String path, int with_restore, int with_scratch, int with_color, int with_scale, int scaleFactor) throws AppException {
        String url =analyseServerUrl+"Restore/";
        try {
            String img64 = ImageUtils.compressToBase64(ImageUtils.decodeFileLimited(path));
            AppConfig.isOfflineCacheEnabled =true;
            long timestamp = System.currentTimeMillis();
            // The token is the MD5 of the timestamp and a fixed salt; the four flags and
            // scaleFactor are sent as given.
            String token = Md5Utils.getStringMd5(timestamp+"YOUR_TOKEN_SALT");
            String content_type = "application/json";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type",content_type);
            JSONObject json = new JSONObject();
            json.put("app_name","安卓图趣AI:"+ AppTu.getInstance().getVersionName());
            json.put("token",token);
            json.put("timestamp",timestamp);
            json.put("data",img64);
            json.put("withRestore",with_restore);
            json.put("withScratch",with_scratch);
            json.put("withColor",with_color);
            json.put("withScale",with_scale);
            json.put("scaleFactor",scaleFactor);
            String body = json.toString();
            DebugLog.error("restore:传入参数="+json);
            String result = postJson(url, body, headers, "utf-8",40000);

            DebugLog.error("restore:返回结果result="+result);
            JSONObject jsonObject = new JSONObject(result);
            // status true still needs non-empty content; otherwise, and when status is false,
            // message is required and raised.
            if (jsonObject.optBoolean("status")) {
                String content = jsonObject.optString("content");
                if(TextUtils.isEmpty(content)){
                    String errorMsg = jsonObject.getString("message");
                    throw new AppException(errorMsg);
                }
                return content;
            }else {
                String errorMsg = jsonObject.getString("message");
                throw new AppException(errorMsg);
            }
        }catch (Exception e) {
            DebugLog.error("发生异常 e = "+e.getMessage());
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    //提交反馈意见
    public String submitFeedback(String info, String imgUrl, User user, String phoneNo, String type) throws Exception {
        JSONObject object = new JSONObject();
        // The phone number is sent only when it is non-empty.
        if(!TextUtils.isEmpty(phoneNo)&& !phoneNo.equals(null)){
            object.put("phoneNumber", phoneNo);//手机号码
        }
        object.put("type", type);// 意见类别
        object.put("content", info);// 意见内容
        object.put("imgUrl", imgUrl);// 图片地址
        JSONObject user_json = new JSONObject();
        user_json.put("id", user.getId());//用户ID
        object.put("user", user_json);// 用户
        DebugLog.info("【http】提交反馈 start:"+object.toString());
        String url = apiBaseUrl+"user-feedbacks";
        String result = post(url, object.toString(), null, "utf-8");
        DebugLog.info("【http】提交反馈 result = " + result);
        JSONObject jsonObject = new JSONObject(result);
        // Success is judged by the reply holding both id and user; otherwise "反馈失败" is thrown.
        // There is no try here.
        if(jsonObject.has("id")&&jsonObject.has("user")){
            return result;
        }else{
            throw new AppException("反馈失败");
        }
    }


    public List<String> getModelNames() throws AppException {
        String url =apiBaseUrl+"models/getModelByUse";
        try {
            String result = getRequest(url, "utf-8",true);
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("code").equals("0")) {
                List<String> modelNamesList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("obj");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        // Each modelName is added as given, "" when missing.
                        if(json!=null){
                            String modelName = json.optString("modelName");
                            modelNamesList.add(modelName);
                        }
                    }
                return modelNamesList;
            } else {
                String err = jsonObject.getString("reason");
                throw new AppException(err);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    //图片背景填充
    public String inpaintImage(Bitmap mask, Bitmap bitmap) throws AppException {
        try {
            String url = UrlConfig.getUrl("inpaint");
            if(url.endsWith("/")){
                url = url.substring(0, url.length()-1);
            }

            // Create headers
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type","application/x-www-form-urlencoded");
            String data = ImageUtils.compressToBase64(bitmap);
            String maskData = ImageUtils.compressToBase64(mask);
            // The token is the same 133-from-end, 32-character slice of the image base64 as in
            // requestLap, with "+", "/" and "=" removed; the mask is encoded separately.
            String token = data.substring(data.length()-133, data.length()-133+32);
            token = token.replace("+","");
            token = token.replace("/","");
            token = token.replace("=","");

            JSONObject json = new JSONObject();
            json.put("data",data);
            json.put("token",token);
            json.put("mask",maskData);
            String body = json.toString();
            DebugLog.error("url="+url);
            DebugLog.info("传入参数="+json);
            String result = postJson(url, body, headers, "utf-8",40000);
            DebugLog.info("返回结果result="+result);

            json.put("data","");
            json.put("token","");
            DebugLog.error(result);
            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("resultCode");//自定义的错误码
            if(resultCode.equals("-1")){
                String reason = jsonObject.optString("reason");
                throw new AppException(reason);
            }
            int errorCode = jsonObject.optInt("error_code");//推理错误码
            if(errorCode!=0){
                String msg = jsonObject.optString("msg");
                String errorMsg = errorCode+", "+msg;
                throw new AppException(errorMsg);
            }
            String img = jsonObject.optString("img");
            if(TextUtils.isEmpty(img)){
                String errorMsg = "no image";
                throw new AppException(errorMsg);
            }
            return img;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public String createAiMusic(final boolean use, final boolean is_pure, StringBuffer tags, String lyrics, String song_name, final String music1, int marginLeft, int marginTop,
                                String music2, String music3,Activity activity, String aiMusicContent, String song_tags) throws AppException {
        // 为 false 时（接口返回 status 为 false，或失败日志已上报），异常中不再上报失败日志
        boolean reportFailure = true;
        try {
            AppConfig.paintingTypeKey = "MUSIC";
            PaintTaskSocket.getInstance().status = "connect";
            //连接服务器socket，显示悬浮球
            if(AppPrefs.getInstance().getBoolean("Floating_Window")){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(marginLeft!=0&&marginTop!=0){
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = marginLeft;
                            params.topMargin = marginTop;
                            FloatingViewManager.getInstance().setLayoutParams(params);
                            FloatingViewManager.getInstance().init();
                            FloatingViewManager.getInstance().setMessageText("连接中");
                        }else{
                            int x = AppPrefs.getInstance().getInt("FLOATING_X");
                            int y = AppPrefs.getInstance().getInt("FLOATING_Y");
                            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params2.leftMargin = x;
                            params2.topMargin = y;
                            FloatingViewManager.getInstance().setLayoutParams(params2);
                            FloatingViewManager.getInstance().init();
                            FloatingViewManager.getInstance().setMessageText("连接中");
                        }
                    }
                });
            }
            DebugLog.info("开始制作AI视频");
            AppConfig.isOfflineCacheEnabled =true;
            long timestamp = System.currentTimeMillis();
            String token = Md5Utils.getStringMd5(timestamp+"YOUR_TOKEN_SALT");

            String url =analyseServerUrl+"Audio/";

            String content_type = "application/json";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type",content_type);

            JSONObject json = new JSONObject();
            json.put("timestamp",timestamp+"");
            json.put("token",token);
            json.put("user_id", UserSessionManager.getCurrentUser().getId());
            json.put("app_name","安卓图趣AI:"+AppUtil.getVersionName());

            // audio_prompt starts with aiMusicContent followed by tags. With use, each non-empty
            // music value is appended after a comma, so content "pop", empty tags and music1
            // "rock" give "pop,rock". music1 is also sent as tags, and a null tags throws, which
            // is wrapped.
            StringBuffer sb = new StringBuffer();
            sb.append(aiMusicContent+tags.toString());
            if(use){
                if(!TextUtils.isEmpty(music1)){
                    sb.append(","+music1);
                }
                if(!TextUtils.isEmpty(music2)){
                    sb.append(","+music2);
                }
                if(!TextUtils.isEmpty(music3)){
                    sb.append(","+music3);
                }
                json.put("lyrics",lyrics);
                json.put("tags",music1);
                json.put("song_name",song_name);
            }
            if(song_tags!=null){
                json.put("source",song_tags);
            }
            json.put("audio_prompt",sb.toString());
            json.put("pure",is_pure);
            String body = json.toString();
            DebugLog.error("【http】createAIMusic");
            String result = postJson(url, body, headers, "utf-8",20000);
            DebugLog.info("【http】createAIMusic result" + result.toString());

            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("resultCode");//自定义的错误码
            // On resultCode "-1" the reason is uploaded once and the flag is cleared; status false
            // clears it without uploading.
            if(resultCode.equals("-1")){
                String reason = jsonObject.optString("reason");
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MeituApi.getInstance().uploadTaskFailLog(reason);
                        } catch (AppException e) {

                        }
                    }
                });
                reportFailure = false;
                throw new AppException(reason);
            }
            if (jsonObject.optBoolean("status")) {
                return jsonObject.optString("content");
            }else {
                reportFailure = false;
                String errorMsg = jsonObject.getString("message");
                throw new AppException(errorMsg);
            }


        } catch (Exception e) {
            // Only failures that the server did not report, such as network or parse errors, are
            // uploaded from here with the exception message.
            if(reportFailure){
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MeituApi.getInstance().uploadTaskFailLog(e.getMessage());
                        } catch (AppException ex) {

                        }
                    }
                });
            }

            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }


    /**
     * 获取当前网络类型：1-2G，2-WiFi/以太网，3-3G及以上，0-无网络，5-未知
     */
    public int getNetworkType() {
        ConnectivityManager conn = (ConnectivityManager) AppTu.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network and a network that is not connected both return 0.
        NetworkInfo ni = conn.getActiveNetworkInfo();
        if (ni != null) {
            int type = ni.getType();
            if(ni.isConnected()){
                if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
                    return 2;
                }else if (type == ConnectivityManager.TYPE_MOBILE) {
                    int networkType = ni.getSubtype();
                    // Mobile subtypes are compared by the numeric order of the TelephonyManager
                    // constants: NETWORK_TYPE_UMTS and above give 3, while EDGE, GPRS and UNKNOWN
                    // give 1.
                    if (networkType >= TelephonyManager.NETWORK_TYPE_UMTS) {
                        return 3;
                    }
                    if (networkType == TelephonyManager.NETWORK_TYPE_EDGE
                            || networkType == TelephonyManager.NETWORK_TYPE_GPRS
                            || networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        return 1;
                    }
                    return 5;
                }
                if (type <= ConnectivityManager.TYPE_MOBILE_HIPRI && type >= ConnectivityManager.TYPE_MOBILE_SUPL) {
                    ni.getSubtype();
                    return 5;
                }
                return 5;
            }else{
                return 0;
            }
        }else {
            return 0;
        }
    }

    //搜索名录
    public List<RepairedPIC> searchPaintingsByVideoType(String video_type, int page) throws AppException{
        try {
            String url =UrlConfig.getUrl("sign")+"latest-paintings/searchByVideoType";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type","application/json");
            JSONObject json = new JSONObject();
            json.put("userId",UserSessionManager.getCurrentUser().getId());
            json.put("page",page);
            if(!TextUtils.isEmpty(video_type)){
                json.put("video_type",video_type);
            }
            String body = json.toString();
            DebugLog.info("getPencil:传入参数="+json);

            String result = postJson(url, body, headers, "utf-8",60000);
            DebugLog.info("getSearchPaintings:返回结果result="+result);
            JSONObject jsonObject = new JSONObject(result);
            // Like searchPaintingsByModelOrLora, an obj of exactly "[]" is raised as an error
            // instead of returning an empty list.
            if(jsonObject.getString("obj").equals("[]")){
                DebugLog.info("结果为空");
                throw new AppException(buildErrorMessage(null, null));
            }
            List<RepairedPIC> list = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("obj");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                if(TextUtils.isEmpty(item.optString("id"))||item.optString("id").equals("null")){
                    continue;
                }
                RepairedPIC info = RepairedPIC.create(item);
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public CreateCombinationsInfo createCombinations(String combinationName, int modelId,List<CombinationsLoraInfo> loraList) throws AppException {
        try {
            // 服务端地址
            String url = apiBaseUrl + "model-combinations/create";
            DebugLog.error("【http】createCombinations-start");
            JSONObject json = new JSONObject();
            json.put("combinationName", combinationName);
            json.put("userId", UserSessionManager.getCurrentUser().getId());
            JSONObject jsonModel = new JSONObject();
            jsonModel.put("id", modelId);
            json.put("model", jsonModel);

            JSONArray jsonArray = new JSONArray();
            // loraList must be non-null. The lora array is sent only when it has at least one
            // entry, each with id and rate.
            if(!loraList.isEmpty()){
                for (int i = 0; i < loraList.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("id", loraList.get(i).getId());
                    item.put("rate", loraList.get(i).getRate());
                    jsonArray.put(item);
                }
            }
            if(jsonArray.length()>0){
                json.put("lora", jsonArray);
            }
            String requestBody = json.toString();
            String result = post(url,requestBody, null, "utf-8");
            DebugLog.error("【http】createCombinations-result = " + result);
            // The reply is mapped straight onto CreateCombinationsInfo with no code check.
            return new Gson ().fromJson(result,new TypeToken<CreateCombinationsInfo>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }




    public void release() {
    }


    public List<LoraInfo> requestLoraList(String updateLoraTime) throws AppException {
        try {
            String now_time;
            // Uses the same needUpdate scheme as getModels with LORAS_TIME, and returns null when
            // nothing changed since the stored time.
            if (!TextUtils.isEmpty(updateLoraTime)) {
                now_time = updateLoraTime;
            } else {
                now_time = AppPrefs.getInstance().getString("LORAS_TIME");
            }
            String url = apiBaseUrl + "loras/getClientByTime?time="+now_time+"&modelVersion=DALLE";
            String result = getRequest(url, "utf-8",true);
            JSONObject jsonObject = new JSONObject(result);
            boolean needUpdate = jsonObject.getBoolean("needUpdate");
            if (needUpdate) {
                DebugLog.info("Lora需要刷新");
                String lastUpdateTime = jsonObject.optString("latestUpdateTime");
                if (!TextUtils.isEmpty(lastUpdateTime)) {
                    AppPrefs.getInstance().putString("LORAS_TIME", jsonObject.getString("latestUpdateTime"));
                }
                JSONArray jsonArray = jsonObject.getJSONArray("obj");
                ResourceFileConfig.setLoraList(jsonArray.toString());
                List<LoraInfo> loraInfoList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    LoraInfo info = new LoraInfo(item.optString("imageUrl"), item.optString("tagName"),item.optString("id"),item.optString("loraRate"),
                            item.optString("loraDescription"),item.optString("show_row"),item.optString("hot"),item.optString("show_order"),item.optString("loraTag"),
                            item.optString("tagType"), item.optString("activateWord"),item.optString("latest"),item.optString("style"),item.optString("modelVersion"));
                    loraInfoList.add(info);
                }
                return loraInfoList;
            }else{
                DebugLog.info("Lora不需要刷新");
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

    public int signIn(String user_id) throws AppException {
        try {
            JSONObject json = new JSONObject();
            json.put("userId",user_id);
            String requestBody = json.toString();
            String url = UrlConfig.getUrl("sign")+"welfare-centers/signIn";
            String result = post(url, requestBody, null, "utf-8");
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            // Like claimWelfareReward, this writes diamonds and raffleCount to the cached user and
            // returns activity, but it does not call refreshUserData.
            if(code.equals("0")){
                String data = jsonObject.optString("obj");
                JSONObject jsonObject1 = new JSONObject(data);
                int diamonds = jsonObject1.getInt("diamonds");
                int raffleCount = jsonObject1.getInt("raffleCount");
                int activity = jsonObject1.getInt("activity");
                DebugLog.info("signIn日志结果："+result);
                UserSessionManager.getCurrentUser().setRaffleCount(raffleCount);
                UserSessionManager.getCurrentUser().setDiamonds(diamonds);
                DebugLog.info("签到之后剩余次数"+ UserSessionManager.getCurrentUser().getRaffleCount());
                return activity;
            }else{
                String msg = jsonObject.optString("reason");
                throw new AppException(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException) {
                throw (AppException) e;
            }
            throw new AppException(buildErrorMessage(e, null));
        }
    }

}
