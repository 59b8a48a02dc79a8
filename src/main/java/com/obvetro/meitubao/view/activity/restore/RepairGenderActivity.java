/*
 * Runs a gender-swap photo screen. The user picks male or female, and the make button runs
 * channel-specific phone-binding or consent steps, then a points check, then the repair. When
 * points fall short, a dialog offers payment or, if the ad policy allows and the gap is at most 2,
 * a rewarded ad. That ad's reward deducts 2 diamonds and its close starts the repair. startRepair
 * re-encodes the current image to a new file, counts faces through the base class, and queues a
 * background task with selectedGender. A registered broadcast receiver and onResume both refresh
 * the displayed points.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppInfo;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PolicyDialogHelper;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;
import com.obvetro.meitubao.view.ui.view.IVPicConstract;
import com.obvetro.meitubao.view.ui.view.RepairSelectView;

import java.io.File;

/**
 * Extends the shared repair screen and supplies its layout, crop flags and tool entry; fields such
 * as toolInfo, currentPath, vipDialog and the text views come from the base class and are filled
 * in here by initViews and bindViews.
 */
public class RepairGenderActivity extends RepairBaseActivity {

    public RepairSelectView leftGenderView;
    public RepairSelectView rightGenderView;
    public AdProgressDialog adProgressDialog;
    /**
     * Registered in setupViews and unregistered in onDestroy; the null check there covers a screen
     * that never reached setupViews.
     */
    public UpdateNumberBroadcast updateReceiver;

    /**
     * 当前选择的性别：1=男，0=女
     */
    public int selectedGender = 1;

    /**
     * 广告是否已成功展示并奖励（用于区分广告结束是因为"看完了"还是"点X跳过"）
     */
    public boolean adRewarded = false;

    @Override
    public int getLayoutId() {
        return R.layout.act_repair_gender;
    }

    @Override
    public boolean needSquareCrop() {
        return false;
    }

    @Override
    public boolean needWholeCrop() {
        return true;
    }

