package com.obvetro.meitubao.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.Coupon;
import com.obvetro.meitubao.Infos.FollowInfo;
import com.obvetro.meitubao.Infos.FreePaintingInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.Infos.UserPagerInfo;
import com.obvetro.meitubao.Infos.VideoModelInfo;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeituApi extends HttpHelper {
    /**
     * The base URL is chosen once, when the class loads, from the distribution channel. Every
     * apiBaseUrl request uses it.
     */
    public static String apiBaseUrl = AppUtils2.isGoogleChannel() ? "https://api-one.example/api/" : "https://api-two.example/api/";
    public static String analyseServerUrl = "http://203.0.113.10:9500/";
    public final CountDownLatch countDownLatch;
    public boolean awaiting;

    public void refreshUploadToken() throws AppException {
        try {
            // 先判断是否过期

            String expirationString = (String) PreferenceHelper.getPreference("KEY_STR_EXPIRATION", "");

            if (!TextUtils.isEmpty(expirationString)) {
                // Expiration must be UTC with a literal 'Z' and no fractional seconds. Any other
                // form fails to parse and falls through to a fresh token request.
                DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                try {
                    dateformat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date expirationDate = dateformat.parse(expirationString);

                    Date curDate = new Date();

                    // Cached credentials count as expired 60000 ms (one minute) before the stated
                    // expiration. If the expiration parses to 1,000,000 ms, the cache is used only
                    // while now is below 940,000 ms.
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

            // optString stores "" for any missing field. An empty expiration makes the next call
            // skip the cache check and fetch again.
            PreferenceHelper.putPreference("KEY_STR_ACCESS_KEY_ID", accessKeyId);
            PreferenceHelper.putPreference("KEY_STR_ACCESS_KEY_SECRET", accessKeySecret);
            PreferenceHelper.putPreference("KEY_STR_SECURITY_TOKEN", securityToken);
            PreferenceHelper.putPreference("KEY_STR_EXPIRATION", expiration);
        } catch (Exception e) {
            e.printStackTrace();
            // AppException passes through unchanged so the server's reason reaches the caller. Any
            // other exception, including JSON parse errors and null dereferences, is wrapped
            // through buildErrorMessage. The same pattern is used in every method that declares
            // AppException.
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
            // The token is 32 characters cut from near the end of the base64 data, starting 133
            // characters before the end. For a 1000-character string that is substring(867, 899).
            // The data must be at least 133 characters long, or the cut throws and the call fails
            // with an AppException.
            String md5Base64 = base64Str.substring(base64Str.length() - 133, base64Str.length() - 133 + 32);
            // Removing '+', '/' and '=' can leave the token shorter than 32 characters.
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
        // Success needs a code equal to the string "0". A response with no code field is accepted,
        // and obj is returned as raw text.
        if (resultInfo.has("code") && !resultInfo.get("code").equals("0")) {
            throw new AppException("");
        }

        String toolsSortStr = resultInfo.optString("obj");
        return toolsSortStr;
    }

    public List<RepairedPIC> getCollectedPaintings(int multiTimesPage) throws AppException {
        try {
            String url = UrlConfig.getUrl("sign");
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
                // optString returns the text "null" for a JSON null id, so both empty and "null"
                // ids are skipped before RepairedPIC.create runs.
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
        String url = UrlConfig.getUrl("comments");
        String result = getRequest(url, "utf-8", true);

        // The raw response is written to internal storage under "PAY_COMMENTS" before it is
        // returned, whatever its content.
        FileUtil.saveStringToInternal(result, "PAY_COMMENTS");
        DebugLog.info("getComments = " + result);

        return result;
    }

    /**
     * This method never throws. Any request or parse error returns an empty list, and one bad item
     * drops all coupons, because sorting starts only after the whole array is parsed.
     */
    public List<Coupon> getAvailableCoupons() {
        List<Coupon> coupons = new ArrayList<>();
        List<Coupon> sortedCoupons = new ArrayList<>();
        try {
            // The coupon list belongs to the current user's id.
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
                        // Each coupon is compared only with the current head of the list. If its
                        // preferentialAmount is larger it goes to the front, otherwise to the end.
                        // For amounts 5, 10, 3, 8 the result is 10, 5, 3, 8. Only the first
                        // element is sure to be the largest, and on a tie the earlier coupon stays
                        // first.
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
            // The package list is requested for the fixed "MEITU" key and the current client
            // version code.
            String result = getRequest(url + "sell-packages/getDiamondsPackage/" + "MEITU" + "?clientVersion=" + AppUtil.getVersionCode(), "utf-8", true);
            DebugLog.error("【http】getDiamondsPackage-result = " + result);

            JSONObject resultObj = new JSONObject(result);
            // If obj is absent, optJSONArray gives null and the loop throws, which ends as an
            // AppException. An empty array is reported as "no sellpackage".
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

            String result = getRequest(url + "users/" + userId, "utf-8", true);


            // An empty response returns null instead of throwing, so callers must handle null.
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
            // The style is sent as a key set to true, not as a value. Style "x" gives {"img": ...,
            // "x": true}.
            param.put(style, true);

            DebugLog.info("style" + style);
            String paramStr = param.toString();
            DebugLog.info("getCartoon:传入参数=" + param);
            String result = postJson(url, paramStr, headers, "utf-8", 40 * 1000);
            DebugLog.info("getCartoon:返回结果result=" + result);

            JSONObject resultObj = new JSONObject(result);
            // A missing status reads as false and fails with the content text as the message. Only
            // after that is resultCode "-1" checked.
            boolean status = resultObj.optBoolean("status");
            if (!status) {
                String content = resultObj.optString("content");
                throw new AppException(content);
            }
            String resultCode = resultObj.optString("resultCode");
            if (resultCode.equals("-1")) {
                String msg = resultObj.optString("reason");
                throw new AppException(msg);
            }


            // On success, content holds the returned image data.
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
            // Both checks apply. resultCode "-1" fails with the reason, and so does any code other
            // than "0", including a missing code. The whole response, not just obj, is mapped onto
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

            // The full raw JSON response is returned, not one field. Callers parse the score
            // themselves.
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
                // Each element must be a JSON string. Any other type fails the cast and the call
                // ends as an AppException.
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
                // Only followType 1 marks the entry as not a fan. Any other value, including a
                // missing one read as 0, sets isFans to true.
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
            String url = apiBaseUrl + "douyin-show-images/getAppByType";
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");

            JSONObject param = new JSONObject();
            param.put("type", selectTagName);

            String paramStr = param.toString();
            DebugLog.info("getWordArtTemplate:传入参数=" + param);
            String result = postJson(url, paramStr, headers, "utf-8", 40 * 1000);
            DebugLog.info("getWordArtTemplate:返回结果result.length()=" + result.toString());


            // Errors are swallowed here, and "" is returned instead of an AppException.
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

            String base64 = BitmapUtils.encodeFileBase64(path);


            JSONObject params = new JSONObject();
            params.put("file", base64);

            JSONObject metadata = new JSONObject();

            // A new random ProduceID is made for every call. Its MD5, taken together with the
            // fixed salt, is the key the server can check.
            String produceId = "video+vip-" + AppUtil.generateRandomId();
            String md5str = produceId + "YOUR_SIGN_SALT";
            String md5key = Md5Utils.getStringMd5(md5str);

            metadata.put("Label", AppConfig.defaultTypeId);
            metadata.put("ContentProducer", AppConfig.primaryDeviceId);
            metadata.put("ProduceID", produceId);
            metadata.put("ReservedCode1", md5key);
            metadata.put("ContentPropagator", AppConfig.fallbackDeviceId);
            // The same ID and key fill both the producer and propagator fields.
            metadata.put("PropagateID", produceId);
            metadata.put("ReservedCode2", md5key);

            DebugLog.info("隐性标识" + metadata.toString());
            params.put("meta_data", metadata);

            String resultsString = params.toString();
            DebugLog.info("AddMetaData:传入参数=" + params);
            String result = postJson(url, resultsString, headers, "utf-8", 40 * 1000);
            DebugLog.info("AddMetaData:返回结果result=" + result);


            JSONObject jsonObject = new JSONObject(result);
            // A missing status reads as false. The server's message becomes the AppException text.
            boolean status = jsonObject.optBoolean("status");
            if (!status) {
                String msg = jsonObject.optString("message");
                throw new AppException(msg);
            }

            String base64Content = jsonObject.optString("content");
            // An empty content is treated as failure, so only non-empty base64 is returned.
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


}
