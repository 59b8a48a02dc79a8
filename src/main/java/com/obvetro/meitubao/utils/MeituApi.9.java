package com.obvetro.meitubao.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.LableInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeituApi extends HttpHelper {
    public boolean ready;
    public final int retryCount;
    public final CountDownLatch latch;
    public static String apiBaseUrl = AppUtils2.isGoogleChannel() ?
            "https://api-global.example/api/" : "https://api-cn.example/api/";
    public static String analyseServerUrl ="http://203.0.113.10:9500/";
    public  void verifyGooglePurchase(String productId, String purchaseToken, int isSubscription) throws AppException {
        try {
            JSONObject paymentParams = new JSONObject();
            paymentParams.put("productId", productId);
            paymentParams.put("token", purchaseToken);
            paymentParams.put("isSubscription",isSubscription);
            String url = "order-googles/pay";
            String result = this.post(apiBaseUrl + url, paymentParams.toString(), null, "utf-8");
            Logger.logWarning("meitu", "productId:" + productId + ",isSubscription:" + isSubscription + ",result:" + result);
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
            if(TextUtils.isEmpty(AppPrefs.getInstance().getString("RandomByTag_Time"))){
                time = System.currentTimeMillis();
            }else{
                time = Long.parseLong(AppPrefs.getInstance().getString("RandomByTag_Time"));
            }



            if(!TextUtils.isEmpty(modelId)){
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
                paymentParams.put("user_id", UserSessionManager.getCurrentUser().getId());
            }
            String json = paymentParams.toString();
            String result = this.postJson(url, json, headers, "utf-8", 20000);
            DebugLog.info("Text_to_image2返回参数" + result.toString());
            JSONObject jsonObject = new JSONObject(result);
            String resultCode = jsonObject.optString("resultCode");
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
                throw new AppException(errorMessage);
            }
            boolean status = jsonObject.optBoolean("status");
            if (!status) {
                reportFailure = false;
                throw new AppException("失败原因：" + jsonObject.getString("message"));
            }
            String content = jsonObject.optString("content");
            return content;
        } catch (Exception error) {
            error.printStackTrace();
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
            if (img != null) {
                Bitmap bitmap = ImageUtils.decodeBitmap(img);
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
            if(userGetCouponId !=0){
                paymentParams.put("userGetCouponId",userGetCouponId);//优惠券ID
            }
            if(!TextUtils.isEmpty(type)){

                paymentParams.put("type",type);
            }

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
            ImageUtils.handleVideoUrl(url);
            JSONObject paymentParams = new JSONObject();
            paymentParams.put("webm", url);
            paymentParams.put("watermark", true);
            String json = paymentParams.toString();
            DebugLog.info("WebmToMp4:传入参数=" + paymentParams);
            String response = postJson(wakeUrl, json, headers, "utf-8", 40000);
            DebugLog.info("WebmToMp4:返回结果result=" + response);
            JSONObject rlt = new JSONObject(response);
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

}
