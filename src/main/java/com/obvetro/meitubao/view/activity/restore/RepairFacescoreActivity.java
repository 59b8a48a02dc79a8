/*
 * Runs a face-score feature for one image whose path comes in the launching intent: the user pays
 * points, or watches a rewarded ad, to send it for analysis, then sees gender, age, expression,
 * glasses and a score shown over the picture. A click on the make button passes login and consent
 * checks, then checkIntegral either opens the pay-or-ad dialog or calls startAnalysis.
 * FaceAnalyzeTask runs the request on a pool thread and posts message 1000 or 1001 to the shared
 * handler. On success the handler reports the cost, resizes the result area, fills the labels, and
 * a delayed message saves a snapshot and records it in the database. A broadcast receiver and
 * onResume keep the shown point balance current.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppInfo;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.EnvUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairFacescoreActivity extends BaseActivity implements View.OnClickListener, MessageListener {

    public ConstraintLayout repairContainer;
    public ConstraintLayout resultLayout;
    public PayOrAdDialog payDialog;
    public AdProgressDialog adProgressDialog;
    public TextView myIntegral;
    public TextView costDetail;
    public TextView pointsTip;

    /**
     * Registered in initViews and unregistered in onDestroy; null means registration never
     * happened, which onDestroy checks.
     */
    public UpdateNumberBroadcast broadcast;
    public ToolboxInfo toolboxInfo;
    /**
     * Source image path from the "extra_current_path" extra; read by the analysis request, by the
     * bitmap decode and as the original path of the saved record.
     */
    public String currentPath;
    public Handler handler;
    public Bitmap bitmap;

    public ImageView resultImage;
    public TextView glassesView;
    public TextView ageView;
    public TextView expressionView;
    public TextView genderView;
    public TextView beautyView;

    public ConstraintLayout resultContainer;

    public RLRoundCorner roundResultView;
    public ImageView facescoreBg;
    public TextView makeButton;
    /**
     * Set only once the result snapshot is written to disk, and then used by the save and share
     * buttons.
     */
    public String resultPath;

    public TextView scoreView;
    /**
     * Message id for the delayed snapshot step, handled in the same switch as the 1000 (success)
     * and 1001 (failure) results.
     */
    public final int analyzeMessage = 0x0101;

    // 分割线，下面是脸成分信息
    public String gender = "";  // 0为女性，其余为男性
    public String age = "";
    public String beauty = "";  // 颜值打分
    public String expressions = "";  // 1：微笑，其余为无表情
    public String glasses = "";   // 1：普通眼镜，2：墨镜，其余为无眼镜

    public boolean isPause = false;

    /**
     * Order matters: the activity finishes early on a missing path, the first toolbox entry whose
     * type is "TYPE_FACESCORE" supplies the costs, and the handler is built before initViews and
     * before any analysis can post to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_repair_facescore);
        onPostResumeHook();
        currentPath = getIntent().getStringExtra("extra_current_path");
        if (TextUtils.isEmpty(currentPath)) {
            finish();
            return;
        }

        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_FACESCORE")) {
                    toolboxInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }
        if (toolboxInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }

        initHandler();
        initViews();
    }

    /**
     * Dropping queued messages stops a pending delayed snapshot from running on a destroyed
     * activity's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (broadcast != null)
            unregisterReceiver(broadcast);
    }

    /**
     * Refreshes both the cost tip and the balance each time the screen returns, such as after the
     * VIP purchase screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateIntegralView();
        onUserUpdated();
    }

    /**
     * One handler on the main thread receives every result of FaceAnalyzeTask, so all view updates
     * and the file save run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public final void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Success path; msg.obj holds the JSON string returned by requestFaceScore.
                    case 1000:
                        // The cost depends on VIP state; it is sent only when positive, off the UI
                        // thread, and the balance label is refreshed back on the UI thread; a
                        // failure there is ignored and the result is still shown.
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (toolboxInfo != null) {
                                    int cost;
                                    if (UserSessionManager.isVip()) {
                                        cost = toolboxInfo.getCostPoints();
                                    } else {
                                        cost = toolboxInfo.getNotVipCostPoints();
                                    }
                                    if (cost > 0) {
                                        try {
                                            MeituApi.getInstance().updateDiamonds(cost, toolboxInfo.getName(), null);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    onUserUpdated();
                                                }
                                            });
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                        });
                        repairContainer.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);

                        // 结果区域按图片高度加半个背景高度的比例缩放
                        int baseTop = facescoreBg.getHeight();
                        // Uses the downscaled bitmap decoded in initViews, so these sizes are the
                        // displayed image's pixels, not the file's.
                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();

                        int marginHeight = baseTop / 2;
                        int totalHeight = h + marginHeight;
                        int containerWidth = resultContainer.getWidth();
                        int containerHeight = resultContainer.getHeight();

                        // Example: a 800x1000 bitmap with a 400 px background gives margin 200 and
                        // total 1200, scale 0.667; in a 1000x1200 container (0.833) the else
                        // branch sets width 800*1200/1200 = 800 and height 1200.
                        float originalScale = 1.0f * w / totalHeight;
                        float targetScale = 1.0f * containerWidth / containerHeight;

                        ViewGroup.LayoutParams containerLayoutParams = resultContainer.getLayoutParams();

                        // When the image plus margin is wider than the container's ratio, width is
                        // fixed and height follows; e.g. 1000x600 with margin 200 in a 1000-wide
                        // box gives height 800*1000/1000 = 800.
                        if (originalScale > targetScale) {
                            int rh = h + baseTop / 2;
                            containerLayoutParams.height = rh * containerWidth / w;
                            containerLayoutParams.width = containerWidth;
                        } else {
                            containerLayoutParams.width = w * containerHeight / (h + marginHeight);
                            containerLayoutParams.height = containerHeight;
                        }
                        resultContainer.setLayoutParams(containerLayoutParams);

                        ViewGroup.LayoutParams layoutParams = roundResultView.getLayoutParams();
                        // The rounded image frame takes the container height minus half the
                        // background height, so 1200 - 200 = 1000 in the first example.
                        layoutParams.height = containerLayoutParams.height - marginHeight;
                        roundResultView.setLayoutParams(layoutParams);

                        resultImage.setImageBitmap(bitmap);
                        String result = (String) msg.obj;
                        // On a parse error the fields keep their earlier values, which start as
                        // empty strings, so the checks below still run.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            gender = jsonObject.optString("gender");
                            age = jsonObject.optString("age");
                            beauty = jsonObject.optString("beauty");
                            expressions = jsonObject.optString("expressions");
                            glasses = jsonObject.optString("glasses");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Any value other than "0", including empty, is shown as male; the same
                        // fallback rule applies to expression and glasses.
                        if (gender.equals("0")) {
                            genderView.setText(R.string.repairfacescore_sex_female);
                        } else {
                            genderView.setText(R.string.repairfacescore_male);
                        }
                        ageView.setText(getString(R.string.repairfacescore_age, String.valueOf(age)));
                        if (expressions.equals("1")) {
                            expressionView.setText(R.string.repairfacescore_expression_smile);
                        } else {
                            expressionView.setText(R.string.repairfacescore_expression_null);
                        }

                        if (glasses.equals("2")) {
                            glassesView.setText(R.string.repairfacescore_sunglasses);
                        } else if (glasses.equals("1")) {
                            glassesView.setText(R.string.repairfacescore_glasses);
                        } else {
                            glassesView.setText(R.string.repairfacescore_no_glasses);
                        }
                        // An empty score is treated as no face found: a toast is shown and the
                        // screen closes without saving.
                        if (TextUtils.isEmpty(beauty)) {
                            ToastUtils.showToastInApp(getString(R.string.connect_no_face_detect));
                            onBackPressed();
                        } else {
                            DebugLog.info("评分" + beauty + Html.fromHtml("&nbsp;"));
                            // Html.fromHtml("&nbsp;") is converted to text here, so one
                            // non-breaking space is appended after the score.
                            beautyView.setText(beauty + Html.fromHtml("&nbsp;"));
                            // The 200 ms delay gives the layout change requested above a chance to
                            // be applied before the container is captured.
                            sendEmptyMessageDelayed(analyzeMessage, 200);
                        }
                        break;
                    case 1001:
                        ToastUtils.showToastInApp(getString(R.string.toast_gen_error_try_again, msg.obj));
                        finish();
                        break;

                    case analyzeMessage:
                        // Captures the whole result container, labels included, from its drawing
                        // cache; a null cache skips saving and leaves resultPath unset.
                        resultContainer.setDrawingCacheEnabled(true);
                        Bitmap snapshot = resultContainer.getDrawingCache();
                        if (snapshot != null) {
                            // File name is the current time in milliseconds with a jpg suffix, in
                            // the "repaired" storage folder.
                            File file = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + "." + "jpg");
                            resultPath = file.getAbsolutePath();
                            StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, snapshot, file.getPath());
                            RepairedPIC p = new RepairedPIC();
                            p.setCreateTime(System.currentTimeMillis());
                            p.setUpdateTime(System.currentTimeMillis());
                            p.setPath(resultPath);
                            p.setBitmap_width(snapshot.getWidth());
                            p.setBitmap_height(snapshot.getHeight());
                            p.setOriginal_path(currentPath);
                            p.setTitle("颜值评分");
                            // The record keeps both the saved snapshot path and the source image
                            // path with the snapshot's pixel size.
                            RepairedPicDao.getInstance().insertPic(p);
                        }
                        break;
                }

            }
        };
    }

    public final void checkIntegral() {
        int cost_integral = 0;
        if (UserSessionManager.isVip()) {
            cost_integral = toolboxInfo.getCostPoints();
        } else {
            cost_integral = toolboxInfo.getNotVipCostPoints();
        }
        // Short of points: the ad option is offered only when a refresh is pending, the ad policy
        // allows it and the shortfall is at most 2; e.g. cost 5 and balance 3 offers the ad,
        // balance 2 does not. With enough points analysis starts at once.
        if (cost_integral > UserSessionManager.getCurrentUser().getDiamonds()) {
            //用户积分不足，满足条件时显示观看广告按钮
            if (!SessionState.isPendingRefresh || !AdDisplayPolicy.shouldShowAd() || (cost_integral - UserSessionManager.getCurrentUser().getDiamonds()) > 2) {
                payDialog.showDialog(false);
                return;
            }
            payDialog.showDialog(true);
        } else {
            startAnalysis();
        }
    }

    /**
     * Set when an ad grants its reward and cleared when the ad closes, so analysis starts after
     * the ad window closes and only if it was rewarded.
     */
    public boolean analyzeAfterAd = false;

    /**
     * Opens the VIP purchase screen tagged with this feature as the order source; onResume
     * refreshes the balance on return.
     */
    public final void startPayVip(int vipType)
    {
        Intent intent = new Intent(RepairFacescoreActivity.this, PayVipActivity.class);
        intent.putExtra("extra_order_from", "颜值评分");
        intent.putExtra("PAY_TYPE", vipType);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ctl_save_pic:
                saveImage(resultPath);
                break;
            case R.id.ctl_share_pic:
                startActivity(Intent.createChooser(EnvUtils.createShareImageIntent(new File(resultPath)), getString(R.string.other_select_a_method_for_share)));
                overridePendingTransition(0, 0);
                break;
            case R.id.ctl_top_left:
                onBackPressed();
                break;
            case R.id.ctl_top_right:
                // Sets RESULT_OK before leaving so the caller can tell the done button from the
                // back button.
                setResult(RESULT_OK, null);
                onBackPressed();
                break;
            case R.id.cli_make2:

                // Gate order: a signed-in user is required, then channel-specific phone binding,
                // then an optional consent prompt, and only then the point check.
                if (UserSessionManager.getCurrentUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                    break;
                }
                String userPhone = UserSessionManager.getCurrentUser().getPhoneNumber();
                // The channel comes from app metadata and picks which of the phone-binding or
                // consent steps below apply.
                String channel = AppInfo.getMetaDataString("UMENG_CHANNEL");
                boolean isHuawei = channel.equals("huawei");
                if (TextUtils.isEmpty(userPhone) && isHuawei){
                    OneKeyLoginUtil.startOneKeyLogin(RepairFacescoreActivity.this);
                    return;
                }

                if (channel.equals("toutiao")
                        && TextUtils.isEmpty(userPhone)
                       && PrefsHelper.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")){
                    // The flag is cleared before the dialog is shown, so this binding prompt
                    // appears at most once; dismissing it starts the one-key login.
                    PrefsHelper.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", Boolean.FALSE);
                    BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(RepairFacescoreActivity.this);
                        }
                    },0);
                   bindPhoneDialog.show();
                    return;
                }

                boolean isOppo = channel.equals("oppo");
                // The consent prompt clears its stored flag in the dismiss callback and proceeds
                // to the point check, so it is not shown again.
                if (PrefsHelper.getInstance().getBoolean("AI_FACE_CARTOON") && isOppo){
                    new CommonDialog(this, "", "该功能需要用到您的面部进行AI合成，您是否同意？(请确保照片已获得本人授权同意)", "同意", "拒绝", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            PrefsHelper.getInstance().putBoolean("AI_FACE_CARTOON", Boolean.FALSE);
                            checkIntegral();
                        }

                        @Override
                        public void onConfirm() {

                        }
                    }).show();
                    return;
                }

                checkIntegral();
                break;
            case R.id.iv_dialog_close:
                payDialog.dismissDialog();
                break;
            case R.id.cli_pay_integral:
                // Both purchase buttons close the pay dialog if open and open the VIP screen with
                // type 1.
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismissDialog();
                }
                startPayVip(1);
                break;
            case R.id.bt_goPay:
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismissDialog();
                }
                startPayVip(1);
                break;
            case R.id.bt_playVedio:

                // The progress dialog covers ad loading and is hidden when the ad shows, fails or
                // grants its reward.
                payDialog.dismissDialog();
                adProgressDialog.setHintText("广告加载中...");
                adProgressDialog.show();
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onRewarded() {
                        // On reward, updateDiamonds is called with -2 and the "看广告" label on a new
                        // thread; the balance label refresh is posted back to the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MeituApi.getInstance().updateDiamonds(-2, "看广告", null);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUserUpdated();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        adProgressDialog.hide();
                        analyzeAfterAd = true;
                    }

                    @Override
                    public void onFailed() {
                        adProgressDialog.hide();

                    }

                    @Override
                    public void onAdClose() {
                        if (analyzeAfterAd) {
                            analyzeAfterAd = false;
                           startAnalysis();
                        }
                    }

                    @Override
                    public void onAdShown() {
                        adProgressDialog.hide();
                    }
                });
                break;
        }
    }


    /**
     * Created on the calling thread, so the progress dialog is shown there; run then executes on a
     * pool thread.
     */
    public class FaceAnalyzeTask implements Runnable {

        public FaceAnalyzeTask() {
            showProgressDialogWithMessage(getString(R.string.spinningcircle_analyzing));
            showProgressDialogWithMessage("颜值分析中...");
        }

        @Override
        public void run() {

            // The message comes from the shared handler, so its result is delivered on the UI
            // thread.
            Message message = handler.obtainMessage();
            try {
                String result = MeituApi.getInstance().requestFaceScore(currentPath);
                message.what = 1000;
                message.obj = result;
            } catch (AppException e) {
                e.printStackTrace();
                message.obj = e.getMessage();
                message.what = 1001;
            } finally {
                // The finally block sends exactly one result for each run and closes the progress
                // dialog whether the request succeeded or failed.
                handler.sendMessage(message);
                dismissProgressDialog();
            }
        }
    }

    /**
     * Each call queues a new request; nothing here prevents a second run while one is in flight.
     */
    public final void startAnalysis() {
        ThreadPoolOperator.getInstance().execute(new FaceAnalyzeTask());
    }

    @Override
    public void onMessageReceived() {

    }

    /**
     * Inner receiver for the app's update-number action; it only refreshes the balance label.
     */
    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                // We received the notification!
                onUserUpdated();
            }
        }
    }

    public final void initViews() {
        findViewById(R.id.cli_pay_integral).setOnClickListener(this);

        costDetail = findViewById(R.id.tv_detail);

        // The receiver is registered before the views are bound; onDestroy removes it.
        broadcast = new UpdateNumberBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(broadcast, intentFilter);

        findViewById(R.id.cli_make2).setOnClickListener(this);
        this.pointsTip = findViewById(R.id.tv_points_tip);
        this.myIntegral = findViewById(R.id.tv_myIntegral);

        // Both dialogs are built once here and reused; the pay dialog routes its button clicks
        // back to onClick.
        adProgressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        payDialog = new PayOrAdDialog(this);
        payDialog.setClickListener(this);

        this.repairContainer = findViewById(R.id.ctl_repair);
        this.resultLayout = findViewById(R.id.ctl_result_layout);
        this.resultContainer = findViewById(R.id.ctl_result);
        ImageView repairView = findViewById(R.id.iv_repair);
        // The preview shows this decoded bitmap, and the handler later reuses it for the result
        // image and layout sizes.
        bitmap = ImageUtils.decodeFileCompressed(currentPath, 1024, 1024 * 900);
        repairView.setImageBitmap(bitmap);
        beautyView = findViewById(R.id.tv_beauty);
        this.scoreView = findViewById(R.id.tv_fen);
        this.facescoreBg = findViewById(R.id.iv_facescore_bg);
        this.roundResultView = findViewById(R.id.rlr_result);
        this.resultImage = findViewById(R.id.iv_result);
        this.genderView = findViewById(R.id.tv_gender);
        this.ageView = findViewById(R.id.tv_age);
        this.expressionView = findViewById(R.id.tv_expressions);
        this.glassesView = findViewById(R.id.tv_glasses);

        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.repairfacescore_title);
        View saveLayout = findViewById(R.id.ctl_save_pic);
        saveLayout.setOnClickListener(this);
        View shareLayout = findViewById(R.id.ctl_share_pic);
        shareLayout.setOnClickListener(this);
        View backLayout = findViewById(R.id.ctl_top_left);
        backLayout.setOnClickListener(this);
        View doneLayout = findViewById(R.id.ctl_top_right);
        doneLayout.setOnClickListener(this);
        this.makeButton = findViewById(R.id.but_make);
        makeButton.setOnClickListener(this);
    }

    /**
     * Returns early with no signed-in user; otherwise the tip shows when the cost exceeds the
     * balance, e.g. cost 5 with 3 points shows it.
     */
    public final void updateIntegralView() {
        if (UserSessionManager.getCurrentUser() == null) {
            return;
        }
        int cost;
        if (UserSessionManager.isVip()) {
            cost = toolboxInfo.getCostPoints();
        } else {
            cost = toolboxInfo.getNotVipCostPoints();
        }
        if (cost <= UserSessionManager.getCurrentUser().getDiamonds()) {
            pointsTip.setVisibility(View.GONE);
        } else {
            pointsTip.setVisibility(View.VISIBLE);
        }
        if (costDetail != null) {
            // A cost of zero hides the cost line instead of showing a zero amount.
            if (cost > 0) {
                costDetail.setVisibility(View.VISIBLE);
                costDetail.setText(String.format("消耗%d积分", cost));
            } else {
                costDetail.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the signed-in user's balance; called from onResume, the broadcast receiver and after
     * each balance update.
     */
    @Override
    public void onUserUpdated() {
        if (UserSessionManager.getCurrentUser() == null) {
            return;
        }
        myIntegral.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    /**
     * Requests storage read and write permission; the first callback copies the image to the
     * gallery under a timestamp name and shows a toast, the second does nothing.
     */
    public void saveImage(final String imagePath) {
        final String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE };

        PermissionHelper.requestPermissions(this, 0, null, new Runnable() {
            @Override
            public void run() {
                StorageUtils.saveImageToGallery(imagePath, System.currentTimeMillis() + ".jpg");
                ToastUtils.showToastInApp(getString(R.string.customtoast_save_suc));
            }
        }, new Runnable() {
            @Override
            public void run() {

            }
        }, permissions);
    }

}
