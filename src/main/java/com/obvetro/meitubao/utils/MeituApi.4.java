package com.obvetro.meitubao.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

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
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server calls built on HttpHelper. Any failure is reported as AppException: an AppException
 * thrown inside is rethrown unchanged so its message stays intact, and any other exception is
 * wrapped through buildErrorMessage.
 */
public class MeituApi extends HttpHelper {

    public final int retryCount;
    public final CountDownLatch latch;
    public boolean ready;
    /**
     * Picked once, when the class loads, from the distribution channel. A channel change needs a
     * restart before it affects the base URL.
     */
    public static String apiBaseUrl = AppUtils2.isGoogleChannel() ? "https://api-global.example/api/" : "https://api.example/api/";

    /**
     * 上传任务失败日志
     */
    public  String uploadTaskFailLog(String taskFailJson) throws AppException {

        JSONObject json = new JSONObject();

        try {

            JSONObject param = new JSONObject();

            JSONObject userJson = new JSONObject();
            // A current user must exist. Without one this throws inside the try and surfaces as an
            // AppException.
            userJson.put("id", UserSessionManager.getCurrentUser().getId());
            // The user is sent as a JSON string holding {"id": ...}, not as a nested object.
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
            param.put("content",taskFailJson);

            DebugLog.info("传入参数"+param.toString());
            DebugLog.info("上传日志参数："+ param.toString());

            String url = UrlConfig.getUrl("sign");
            url += "task-fail-logs/uploadLog";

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

    public User loginUser(String openId) throws Exception {
        // This object only fills the request parameters. The result is written into the session
        // user instead.
        User user = new User();

        JSONObject jsonObject = new JSONObject();
        user.getParam(jsonObject, openId);

        DebugLog.info("根据id获取登录信息staet"+jsonObject.toString());
        String url = apiBaseUrl+"users/loginUser";
        String result = post(url, jsonObject.toString(), null, "utf-8");
        DebugLog.info("根据id获取登录信息result："+"-------"+result);

        // The existing session user is updated in place, so other holders of that instance see the
        // new data. A fresh User is created only when no one is logged in.
        User nowUser = UserSessionManager.getCurrentUser();
        if(nowUser==null){
            nowUser= new User();
        }
        nowUser.resolve(result);

        // Saves the resolved user together with the raw response.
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
            // A null status leaves the filter out of the request rather than sending null.
            if (releaseStatus != null) {
                jsonObject.put("releaseStatus", releaseStatus);
            }

            String param = jsonObject.toString();
            DebugLog.info("getRewardListByUser:传入参数="+param);

            String result = postJson(url, param, headers, "utf-8", 60000);

            JSONObject jsonData = new JSONObject(result);

            String resultCode = jsonData.optString("resultCode");

            // Two error shapes are checked. A resultCode of "-1" carries a reason, and otherwise
            // code must be "0". A missing "code" throws JSONException, which becomes an
            // AppException.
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
                // For example, nickName goes to path, rewardPoint to width and releaseStatus to
                // index. Readers must take each value back from the same field it was stored in.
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
                // isEnd is stored as true only when it equals 1. Any other value counts as not
                // ended.
                ls.setEnded(jsonObj.getInt("isEnd") == 1);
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

    /**
     * Blocks the calling thread for up to 120 seconds while the asynchronous upload runs.
     */
    public String uploadImageToOss(File file) throws AppException {
        final CountDownLatch success = new CountDownLatch(1);
        final HashMap<String, Object> map = new HashMap<>();

        String accessKeyId = (String) PreferenceHelper.getPreference("KEY_STR_ACCESS_KEY_ID", "");
        String accesskeySecret = (String) PreferenceHelper.getPreference("KEY_STR_ACCESS_KEY_SECRET", "");
        String securityToken = (String) PreferenceHelper.getPreference("KEY_STR_SECURITY_TOKEN", "");
        String uploadFileUrl = "";

        // A random UUID gives each upload its own object key. The returned URL is built from this
        // same key.
        String key = "retouch/PICSTORE/" + UUID.randomUUID().toString() + ".jpg";

        PutObjectRequest put = new PutObjectRequest("socialgram", key, file.getAbsolutePath());


        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

            @Override
            public void onProgress(PutObjectRequest request, long currentSize,
                                   long totalSize) {

                map.put("fileSize", totalSize);

            }
        });

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accesskeySecret, securityToken);

        OSSClient oss = new OSSClient(AppTu.getInstance(), "oss-cn-qingdao.aliyuncs.com", credentialProvider, null);
        oss.asyncPutObject(put,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

                    @Override
                    public void onFailure(PutObjectRequest arg0,
                                          ClientException clientException,
                                          ServiceException serviceException) {

                        if (clientException != null) {

                            clientException.printStackTrace();

                            DebugLog.error("clientExcepion:" + clientException);

                        }

                        if (serviceException != null) {

                            DebugLog.error("serviceException:" + serviceException);

                        }

                        // Logs the stored credential expiration next to the failure.
                        DebugLog.error((String) PreferenceHelper.getPreference("KEY_STR_EXPIRATION", ""));

                        // Counting down without setting "succeed" is what makes the caller throw.
                        success.countDown();

                    }

                    @Override
                    public void onSuccess(PutObjectRequest arg1, PutObjectResult arg2) {

                        DebugLog.info("UploadSuccess");

                        DebugLog.info(arg2.getETag());

                        DebugLog.info(arg2.getRequestId());

                        // The "succeed" entry must be written before countDown. The latch's
                        // happens-before edge is what lets the waiting thread see this plain
                        // HashMap entry.
                        map.put("succeed", true);

                        success.countDown();
                    }
                });

