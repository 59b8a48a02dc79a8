package com.obvetro.meitubao.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.User;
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

public class MeituApi extends HttpHelper
{
    public static MeituApi instance;

    public static String apiBaseUrl = "https://"+(AppUtils2.isGoogleChannel()?"service-one.example":"service-two.example")+"/api/";
    public static String analyseServerUrl = "http://203.0.113.10:9500/";
    public final int count;
    public final CountDownLatch latch;
    public boolean busy;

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
        Exception exception = null;
        boolean isUploadTaskFailLog = true;
        try {

                AppConfig.paintingTypeKey="PAINTING";
                PaintTaskSocket.getInstance().status="connect";
            if(AppPrefs.getInstance().getBoolean("Floating_Window")){
                if(isOnFloaty){
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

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
            if(!TextUtils.isEmpty(seed)){
                jsonParams.put("seed", Integer.valueOf(seed));

            }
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


            String result = postJson(url, jsonParams.toString(), header, "utf-8", 20000);
            DebugLog.info("Text_to_image2返回参数"+result.toString());
            onRequestFinished();
            JSONObject jsonObject = new JSONObject(result);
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
                throw new AppException(reason);
            }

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
                if(paintingTagId==108){
                    jsonObject.put("video_type", mModelId);

                }else{

                    jsonObject.put("modelId", mModelId);
                }
                DebugLog.info("筛选-画作模型"+mModelId);
            }

            if (mSortOder>0) {
                jsonObject.put("sortOrder", mSortOder);
            }


            if(!TextUtils.isEmpty(mRoatio)){
                jsonObject.put("ratio", mRoatio);
            }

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
        String url = apiBaseUrl + "users/logout/" + userId + "/" + deviceId;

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
}
