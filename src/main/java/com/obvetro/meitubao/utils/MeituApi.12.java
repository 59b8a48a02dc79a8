package com.obvetro.meitubao.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.FrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.CombinationsLoraInfo;
import com.obvetro.meitubao.Infos.CreateCombinationsInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.MedalInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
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
import org.json.JSONObject;

public class MeituApi extends HttpHelper {

    public static String apiBaseUrl = AppUtils2.isGoogleChannel()?"https://api-intl.example/api/":"https://api-cn.example/api/";
    public static String analyseServerUrl       = "http://203.0.113.10:9500/";

    public final int mode;
    public final CountDownLatch latch;
    public boolean       ready;


    public List<MedalInfo.ObjDTO> getMedals(String userId) throws AppException {
        try {
            String url = UrlConfig.getUrl("sign")+"user-medals/queryByUser/"+userId;
            String result = get(url, "utf-8",true);
            DebugLog.info("获取勋章列表"+result);

            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("code").equals("0")) {
                String data = jsonObject.getString("obj");
                List<MedalInfo.ObjDTO> list = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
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
        if(jsonObject.has("id")&&jsonObject.has("user")){
            return result;
        }else{
            throw new AppException("反馈失败");
        }
    }


    public List<String> getModelNames() throws AppException {
        String url =apiBaseUrl+"models/getModelByUse";
        try {
            String result = get(url, "utf-8",true);
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("code").equals("0")) {
                List<String> modelNamesList = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.getJSONArray("obj");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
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
                int msg = jsonObject.optInt("msg");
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
        // 为 false 时（接口返回 status 为 false），异常中不再上报失败日志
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
                throw new AppException(reason);
            }
            if (jsonObject.optBoolean("status")) {
                String content = jsonObject.optString("content");
                return content;
            }else {
                reportFailure = false;
                String errorMsg = jsonObject.getString("message");
                throw new AppException(errorMsg);
            }


        } catch (Exception e) {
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
        NetworkInfo ni = conn.getActiveNetworkInfo();
        if (ni != null) {
            int type = ni.getType();
            if(ni.isConnected()){
                if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
                    return 2;
                }else if (type == ConnectivityManager.TYPE_MOBILE) {
                    int networkType = ni.getSubtype();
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
    public List<RepairedPIC> searchPaintings2(String video_type, int page) throws AppException{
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
            CreateCombinationsInfo object = new Gson ().fromJson(result,new TypeToken<CreateCombinationsInfo>(){}.getType());
            return object;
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


    public List<LoraInfo> fetchLoras(String updateLoraTime) throws AppException {
        try {
            String now_time;
            if (!TextUtils.isEmpty(updateLoraTime)) {
                now_time = updateLoraTime;
            } else {
                now_time = AppPrefs.getInstance().getString("LORAS_TIME");
            }
            String url = apiBaseUrl + "loras/getClientByTime?time="+now_time+"&modelVersion=DALLE";
            String result = get(url, "utf-8",true);
            JSONObject jsonObject = new JSONObject(result);
            boolean needUpdate = jsonObject.getBoolean("needUpdate");
            if (needUpdate) {
                DebugLog.info("Lora需要刷新");
                String lastUpdateTime = jsonObject.optString("latestUpdateTime");
                if (!TextUtils.isEmpty(lastUpdateTime)) {
                    AppPrefs.getInstance().putString("LORAS_TIME", jsonObject.getString("latestUpdateTime"));
                }
                JSONArray jsonArray = jsonObject.getJSONArray("obj");
                ResourceFileConfig.setLorasFileName(jsonArray.toString());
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
