package com.obvetro.meitubao.view.activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.SeedDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.PaintingsAdDialog;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for editing and generating a painting. It receives doodle events and messages, and spends
 * points before starting generation.
 */
public class EditPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, MessageListener {

    public final int maxRetry;
    public final int msgRedraw;
    public boolean adRewardGranted;

    public PaintingStatusDialog tipDialog;
    public ExecuteDialog waitDialog;
    public SeedDialog progressDialog12;
    public AdProgressDialog progressDialog2;
    public DoodleView doodleView;
    public final ActivityHandler handler14;
    public LoadingDialog2 progressDialog3;
    public MoreAdapter moreAdapter;
    public String aiFunctionName;
    public int maxFileSize;
    public ConstraintLayout bottomLayout;
    public PaintingsAdDialog backgroundTaskDialog;
    public LayoutInflater inflater;
    public final int heightLimit;
    public final int leftMargin;
    public String defaultText;
    public TextView statusText;
    public boolean generating;
    /**
     * Set by either button of the painting tip dialog.
     */
    public boolean adWatched;
    public int anchorX, anchorY;
    /**
     * Passed into the next generation request and reset to false once that request returns.
     */
    public boolean cancelled = false;
    public AIFunctionInfo aiFunctionInfo;
    public boolean enhanceFlag;
    public int selectedIndex = -1;
    public String beforePath;
    public String modelName;
    public String modelVersion;
    public List<String> historyList;
    public String currentText = null;
    public int batchCount;
    public String paintingsId;
    public ModelInfo currentModel;
    public UpdateNumberBroadcast updateReceiver;
    public String aiDescribeText;
    public String title;

    /**
     * With the offline cache enabled, only the wait dialog is shown, and nothing happens if it is
     * null. Otherwise generation starts at once.
     */
    public final void cancelOrGenerate() {
        if (AppConfig.isOfflineCacheEnabled) {
            if (waitDialog != null) waitDialog.show();
        } else {
            startGenerate(null);
        }
    }

    /**
     * Does nothing when the "Floating_Window" preference is set. Non-VIP users get the background
     * task dialog when a refresh is pending and the ad policy allows. Everyone else gets the
     * status tip.
     */
    public final void showPaintingTip() {
        if (!AppPrefs.getInstance().getBoolean(
                "Floating_Window"
        )) {
            if (!UserSessionManager.isVip() &&
                    com.obvetro.meitubao.utils.networkutil.SessionState.isPendingRefresh &&
                    AdDisplayPolicy.shouldShowAd()) {
                showBackgroundTask("画作制作中...");
            } else {
                tipDialog = new PaintingStatusDialog(
                        this,
                        getString(
                                com.obvetro.meitubao.R.string.paintings_msg
                        ),
                        null,
                        false,
                        false,
                        true,
                        new PaintingStatusDialog.OnActionListener() {
                    // Both buttons set adWatched, so closing the tip either way counts as watched.
                    @Override
                    public void onConfirm() {
                        adWatched = true;
                    }

                    @Override
                    public void onCancel() {
                        adWatched = true;
                    }
                }
                );
                tipDialog.showDialog();
            }
        }
    }

    /**
     * parts[0] is the painting id and the optional parts[1] is the title; any further elements are
     * ignored. A null or empty array posts 264 with a retry message in place of 280.
     */
    public void handleResult(final String[] parts) {
        if (parts != null && parts.length != 0) {
            paintingsId = parts[0];
            if (parts.length > 1) {
                title = parts[1];
                DebugLog.info("执行关键词0" + title);
            }
            Message msg = handler14.obtainMessage();
            msg.what = 280;
            msg.obj = paintingsId;
            handler14.sendMessage(msg);
        } else {
            Message msg = handler14.obtainMessage();
            msg.obj = "后台优化更新中,请稍后再试~";
            msg.what = 264;
            handler14.sendMessage(msg);
        }
    }

