/*
 * Runs the photo colourising tool on top of RepairBaseActivity, which supplies fields such as
 * currentPath, toolInfo and vipDialog. initViews takes the TYPE_COLOUR entry from the app's
 * toolbox config, binds the views and registers a receiver that refreshes the diamond balance when
 * an update broadcast arrives. Pressing make checks channel-specific login and phone-binding
 * rules, then compares the tool's cost with the user's diamonds. Enough diamonds start the repair;
 * otherwise the VIP dialog opens, sometimes offering a rewarded ad. After an ad grants its reward,
 * rewardPending holds the retry until the ad closes.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

import java.io.File;

/**
 * 照片变彩色
 */
public class RepairColourActivity extends RepairBaseActivity {
    /**
     * Shown while an ad loads; it is created in setupViews.
     */
    public LoadingDialog2 loadingDialog;
    public UpdateNumberBroadcast updateReceiver;
    /**
     * Set when an ad grants its reward and cleared when the ad closes; only a close that follows a
     * reward calls retryRepair.
     */
    public boolean rewardPending = false;

    @Override
    public boolean needSquareCrop() {
        return false;
    }

    @Override
    public boolean needWholeCrop() {
        return true;
    }

    public final void startRepair() {
        showProgress(getString(R.string.progress_hint_making));
        // Writes to a new file named after the current time in milliseconds, so each run gets its
        // own copy in repaired_befor.
        String imgPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
        // Decodes a reduced copy of currentPath using the limits 1024 and 921600, then re-encodes
        // it as JPEG at quality 100.
        Bitmap bitmap = BitmapUtils.decodeFileCompressed(currentPath, 1024, 921600);
        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, imgPath);
        // currentPath now points at the reduced copy, so the remote task and any later retry work
        // from that file.
        currentPath = imgPath;
        ThreadPoolOperator.getInstance().execute(new RemoteTaskFallbackRunnable(0, 0, 0, 1, 0, 1));
    }


    @Override
    public void initViews() {
        // Takes the first config entry whose type is TYPE_COLOUR; when the list is null or has no
        // match, toolInfo is not assigned here.
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_COLOUR")) {
                    toolInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }
        // Without a matching entry the screen shows a failure toast and calls finish.
        if (toolInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }
        bindViews();
        setupViews();
    }

    public final void bindViews() {
        findViewById(R.id.cli_pay_integral).setOnClickListener(this);
        costText = findViewById(R.id.tv_detail);
        findViewById(R.id.cli_make2).setOnClickListener(this);
        costHint = findViewById(R.id.tv_points_tip);
        diamondText = findViewById(R.id.tv_myIntegral);

        editLayout = findViewById(R.id.ctl_repair);
        resultLayout = findViewById(R.id.ctl_repair_finish);
        imageView = findViewById(R.id.iv_repair);
        compareView = findViewById(R.id.ivpc_repair);

    }

    public final void setupViews() {
        // onDestroy unregisters this receiver and skips the call when it was never created.
        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(updateReceiver, filter);
        vipDialog.setClickListener(this);
        loadingDialog = new LoadingDialog2(this, getString(R.string.progress_hint_backstage), false, false, false);
        setMode(MODE_EDIT);
        getTitleText().setText(R.string.repaircolor_title);
        findViewById(R.id.ctl_save_pic).setOnClickListener(this);
        findViewById(R.id.ctl_share_pic).setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Ad flow: the VIP dialog closes, a loading hint shows, and AdManager reports back
            // through the four callbacks below.
            case R.id.bt_playVedio:
                vipDialog.dismissDialog();
                loadingDialog.setHintText("广告加载中...");
                loadingDialog.showDialog();
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onAdShown() {
                        dismissProgress();
                        loadingDialog.dismissDialog();
                    }

                    @Override
                    public void onRewarded() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Calls updateDiamonds with -2 and a label on a new thread,
                                    // off the main thread; the balance text is then refreshed on
                                    // the UI thread.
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
                        loadingDialog.dismissDialog();
                        // 设置标志，等待广告关闭时重试
                        rewardPending = true;
                    }

                    @Override
                    public void onAdClose() {
                        // 广告关闭回调，如果之前获得过奖励，则重试
                        if (rewardPending) {
                            // Cleared before the retry, so a second close callback cannot start
                            // another repair.
                            rewardPending = false;
                            retryRepair();
                        }
                    }

                    @Override
                    public void onFailed() {
                        dismissProgress();
                        loadingDialog.dismissDialog();
                    }
                });
                break;
            case R.id.cli_make2:
                // 华为渠道未绑定手机号时需先登录
                String phone = UserSessionManager.getCurrentUser() == null ? null : UserSessionManager.getCurrentUser().getPhoneNumber();
                String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
                boolean pg_unlogin = channel.equals("huawei");
                if (TextUtils.isEmpty(phone) && pg_unlogin) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    return;
                }
                // On the toutiao channel, the binding dialog shows only while KEY_TOUTIAO_SHOWBING
                // is true; clearing the flag first means the next tap skips the dialog.
                if (channel.equals("toutiao") && TextUtils.isEmpty(phone)
                        && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", Boolean.FALSE);
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            // Closing the dialog, not confirming it, starts one-key login.
                            OneKeyLoginUtil.startOneKeyLogin(RepairColourActivity.this);
                        }
                    }, 0).show();
                    return;
                }
                if (UserSessionManager.getCurrentUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                    return;
                }
                // VIP users pay getCostPoints and everyone else pays getNotVipCostPoints.
                int costPoints = UserSessionManager.isVip() ? toolInfo.getCostPoints() : toolInfo.getNotVipCostPoints();
                // An equal balance is enough: for example, a cost of 5 with 5 diamonds starts the
                // repair.
                if (costPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
                    startRepair();
                    return;
                }
                // 判断是否看广告
                if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd() && (costPoints - UserSessionManager.getCurrentUser().getDiamonds()) <= 2) {
                    // 弹窗看广告
                    vipDialog.showDialog(true);
                } else {
                    // The ad offer needs all three conditions. For example, with a cost of 6, a
                    // balance of 4 leaves a shortfall of 2 and qualifies, while a balance of 3
                    // leaves a shortfall of 3 and gets showDialog(false).
                    vipDialog.showDialog(false);
                }
                break;
            case R.id.iv_dialog_close://点击关闭充值增值提示窗口
                vipDialog.dismissDialog();
                break;
            case R.id.cli_pay_integral:
                // Opens the purchase screen, tagged with its origin and PAY_TYPE 1.
                Intent intent = new Intent(this, PayVipActivity.class);
                intent.putExtra("extra_order_from", "照片上色");
                intent.putExtra("PAY_TYPE", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
        }
    }


    /**
     * Runs the same repair again, starting from the reduced copy that the earlier run left in
     * currentPath.
     */
    private void retryRepair() {
        startRepair();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null)
            unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cost display and the balance are both refreshed on every resume.
        updatePointsView();
        onUserUpdated();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_repair_colour;
    }

    @Override
    public void onUserUpdated() {
        // Formats the balance as a plain decimal; without a current user it is left as it is.
        if (UserSessionManager.getCurrentUser() == null) {
            return;
        }
        diamondText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    @Override
    public void onMessageReceived() {

    }

    /**
     * Registered in setupViews; any intent carrying the update action refreshes the balance text.
     */
    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                // 刷新用户数据
                onUserUpdated();
            }
        }
    }


}
