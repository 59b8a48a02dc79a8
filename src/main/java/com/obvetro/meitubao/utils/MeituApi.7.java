package com.obvetro.meitubao.utils;

import android.text.TextUtils;
import com.obvetro.meitubao.Infos.FeedbacksInfo;
import com.obvetro.meitubao.Infos.FollowInfo;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeituApi extends BaseApi {
    // The Google channel uses its own API host
    public static String apiBaseUrl = EnvUtils.isGoogleChannel() ? "https://global.app-api.example/api/" : "https://app-api.example/api/";
    public static String analyseServerUrl = "http://203.0.113.10:9500/";

    public final int retryCount;
    public final CountDownLatch latch;
    public boolean ready;

    public List<FeedbacksInfo> getFeedbacksByType(String accId, String type) throws AppException {
        try {
            DebugLog.info("getSignRewards传入参数" + accId);
            List<FeedbacksInfo> feedbacksInfos = new ArrayList<>();
            UrlConfig.getUrl("sign");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", accId);
            jsonObject.put("type", type);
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
            User user = getAccount(errors, false);
            if (errors.size() > 0) {
                throw new AppException(errors.get(0));
            }
            String url = String.format(apiBaseUrl + "order-googles/activate/%s", user.getId());
            String content = getRequest(url, "utf-8", true);
            RemoteLog.logWarning("meitu", url + ",result:" + content);
            if (!content.equalsIgnoreCase("true")) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            RemoteLog.logError("meitu", "report error", e);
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
            if (user != null) {
                jsonObject.put("id", UserSessionManager.getCurrentUser().getId());
                jsonObject.put("sdkToken", sdkToken);
                String result = post(apiBaseUrl + "users/loginByAli", jsonObject.toString(), null, "utf-8");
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


}