    /**
     * Builds and sends the text-to-image request on a new background thread. Results go back only
     * through handler14: 264 carries an error text and 265 carries paintingsId, both with arg1 =
     * 1. The content argument is not read.
     */
    public final void startGenerate(final String content) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] strings;
                    String text = "";

                    String controlNet = getRepairedPicture(EditPaintingActivity.this).getControlNet();

                    if (!TextUtils.isEmpty(controlNet)) {
                        try {
                            JSONObject controlNetObj = new JSONObject(controlNet);
                            JSONArray args = controlNetObj.getJSONArray("args");
                            JSONArray newArgsArray = new JSONArray();

                            // Every arg receives an input_image key. It is an empty string when
                            // there is no initial image, and the image is compressed again for
                            // each arg.
                            for (int i = 0; i < args.length(); i++) {
                                JSONObject argObj = args.getJSONObject(i);
                                String inputImage = "";
                                // 检查初始图片路径是否有效
                                if (!TextUtils.isEmpty(getRepairedPicture(EditPaintingActivity.this).getInit_img())) {
                                    String compressedFile = BitmapUtils.compressToBase64(
                                            BitmapUtils.decodeFileLimited(
                                                    getRepairedPicture(EditPaintingActivity.this).getInit_img()));
                                    inputImage = compressedFile;
                                }

                                argObj.put("input_image", inputImage);
                                newArgsArray.put(argObj);
                            }

                            JSONObject newControlNetObj = new JSONObject();
                            newControlNetObj.put("args", newArgsArray);
                        } catch (JSONException e) {
                            // JSON解析错误时忽略，继续使用原controlNet字符串
                        }
                    }

                    // Each execute word gets a leading comma. For example, words "a" and "b" give
                    // ",a,b", and an empty list leaves text as "".
                    if (!TextUtils.isEmpty(getRepairedPicture(EditPaintingActivity.this).getDetailsInfoList())) {
                        Gson gson = new Gson();
                        List<DetailsInfo> infoList = gson.fromJson(
                                getRepairedPicture(EditPaintingActivity.this).getDetailsInfoList(),
                                new TypeToken<List<DetailsInfo>>() {
                        }.getType()
                        );

                        text = "";
                        for (int i = 0; i < infoList.size(); i++) {
                            DetailsInfo object = infoList.get(i);
                            text += "," + object.getExecute_word();
                        }
                    }

                    // Keywords that are empty or a single space count as missing. The describe
                    // text is used in their place and isNot becomes true.
                    boolean isNot = false;
                    String key = "";
                    if (!TextUtils.isEmpty(getRepairedPicture(EditPaintingActivity.this).getKeyWords()) &&
                            !getRepairedPicture(EditPaintingActivity.this).getKeyWords().equals(" ")) {
                        key = getRepairedPicture(EditPaintingActivity.this).getKeyWords();
                    } else {
                        isNot = true;
                        key = getRepairedPicture(EditPaintingActivity.this).getDescribe();
                    }
                    // The two branches differ only slightly. Here the balance is checked even when
                    // points is 0, and reloadData runs on the UI thread before the pay screen
                    // opens. The else branch checks only a positive cost and passes
                    // getControlNet() in place of the value read at the top.
                    if (getRepairedPicture(EditPaintingActivity.this).getGenerateCount() > 0) {
                        int points;
                        if (UserSessionManager.isVip()) {
                            points = getRepairedPicture(EditPaintingActivity.this).getCostPoints();//VIP消耗积分
                        } else {
                            points = getRepairedPicture(EditPaintingActivity.this).getNotVipCostPoints();//非VIP消耗积分
                        }

                        if (UserSessionManager.getCurrentUser().getDiamonds() < points) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reloadData(EditPaintingActivity.this);
                                }
                            });
                            Intent intent = new Intent(EditPaintingActivity.this, PayVipActivity.class);
                            intent.putExtra("PAY_TYPE", 1);
                            intent.putExtra("extra_order_from", "MJ制作");
                            startActivity(intent);
                            // Returning here sends no handler message at all, so neither 264 nor
                            // 265 follows a balance shortfall.
                            return;
                        }

                        // A strength that is empty, zero or negative falls back to
                        // AppConfig.defaultStrength. For example, "0.6" is used as 0.6, while "0"
                        // uses the default.
                        double strength;
                        if (!TextUtils.isEmpty(getRepairedPicture(EditPaintingActivity.this).getStrength()) &&
                                Double.valueOf(getRepairedPicture(EditPaintingActivity.this).getStrength()) > 0.0) {
                            strength = Double.valueOf(getRepairedPicture(EditPaintingActivity.this).getStrength());
                        } else {
                            strength = AppConfig.defaultStrength;
                        }

                        // The tip is posted to the UI thread and the request goes ahead without
                        // waiting for it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPaintingTip();
                            }
                        });
                        // Only the seed key is replaced with an empty string. A config that is not
                        // valid JSON throws JSONException, which is reported as 264.
                        String samplingConfig = null;
                        if (!TextUtils.isEmpty(getRepairedPicture(EditPaintingActivity.this).getSamplingConfig())) {
                            JSONObject jsonObject = new JSONObject(getRepairedPicture(EditPaintingActivity.this).getSamplingConfig());
                            jsonObject.put("seed", "");
                            samplingConfig = jsonObject.toString();
                        }

                        // sameId is sent only for a picture whose non-empty userId differs from
                        // the current user's id. Otherwise it stays null.
                        String sameId = null;
                        if (!TextUtils.isEmpty(getRepairedPicture(EditPaintingActivity.this).getUserId()) && !getRepairedPicture(EditPaintingActivity.this).getUserId().equals(String.valueOf(UserSessionManager.getCurrentUser().getId()))) {
                            sameId = getRepairedPicture(EditPaintingActivity.this).getSameId();
                        }
                        // Malformed function JSON is dropped to null here instead of failing the
                        // request.
                        JSONObject midjourney_info_function = null;
                        if (!TextUtils.isEmpty(getRepairedPicture(EditPaintingActivity.this).getMidjourney_info_function())) {
                            try {
                                midjourney_info_function = new JSONObject(getRepairedPicture(EditPaintingActivity.this).getMidjourney_info_function());
                            } catch (JSONException ex) {
                                midjourney_info_function = null;
                            }
                        }
                        // The AI description and the key are joined with no separator. For
                        // example, "A," plus "B" gives "A,B", and a null description gives just
                        // "B".
                        String describe = (getRepairedPicture(EditPaintingActivity.this).getAiDescribe() != null ? getRepairedPicture(EditPaintingActivity.this).getAiDescribe() : "") + key;

                        strings = MeituApi.getInstance().textToImage(EditPaintingActivity.this,
                                describe, getRepairedPicture(EditPaintingActivity.this).getOriginal_path(),
                                isNot,
                                getRepairedPicture(EditPaintingActivity.this).getShape(),
                                getRepairedPicture(EditPaintingActivity.this).isEnhance(),
                                strength,
                                getRepairedPicture(EditPaintingActivity.this).getExecuteStyle(),
                                enhanceFlag,
                                text,
                                getRepairedPicture(EditPaintingActivity.this).getNegative_prompt(),
                                getRepairedPicture(EditPaintingActivity.this).getModelId(),
                                getRepairedPicture(EditPaintingActivity.this).getLoralId(),
                                getRepairedPicture(EditPaintingActivity.this).isFace_editor(),//face_editor
                                getRepairedPicture(EditPaintingActivity.this).isRestore_faces(),//是否修复脸
                                controlNet,//controlNet数据
                                getRepairedPicture(EditPaintingActivity.this).isSyncImage(),
                                getRepairedPicture(EditPaintingActivity.this).getFaceswap(), null, 1, null,
                                anchorX, anchorY,
                                samplingConfig,
                                sameId,
                                cancelled,
                                getRepairedPicture(EditPaintingActivity.this).getDescribe(),
                                midjourney_info_function, true, null
                        );
                        // Cleared right after the call, so a cancel flag set beforehand applies to
                        // one request only.
                        cancelled = false;
                    } else {
                        // A cost of 0 or less skips the balance check entirely in this branch.
                        int points;
                        if (UserSessionManager.isVip()) {
                            points = getRepairedPicture(EditPaintingActivity.this).getCostPoints();//VIP消耗积分
                        } else {
                            points = getRepairedPicture(EditPaintingActivity.this).getNotVipCostPoints();//非VIP消耗积分
                        }

                        if (points > 0) {
                            if (UserSessionManager.getCurrentUser().getDiamonds() < points) {
                                Intent intent = new Intent(EditPaintingActivity.this, PayVipActivity.class);
                                intent.putExtra("PAY_TYPE", 1);
                                intent.putExtra("extra_order_from", "MJ制作");
                                startActivity(intent);
                                return;
                            }
                        }

                        double strength;
                        if (!TextUtils.isEmpty(getRepairedPicture(EditPaintingActivity.this).getStrength()) &&
                                Double.valueOf(getRepairedPicture(EditPaintingActivity.this).getStrength()) > 0.0) {
                            strength = Double.valueOf(getRepairedPicture(EditPaintingActivity.this).getStrength());
                        } else {
                            strength = AppConfig.defaultStrength;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPaintingTip();
                            }
                        });
                        String samplingConfig = null;
                        if (!TextUtils.isEmpty(getRepairedPicture(EditPaintingActivity.this).getSamplingConfig())) {
                            JSONObject jsonObject = new JSONObject(getRepairedPicture(EditPaintingActivity.this).getSamplingConfig());
                            jsonObject.put("seed", "");
                            samplingConfig = jsonObject.toString();
                        }
                        String sameId = null;
                        if (!TextUtils.isEmpty(getRepairedPicture(EditPaintingActivity.this).getUserId()) && !getRepairedPicture(EditPaintingActivity.this).getUserId().equals(String.valueOf(UserSessionManager.getCurrentUser().getId()))) {
                            sameId = getRepairedPicture(EditPaintingActivity.this).getSameId();
                        }

                        JSONObject midjourney_info_function = null;
                        if (!TextUtils.isEmpty(getRepairedPicture(EditPaintingActivity.this).getMidjourney_info_function())) {
                            try {
                                midjourney_info_function = new JSONObject(getRepairedPicture(EditPaintingActivity.this).getMidjourney_info_function());
                            } catch (JSONException ex) {
                                midjourney_info_function = null;
                            }
                        }
                        String describe = (getRepairedPicture(EditPaintingActivity.this).getAiDescribe() != null ? getRepairedPicture(EditPaintingActivity.this).getAiDescribe() : "") + key;

                        strings = MeituApi.getInstance().textToImage(EditPaintingActivity.this,
                                describe, getRepairedPicture(EditPaintingActivity.this).getOriginal_path(),
                                isNot,
                                getRepairedPicture(EditPaintingActivity.this).getShape(),
                                getRepairedPicture(EditPaintingActivity.this).isEnhance(),
                                strength,
                                getRepairedPicture(EditPaintingActivity.this).getExecuteStyle(),
                                enhanceFlag,
                                text,
                                getRepairedPicture(EditPaintingActivity.this).getNegative_prompt(),
                                getRepairedPicture(EditPaintingActivity.this).getModelId(),
                                getRepairedPicture(EditPaintingActivity.this).getLoralId(),
                                getRepairedPicture(EditPaintingActivity.this).isFace_editor(),//face_editor
                                getRepairedPicture(EditPaintingActivity.this).isRestore_faces(),
                                getRepairedPicture(EditPaintingActivity.this).getControlNet(),
                                getRepairedPicture(EditPaintingActivity.this).isSyncImage(),
                                getRepairedPicture(EditPaintingActivity.this).getFaceswap(), null, 1, null,
                                anchorX, anchorY,
                                samplingConfig,
                                sameId,
                                cancelled,
                                getRepairedPicture(EditPaintingActivity.this).getDescribe(),
                                midjourney_info_function, true, null
                        );
                        cancelled = false;
                    }

                    // 更新UI
                    if (strings == null || strings.length == 0) {
                        Message errorMsg = handler14.obtainMessage();
                        errorMsg.arg1 = 1;
                        errorMsg.what = 264;
                        errorMsg.obj = "Text_to_image-返回参数为空~";
                        handler14.sendMessage(errorMsg);
                    } else {
                        paintingsId = strings[0];
                    }
                    Message msg = handler14.obtainMessage();
                    msg.what = 265;
                    msg.arg1 = 1;
                    msg.obj = paintingsId;
                    handler14.sendMessage(msg);
                } catch (com.obvetro.meitubao.utils.networkutil.AppException | JSONException e) {
                    // 处理异常
                    DebugLog.info("制作失败" + e.toString());

                    Message errorMsg = handler14.obtainMessage();
                    errorMsg.what = 264;
                    errorMsg.arg1 = 1;
                    errorMsg.obj = e.getMessage();
                    handler14.sendMessage(errorMsg);
                    e.printStackTrace();
                }
            }
        }
        ).start();
    }

    /**
     * Opens the pay screen with the given pay type and order source, as startGenerate does inline
     * with type 1.
     */
    public final void openPayVip(int type, String order) {
        Intent intent = new Intent(this, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", type);
        intent.putExtra("extra_order_from", order);
        startActivity(intent);
    }

    /**
     * The timeout comes from the type. "Video" uses readTimeoutSec, "Music" uses writeTimeoutSec,
     * and any other value, including null or empty, uses connectTimeoutSec. The task runs on the
     * shared thread pool, not the calling thread.
     */
    public final void submitTask(final String type, final int lanMode, final int entranceMode) {
        int timeoutMs;
        if (!TextUtils.isEmpty(type) && type.equals(
                "Video"
        )) {
            timeoutMs = AppConfig.readTimeoutSec;
        } else if (!TextUtils.isEmpty(type) && type.equals(
                "Music"
        )) {
            timeoutMs = AppConfig.writeTimeoutSec;
        } else {
            timeoutMs = AppConfig.connectTimeoutSec;
        }
        ThreadPoolOperator.getInstance().execute(
                new TaskStarter(
                        this,
                        type,
                        lanMode,
                        entranceMode,
                        timeoutMs));
    }

    /**
     * Static accessors let other classes read and write this activity's fields. Each setter
     * returns the value it stored so it can be used inside an expression.
     */
    public static String getModelVersion(EditPaintingActivity activity) {
        return activity.modelVersion;
    }

    public static String setModelVersion(EditPaintingActivity activity, String value) {
        activity.modelVersion = value;
        return value;
    }

    /**
     * Background work posts its results to the activity through this handler.
     */
    public static ActivityHandler getHandler(EditPaintingActivity activity) {
        return activity.handler14;
    }

    public static void runSubmitTask(EditPaintingActivity activity, String type, int lanMode, int entranceMode) {
        activity.submitTask(type, lanMode, entranceMode);
    }

    public static PaintingsAdDialog getBackgroundTaskDialog(EditPaintingActivity activity) {
        return activity.backgroundTaskDialog;
    }

    public static String getAiFunctionName(EditPaintingActivity activity) {
        return activity.aiFunctionName;
    }

    public static String setAiFunctionName(EditPaintingActivity activity, String value) {
        activity.aiFunctionName = value;
        return value;
    }

    public static ConstraintLayout getBottomLayout(EditPaintingActivity activity) {
        return activity.bottomLayout;
    }

    public static boolean setAdRewardGranted(EditPaintingActivity activity, boolean value) {
        activity.adRewardGranted = value;
        return value;
    }

    public static DoodleView getDoodleView(EditPaintingActivity activity) {
        return activity.doodleView;
    }

    public static void triggerPaintingTip(EditPaintingActivity activity) {
        activity.showPaintingTip();
    }

    public static boolean isGenerating(EditPaintingActivity activity) {
        return activity.generating;
    }

    public static boolean setGenerating(EditPaintingActivity activity, boolean value) {
        activity.generating = value;
        return value;
    }

    public static AdProgressDialog getProgressDialog2(EditPaintingActivity activity) {
        return activity.progressDialog2;
    }

    /**
     * IOException and JSONException from loading are passed to the caller.
     */
    public static void runLoadPaintingData(EditPaintingActivity activity) throws IOException, JSONException {
        activity.loadPaintingData();
    }

    /**
     * startGenerate reads this flag when building each request and clears it afterwards.
     */
    public static boolean isCancelled(EditPaintingActivity activity) {
        return activity.cancelled;
    }

    public static boolean setCancelled(EditPaintingActivity activity, boolean value) {
        activity.cancelled = value;
        return value;
    }

}