    @Override
    public void initViews() {
        // Takes the first toolbox entry whose type is TYPE_GENDER; its cost fields are read later
        // by checkPointsAndRepair, so a null list or no match leads to the toast and finish below.
        if (AppConfig.toolboxList != null){

            for (int i = 0;i < AppConfig.toolboxList.size();i++){
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_GENDER")){
                    toolInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }

        if (toolInfo == null){
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }

        bindViews();
        setupViews();
    }

    public final void bindViews() {
        // The pay button shares the onClick case with the dialog's pay button, both opening the
        // payment screen.
        findViewById(R.id.cli_pay_integral).setOnClickListener(RepairGenderActivity.this);
        costText = (TextView) findViewById(R.id.tv_detail);
        costHint = (TextView) findViewById(R.id.tv_points_tip);
        diamondText = (TextView) findViewById(R.id.tv_myIntegral);
        editLayout = (ConstraintLayout) findViewById(R.id.ctl_repair);
        resultLayout = (ConstraintLayout) findViewById(R.id.ctl_repair_finish);
        imageView = (ImageView) findViewById(R.id.iv_repair);
        compareView = (IVPicConstract) findViewById(R.id.ivpc_repair);
    }

    public final void setupViews() {
        AppInfo.getMetaDataString("UMENG_CHANNEL");

        findViewById(R.id.cli_make2).setOnClickListener(RepairGenderActivity.this);

        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        // The action string must match the one tested in UpdateNumberBroadcast.onReceive, or the
        // points refresh never fires.
        registerReceiver(updateReceiver, intentFilter);

        PolicyDialogHelper.showRestrictionNotice(this, "gender");
        // Routes the points dialog's buttons to this activity's onClick, which is where bt_goPay,
        // bt_playVedio and iv_dialog_close are handled.
        vipDialog.setClickListener(this);

        // A single progress dialog is reused for ad loading; its hint text is set each time before
        // it is shown.
        adProgressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        setMode(MODE_EDIT);
        getTitleText().setText(R.string.repairgender_title);

        findViewById(R.id.ctl_save_pic).setOnClickListener(RepairGenderActivity.this);
        findViewById(R.id.ctl_share_pic).setOnClickListener(RepairGenderActivity.this);

        leftGenderView = (RepairSelectView) findViewById(R.id.rsv_repair_box_left);
        rightGenderView = (RepairSelectView) findViewById(R.id.rsv_repair_box_right);

        leftGenderView.setPic(R.mipmap.icon_gender_left);
        leftGenderView.setText(getString(R.string.repairgender_male));
        rightGenderView.setPic(R.mipmap.icon_gender_right);
        rightGenderView.setText(getString(R.string.repairgender_female));

        // 默认选择男
        leftGenderView.setSelected(true);
        rightGenderView.setSelected(false);
        // Keeps the field in step with the views, since the task reads selectedGender rather than
        // the views.
        selectedGender = 1;

        leftGenderView.setOnClickListener(RepairGenderActivity.this);
        rightGenderView.setOnClickListener(RepairGenderActivity.this);
    }

    /**
     * 检查积分是否足够，足够则直接处理，不足则弹窗
     */
    public final void checkPointsAndRepair() {
        // The cost depends on VIP status. With cost 10 and 8 diamonds the gap is 2, so the ad
        // option can be offered; with 7 diamonds the gap is 3 and only the plain dialog appears.
        int costPoints = UserSessionManager.isVip()
                ? toolInfo.getCostPoints()
                : toolInfo.getNotVipCostPoints();
        // Both callers reach this only after cli_make2 has checked that a current user exists.
        int currentPoints = UserSessionManager.getCurrentUser().getDiamonds();

        if (costPoints <= currentPoints) {
            // Equal counts as enough: a cost of 5 with exactly 5 diamonds starts the repair at
            // once.
            startRepair();
        } else if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()
                && (costPoints - UserSessionManager.getCurrentUser().getDiamonds()) <= 2) {
            // 策略允许展示广告且差额不超过 2
            vipDialog.showDialog(true);
        } else {
            // The dialog argument is true only in the ad branch above.
            vipDialog.showDialog(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.rsv_repair_box_left:
                // Tapping the box that is already selected changes nothing, so selectedGender only
                // flips on a real switch.
                if (!leftGenderView.isSelected()) {
                    selectedGender = 1;
                    leftGenderView.setSelected(true);
                    rightGenderView.setSelected(false);
                }
                break;

            case R.id.rsv_repair_box_right:
                if (!rightGenderView.isSelected()) {
                    selectedGender = 0;
                    rightGenderView.setSelected(true);
                    leftGenderView.setSelected(false);
                }
                break;

            case R.id.cli_pay_integral:
            case R.id.bt_goPay:
                // 跳转到充值页
                if (vipDialog != null && vipDialog.isShowing()) {
                    vipDialog.dismissDialog();
                }
                Intent intent = new Intent(RepairGenderActivity.this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 1);
                intent.putExtra("extra_order_from", "照片变性别");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;

            case R.id.bt_playVedio:
                vipDialog.dismissDialog();
                // The progress dialog covers the ad load. It is hidden once the ad is shown or
                // when the ad fails.
                adProgressDialog.setHintText("广告加载中...");
                adProgressDialog.show();
                // Callbacks run in this order: onAdShown hides the loading dialog, onRewarded
                // deducts and sets the flag, and onAdClose starts the repair only after a reward.
                // onFailed only hides dialogs and starts nothing.
                AdManager.getInstance(RepairGenderActivity.this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onAdShown() {
                        dismissProgress();
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onRewarded() {
                        // 看完广告后扣 2 颗钻石
                        adProgressDialog.hide();
                        // The diamond update runs off the UI thread, and the points refresh is
                        // posted back to it once the call returns.
                        new Thread(() -> {
                            try {
                                MeituApi.getInstance().updateDiamonds(-2, "看广告", null);
                                // 积分变动
                                runOnUiThread(() -> onUserUpdated());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).start();
                        // Set without waiting for the deduction thread, so the repair on close
                        // does not depend on that call succeeding.
                        adRewarded = true;
                    }

                    @Override
                    public void onAdClose() {
                        // 广告关闭：如果是奖励关闭则执行修复
                        if (adRewarded) {
                            startRepair();
                            // Reset after starting the repair so a later close without a reward
                            // does not repeat it.
                            adRewarded = false;
                        }
                    }

                    @Override
                    public void onFailed() {
                        dismissProgress();
                        adProgressDialog.hide();
                    }
                });
                break;

            case R.id.cli_make2:
                // 华为渠道未绑定手机号时先跳一键登录
                if (UserSessionManager.getCurrentUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                    break;
                }
                String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
                String channel = AppInfo.getMetaDataString("UMENG_CHANNEL");
                boolean isHuaweiUser = channel.equals("huawei");
                boolean isPhoneNumberEmpty = TextUtils.isEmpty(phoneNumber);

                // 华为号码一键登录
                if (isPhoneNumberEmpty && isHuaweiUser) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    return;
                }

                // The toutiao binding prompt shows once: the flag is cleared before the dialog
                // appears, and dismissing it launches one-key login.
                if (channel.equals("toutiao")
                        && isPhoneNumberEmpty
                        && PrefsHelper.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING"))
                {
                    PrefsHelper.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
                    BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(RepairGenderActivity.this, "手机号绑定",
                            "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(RepairGenderActivity.this);
                        }

                        @Override
                        public void onConfirm() {

                        }
                    },0);
                    bindPhoneDialog.show();
                    return;
                }

                // While AI_FACE_CARTOON is true on the oppo channel, a consent dialog stands in
                // for the points check. Its onDismiss clears the flag and continues to the points
                // check, so later taps skip the prompt; onConfirm does nothing.
                if (PrefsHelper.getInstance().getBoolean("AI_FACE_CARTOON") && channel.equals("oppo")) {
                    CommonDialog commonDialog = new CommonDialog(this, "", "该功能需要用到您的面部进行AI合成，您是否同意？(请确保照片已获得本人授权同意)", "同意", "拒绝", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            PrefsHelper.getInstance().putBoolean("AI_FACE_CARTOON", false);
                            checkPointsAndRepair();
                        }

                        @Override
                        public void onConfirm() {

                        }
                    });
                    commonDialog.show();
                    return;
                }

                // Every other channel, or a user who already has a phone or has cleared the
                // prompts, goes straight to the points check.
                checkPointsAndRepair();
                break;

            case R.id.iv_dialog_close:
                // 关闭弹窗
                vipDialog.dismissDialog();
                break;
        }
    }

    /**
     * 执行变性操作
     */
    public final void startRepair() {
        // Progress stays visible until the background task or the no-face branch below dismisses
        // it.
        showProgress(getString(R.string.progress_hint_making));
        final String cameraPath = new File(StorageUtils.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
        // Decodes the current image with the limits passed here and writes it as JPEG at quality
        // 100 to a timestamped file, so each run works on its own copy.
        final Bitmap bitmap = ImageUtils.decodeFileCompressed(currentPath, 1024, 921600);
        StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, cameraPath);
        // Reassigned before startLoading, so anything reading currentPath from here on sees the
        // re-encoded copy.
        currentPath = cameraPath;
        startLoading(new FaceCountListener() {

            @Override
            public void onFaceCount(int faceCount) {
                if (faceCount > 0) {
                    // selectedGender is passed by value when the task is queued, so a later tap on
                    // the other box does not affect a task already running.
                    ThreadPoolOperator.getInstance().execute(new ModeTaskRunnable(selectedGender));
                } else {
                    // With no face found the progress is hidden and a hint shown; no points are
                    // spent on this path.
                    dismissProgress();
                    new HintDialog(RepairGenderActivity.this,
                            "",
                            RepairGenderActivity.this.getString(R.string.warning_no_face_detected),
                            getString(R.string.warning_i_know)).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here also picks up a balance change after returning from the payment screen.
        updatePointsView();
        onUserUpdated();
    }

    public class UpdateNumberBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the same action string registered in setupViews before refreshing
            // the user data.
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }
}
