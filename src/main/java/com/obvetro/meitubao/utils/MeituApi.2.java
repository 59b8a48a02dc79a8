package com.obvetro.meitubao.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.FrameLayout;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeituApi extends HttpHelper {

    /** 接口基础地址，按渠道区分 */
    public static String apiBaseUrl = AppUtils2.isGoogleChannel() ? "https://api.alpha.example/api/" : "https://api.beta.example/api/";
    public static String analyseServerUrl = "http://203.0.113.10:9500/";
    public final int count;
    public final CountDownLatch latch;
    public boolean flag;

    /**支付结算 入参消耗金钢数 更新金钢数*/
    public void updateDiamonds(int diamondsCost,String source,String paintingId) throws Exception {
        if (diamondsCost > 0) {
            JSONObject obj = new JSONObject();
            obj.put("userId", Long.parseLong(UserSessionManager.getCurrentUser().getId()));
            obj.put("diamondsCost", diamondsCost);
            obj.put("source", source);
            if(paintingId != null) {
                obj.put("paintingId", paintingId);
            }
            DebugLog.info("【http】updateDiamonds 传入参数 = -------"+obj.toString());
            String url = apiBaseUrl + "diamond-records/updateDiamonds";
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
            if(cueWordId==null){
                cueWordId = "0";
            }

            String url = UrlConfig.getUrl("sign") +"cue-words/getRandomCueWord/"+cueWordId;
            DebugLog.info("getRandomCueWord:传入参数=" + cueWordId);

            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getRandomCueWord:返回结果result=" + result);

            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("resultCode");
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
            body.put("address",signature);
            body.put("nickName",description);
            body.put("personalSign",sign);

            String param = body.toString();
            DebugLog.info("updateInfo:传入参数=" + body);
            String jsonString = postJson(url + "users/updateInfo",param,headers,"utf-8",400*100);
            DebugLog.info("updateInfo:返回结果result=" + jsonString);

            JSONObject jsonObject = new JSONObject(jsonString);
            String code = jsonObject.optString("code");
            if(code.equals("0")){
                String addInfo = jsonObject.optString("obj");
                String msg = jsonString;
                DebugLog.info("根据id获取登录信息result：-------" + msg);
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
        String url = UrlConfig.getUrl("decete") ;
        HashMap<String,String> headers = new HashMap<>();
        headers.put("Content-Type","application/json");

        Bitmap bitmap = BitmapUtils.decodeFileLimited(path);
        String dataStr = BitmapUtils.compressToBase64(bitmap);
        JSONObject param = new JSONObject();
        param.put("data",dataStr);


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

            String theme = AppPrefs.getInstance().getString("RANDOM_DESCRIBE_THEME");

            JSONObject param = new JSONObject();
            param.put("id",cueWordId);
            if(!TextUtils.isEmpty(theme)) {
                param.put("theme",theme);
            }
            DebugLog.info("getRandomCueWorddoPost:传入参数=" + cueWordId);

            String result = postJson(url,param.toString(),headers,"utf-8",60*1000);
            if(TextUtils.isEmpty(result)){
                return getRandomCueWord(cueWordId);
            }
            DebugLog.info("getRandomCueWorddoPost:返回结果result=" + result);

            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("resultCode");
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
            obj.put("userId", Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
            obj.put("count", userId);
            obj.put("commentId", commentId);
            DebugLog.info("updatePaintingsLatest传入参数：" + obj.toString());
            String url = UrlConfig.getUrl("sign") + "like-reward-comment-records/updateLike";
            String msg = post(url, obj.toString(), null,"utf-8");

            DebugLog.info("updatePaintingsLatest返回结果：" + msg);
            JSONObject sObj = new JSONObject(msg);
            String resultCode = sObj.optString("resultCode");
            if(resultCode.equals("-1")){
                throw new AppException(sObj.optString("reason"));
            }
            String errorCode = sObj.getString("code");
            if (errorCode.equals("0")) {
                refreshCommentLikes();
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
            String url = api.endsWith("/") ? api.substring(0,api.length()-1) : api;

            HashMap<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json");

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
        String url = apiBaseUrl + "diamond-records/getRandomPoint/" + UserSessionManager.getCurrentUser().getId();
        try {
            DebugLog.info("getRandomDiamonds 获取随机积分");
            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getRandomDiamonds 获取随机积分 result = " + result);
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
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
            body.put("userId",Integer.valueOf(userId));
            body.put("wear",wear);

            String param = body.toString();
            DebugLog.info("updateMedalWear:传入参数=" + body);
            String jsonString = postJson(url + "user-medals/updateMedalWear",param,headers,"utf-8",2400*1000);
            DebugLog.info("updateMedalWear:返回参数=" + jsonString);

            JSONObject jsonObject = new JSONObject(jsonString);
            String code = jsonObject.getString("code");
            if(code.equals("0")) {

            } else {
                String reason = jsonObject.getString("reason");
                throw new AppException(reason);
            }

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
        PaintTaskSocket.getInstance().status = "connect";
        AppConfig.paintingTypeKey = "PAINTING";
        try {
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
            String url = apiBaseUrl + "loras/getRandom?modelVersion=" + modelVersion;
            String result = getRequest(url, "utf-8", true);
            DebugLog.info("getPaintingLoras:返回结果result=" + result);

            List<LoraInfo> allData = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                LoraInfo item = null;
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
        try {
            String url = UrlConfig.getUrl("sign") + "latest-paintings/updatePainting";
            HashMap<String,String> headers = new HashMap<>();
            headers.put("Content-Type","application/json");

            JSONObject body = new JSONObject();
            body.put("userId",Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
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
            String url =UrlConfig.getUrl("sign") + "latest-paintings/getRandom?userId=" + Integer.valueOf(UserSessionManager.getCurrentUser().getId());
            String jsonString = getRequest(url,"utf-8",true);

            DebugLog.info("getRandomPaintings:返回结果result=" + jsonString);
            JSONObject paintingItem = new JSONObject(jsonString);
            List<RepairedPIC> allData = new ArrayList<>();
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


}