        try {

            // On timeout or interrupt the wait ends without "succeed", so the check below throws
            // "上传失败".
            success.await(120, TimeUnit.SECONDS);

        } catch (InterruptedException e) {

            e.printStackTrace();

        }


        if (map.containsKey("succeed")) {

            uploadFileUrl = "http://res.example/" + key;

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

            // An empty time falls back to the last stored CONTROL_NETS_TIME.
            if (TextUtils.isEmpty(time)) {
                latestTime = AppPrefs.getInstance().getString("CONTROL_NETS_TIME");
            }
            // isBlack passes the current night-mode flag, so the server can return day or night
            // variants.
            String url = apiBaseUrl+"control-nets/getAllByTime?time=" + latestTime + "&isBlack=" + NightModeInflater.getInstance().isNightMode(act);

            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getPaintings:返回结果result=" + result);

            List<AIFunctionInfo> aiFunctions = new ArrayList<>();

            JSONObject isNeedUpdate = new JSONObject(result);
            //true 需要更新
            if (isNeedUpdate.getBoolean("needUpdate")) {
                DebugLog.info("ControlNets需要刷新");
                if (!TextUtils.isEmpty(isNeedUpdate.optString("latestUpdateTime"))) {
                    // The new time is stored before the array is read and saved. A failure later
                    // in this method still leaves the advanced time in place.
                    AppPrefs.getInstance().putString("CONTROL_NETS_TIME", isNeedUpdate.getString("latestUpdateTime"));

                }
                JSONArray jsonArray = isNeedUpdate.getJSONArray("obj");
                // The raw array is persisted before parsing, so the saved copy keeps entries that
                // fail to parse below.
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
                    // syncImage, faceRestore and faceEditor are required, and a missing one fails
                    // the whole list. enableMultiple is optional and defaults to false.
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
        // An id of 0 means no filter, and the key is omitted from the request.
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




        // An empty array is turned into an AppException instead of an empty list. The comparison
        // uses the string form, so it matches only the exact text "[]".
        if(jsonData.getString("obj").equals("[]")){
            DebugLog.info("结果为空");

            throw new AppException(buildErrorMessage(null,null));

        }

        List<RepairedPIC> list = new ArrayList<>();

        JSONArray jsonArray = jsonData.getJSONArray("obj");
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObj = jsonArray.getJSONObject(i);
            // Entries with an empty id, or with the literal string "null" (what optString yields
            // for JSON null), are skipped and not added to the list.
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
            String url = String.format(apiBaseUrl + "anime-words/getAll");

            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getAllDetalis:" + url + "-----" + "result:" + result);

            JSONObject jsonObject = new JSONObject(result);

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
            // The keyword and the page are sent as path segments, not as query parameters.
            url += "latest-paintings/search/" + keyWord + "/" + currentPage;
            url += "?userId=" + UserSessionManager.getCurrentUser().getId();

            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getSearchPaintings:返回结果result="+result);

            JSONObject jsonData = new JSONObject(result);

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
     * 推送消息点击统计
     *
     * @param pushId
     */
    public void reportPushClick(String pushId) throws Exception {

        // This method has no try block, so its exceptions reach the caller unwrapped.
        String url = UrlConfig.getUrl("sign");
        url += "push-notifications/userClick";

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", UserSessionManager.getCurrentUser().getId());
        jsonObject.put("pushId", pushId);
        String param = jsonObject.toString();

        String result = postJson(url, param, headers, "utf-8", 60000);

        DebugLog.info("userClick" + result);

    }

    public List<DetailsInfo> getAnimeWordDetails() throws AppException {

        try {
            DebugLog.info("getAllDetalis开始请求");
            // The time sent is the last stored ANIME_WORDS_TIME. The server answers needUpdate
            // relative to it.
            String defaultTime = AppPrefs.getInstance().getString("ANIME_WORDS_TIME");
            String url = apiBaseUrl+"anime-words/getAllByTime";
            url += "?time=" + defaultTime;
            url = String.format(url);

            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getAllDetalis:" + url + "-----" + "result:" + result);

            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray;
            if (jsonObject.getBoolean("needUpdate")) {
                if (!TextUtils.isEmpty(jsonObject.optString("latestUpdateTime"))) {
                    AppPrefs.getInstance().putString("ANIME_WORDS_TIME", jsonObject.getString("latestUpdateTime"));
                }
                DebugLog.info("words参数需要刷新");
                jsonArray = jsonObject.getJSONArray("obj");

            } else {
                DebugLog.info("words参数不需要刷新");
                // Despite its name, this value is parsed as the cached JSON array of words. An
                // unparsable cache throws and surfaces as an AppException.
                String wordsFileName = ResourceFileConfig.getWordsFileName();
                jsonArray = new JSONArray(wordsFileName);
            }
            // Saved in both branches, so the cache always holds the array that was just used.
            ResourceFileConfig.setWordsFileName(jsonArray.toString());

            List<DetailsInfo> detailsInfoArrayList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element yields null here. The getString call below then throws
                // NullPointerException, which surfaces as an AppException.
                JSONObject object = jsonArray.optJSONObject(i);

                String show_word = object.getString("show_word");
                int id = object.getInt("id");
                int anime_label_id = object.getInt("anime_label_id");
                // Every field is required. One missing key fails the whole list.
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



            // Dots are removed from the version name to form the number sent. For example, "1.2.3"
            // becomes 123 and "1.10.0" becomes 1100. Any non-digit character left after removing
            // the dots throws NumberFormatException, which becomes an AppException.
            int versionCode = Integer.valueOf(AppUtil.getPackageVersionName(AppTu.getInstance(), "com.obvetro.meitubao").replace(".",""));

            String url = UrlConfig.getUrl("sign");
            url += "sell-package-renews/list/getSellNormalByClientVersion/"+appName+"/"+versionCode;

            String result = getRequest(url, "utf-8", true);

            parseResponse(result);

            JSONObject jsonObject = new JSONObject(result);
            // If "obj" is missing, this is null and the loop throws, which is reported as an
            // AppException.
            JSONArray jsonArray = jsonObject.optJSONArray("obj");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonPack = jsonArray.optJSONObject(i);
                SellPackage sellPackage = new SellPackage();
                sellPackage.resolve(jsonPack.toString());
                sellPackages.add(sellPackage);
            }

            // An empty list is treated as an error, so callers never receive an empty result.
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
}
