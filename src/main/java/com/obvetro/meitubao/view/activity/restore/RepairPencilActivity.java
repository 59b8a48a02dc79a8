/*
 * Runs a pencil-drawing or AI-sketch tool on the current picture, choosing the mode by whether
 * `type` is 65552. That value decides which toolbox entry (TYPE_PENCIL or TYPE_SKETCH) supplies
 * the cost, whether the plain/colour pencil selector is shown, and which processing path
 * `startRepair` takes. The make button passes login and channel gating, then compares the user's
 * diamonds with the cost, and either starts work or opens `vipDialog`; that dialog can offer a
 * rewarded ad that also ends in `startRepair`. Pencil work goes straight to `StringTaskRunnable`.
 * Sketch work first detects faces on a pool thread, then `ResultHandler` either runs `RepairTask`,
 * which posts its result to `repairHandler`, or shows a no-face hint.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;
import com.obvetro.meitubao.view.ui.view.IVPicConstract;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 铅笔画， 线稿
 */
public class RepairPencilActivity extends RepairBaseActivity {

    /**
     * The selected state of the two boxes always mirrors `selectedMode`, because `selectMode` sets
     * both together.
     */
    public ImageView pencilBox;
    public ImageView colorPencilBox;
    public TextView pencilLabel;
    public TextView colorPencilLabel;
    public ConstraintLayout pencilCheckboxLayout;
    /**
     * Registered in `setupListeners` and unregistered in `onDestroy`, which skips the call if
     * registration never happened.
     */
    public UpdateNumberBroadcast numberReceiver;
    /**
     * Built in `initViews4` on the UI thread, so background tasks can post face-detection results
     * back to the main looper through it.
     */
    public ResultHandler resultHandler;

    // 模式：0普通, 1彩色
    public int selectedMode=0;
    // 颜色
    public int selectedColor = 0xFFEBB90B;
    // 广告进度弹窗
    public AdProgressDialog loadingDialog;
    // 标识广告奖励是否已发放，广告关闭后据此开始制作
    public boolean adRewarded = false;

//分割线-----------------------------------------------------------------------------

    @Override
    public int getLayoutId(){
        return R.layout.act_repair_pencil;
    }

    @Override
    public boolean needSquareCrop(){
        return true;
    }

    @Override
    public boolean needWholeCrop(){
        return true;
    }

    @Override
    public void initViews() {
        // Takes the first toolbox entry whose type matches the current mode; a null list leaves
        // `toolInfo` as it was.
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (type == 65552) {
                    if (AppConfig.toolboxList.get(i).getType().equals("TYPE_PENCIL")) {
                        toolInfo = AppConfig.toolboxList.get(i);
                        break;
                    }
                } else {
                    if (AppConfig.toolboxList.get(i).getType().equals("TYPE_SKETCH")) {
                        toolInfo = AppConfig.toolboxList.get(i);
                        break;
                    }
                }
            }
        }

        // Cost lookups in the make-button branch dereference `toolInfo`, so without a matching
        // entry the screen shows a toast and finishes.
        if (toolInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }

        // `initViews4` has to run first, since `setupListeners` ends with `selectMode(0)`, which
        // uses the box and label views assigned there.
        initViews4();
        setupListeners();
    }

    public final void initViews4() {
        costText = (TextView) findViewById(R.id.tv_detail);
        findViewById(R.id.cli_pay_integral).setOnClickListener(this);
        costHint = (TextView) findViewById(R.id.tv_points_tip);
        diamondText = (TextView) findViewById(R.id.tv_myIntegral);

        resultHandler = new ResultHandler(this);

        // 从 RepairBaseActivity 获取引用
        this.editLayout = (ConstraintLayout) findViewById(R.id.ctl_repair);
        this.resultLayout = (ConstraintLayout) findViewById(R.id.ctl_repair_finish);
        pencilCheckboxLayout = (ConstraintLayout) findViewById(R.id.ctl_pencil_checkbox);
        this.imageView = (ImageView) findViewById(R.id.iv_repair);
        this.compareView = (IVPicConstract) findViewById(R.id.ivpc_repair);

        getTitleText().setText(R.string.repairpencil_title);

        // Only the pencil mode uses `selectedMode`, so the plain/colour selector is hidden for
        // sketch mode.
        if (type == 65552) {
            // 显示铅笔类型选择
            pencilCheckboxLayout.setVisibility(View.VISIBLE);
            getTitleText().setText("铅笔画");

        } else {
            // 隐藏铅笔类型选择
            pencilCheckboxLayout.setVisibility(View.GONE);
            getTitleText().setText("AI素描");
        }

        pencilBox = (ImageView) findViewById(R.id.iv_box_pencil);
        colorPencilBox = (ImageView) findViewById(R.id.iv_box_colorPencil);
        pencilLabel = (TextView) findViewById(R.id.tv_box_pencil);
        colorPencilLabel = (TextView) findViewById(R.id.tv_box_colorPencil);
    }

    public final void setupListeners() {
        // The action registered here is the same string `UpdateNumberBroadcast.onReceive` checks
        // before it refreshes user data.
        numberReceiver = new UpdateNumberBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(numberReceiver, filter);

        // Created once and reused by the ad flow through `setHintText`, `show` and `hide`.
        loadingDialog = new AdProgressDialog(this ,getString(R.string.progress_hint_backstage), false ,false , false);

        // Clicks inside the VIP dialog come back to this activity's `onClick`, which is how the
        // `bt_playVedio` and `iv_dialog_close` cases are reached.
        vipDialog.setClickListener(this);
        setMode(MODE_EDIT);

        findViewById(R.id.cli_make2).setOnClickListener(this);
        findViewById(R.id.ctl_save_pic).setOnClickListener(this);
        findViewById(R.id.ctl_share_pic).setOnClickListener(this);
        pencilBox.setOnClickListener(this);
        colorPencilBox.setOnClickListener(this);

        // Starts in plain pencil mode, with its label tinted `selectedColor`.
        selectMode(0);
    }


    // 选择上方的按钮
    // 0 表示普通线段画法，1 表示彩色线段画法
    public void selectMode(int param) {
        // Example: `selectMode(1)` selects the colour box, tints its label `selectedColor` and
        // resets the plain label to `tv_color`. Any other value changes no views but is still
        // stored in `selectedMode`.
        switch (param) {
            case 0:
                pencilBox.setSelected(true);
                colorPencilBox.setSelected(false);
                pencilLabel.setTextColor(selectedColor);
                colorPencilLabel.setTextColor(getResources().getColor(R.color.tv_color));
                break;
            case 1:
                pencilBox.setSelected(false);
                colorPencilBox.setSelected(true);
                pencilLabel.setTextColor(getResources().getColor(R.color.tv_color));
                colorPencilLabel.setTextColor(selectedColor);
                break;
        }

        selectedMode = param;
    }

    @Override
    public void onEditShown(){

    }

    @Override
    public void onClick(View v){
        // The base class gets the click first; this switch only handles ids specific to this tool.
        super.onClick(v);
        switch (v.getId()){
            case R.id.cli_pay_integral:
                // 充值钻石
                Intent payIntent = new Intent(this, PayVipActivity.class);
                payIntent.putExtra("extra_order_from", "素描");
                payIntent.putExtra("PAY_TYPE", 1);
                startActivity(payIntent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            case R.id.bt_playVedio:
                // 看视频得钻石
                vipDialog.dismissDialog();
                loadingDialog.setHintText("广告加载中...");
                loadingDialog.show();
                
                // The ad callbacks split the work: `onRewarded` sets `adRewarded`, and `onAdClose`
                // starts the repair only when that flag is set. Closing an ad without a reward
                // starts nothing.
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onFailed() {
                        dismissProgress();
                        loadingDialog.hide();
                    }

                    @Override
                    public void onAdShown() {
                        // 广告已加载完成，关闭 "广告加载中..." 弹窗
                        dismissProgress();
                        loadingDialog.hide();
                    }

                    @Override
                    public void onRewarded() {
                        // The `updateDiamonds` call runs on its own thread, and `onUserUpdated` is
                        // posted back to the UI thread only after it succeeds; any exception is
                        // printed and leaves the shown balance as it was.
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
                        // 关闭 "广告加载中..." 弹窗
                        loadingDialog.hide();
                        // 标记广告已奖励，等待广告关闭后启动修图
                        adRewarded = true;
                    }

                    @Override
                    public void onAdClose() {
                        // 广告关闭后，如果已奖励则启动修图
                        if (adRewarded) {
                            // The flag is cleared before `startRepair`, so a later close callback
                            // cannot start a second repair from the same reward.
                            adRewarded = false;
                            startRepair();
                        }
                    }
                });
                break;
            case R.id.iv_dialog_close:
                vipDialog.dismissDialog();
                break;
            case R.id.cli_make2:
                // step 0 获取用户状态
                String phoneNumber = UserSessionManager.getCurrentUser() != null
                        ? UserSessionManager.getCurrentUser().getPhoneNumber() : null;
                String channel = AppInfo.getMetaDataString("UMENG_CHANNEL");
                boolean isHuawei = channel.equals("huawei");

                // step 1 交互判断
                if (TextUtils.isEmpty(phoneNumber) && isHuawei) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    return;
                }

                // On the toutiao channel the bind-phone dialog appears at most once, because the
                // preference is cleared before it is shown. Later taps skip straight to the
                // diamond check, and dismissing the dialog opens one-key login.
                if(channel.equals("toutiao") && TextUtils.isEmpty(phoneNumber)
                        && PrefsHelper.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
                    PrefsHelper.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", Boolean.FALSE);
                    // 显示绑定手机号弹窗
                    BindPhoneDialog dialog = new BindPhoneDialog(
                            this,
                            "手机号绑定",
                            "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。",
                            new ActionCallback() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onDismiss() {
                                    OneKeyLoginUtil.startOneKeyLogin(RepairPencilActivity.this);
                                }
                            },
                            0
                    );
                    dialog.show();
                    return;
                }

                // step 2 逻辑判断
                if (UserSessionManager.getCurrentUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                } else {
                    // VIP users pay `getCostPoints`, others `getNotVipCostPoints`. Example: a cost
                    // of 6 with a balance of 6 starts the repair, because the comparison is `<=`.
                    int costDiamond = UserSessionManager.isVip() ? toolInfo.getCostPoints() : toolInfo.getNotVipCostPoints();
                    // 执行修复
                    if (costDiamond <= UserSessionManager.getCurrentUser().getDiamonds()) {
                        startRepair();
                    } else {
                        // 显示提示框
                        if(SessionState.isPendingRefresh) {
                            // 策略开启时才显示广告入口，且当差额 <= 2 钻时显示
                            boolean shouldShowAd = AdDisplayPolicy.shouldShowAd()
                                    && (costDiamond - UserSessionManager.getCurrentUser().getDiamonds()) <= 2;
                            vipDialog.showDialog(shouldShowAd);
                        } else {
                            vipDialog.showDialog(false);
                        }
                    }
                }

                break;
            case R.id.iv_box_pencil:
                // Tapping the box that is already selected does nothing.
                if (!pencilBox.isSelected()) {
                    selectMode(0);
                }
                break;
            case R.id.iv_box_colorPencil:
                if (!colorPencilBox.isSelected()) {
                    selectMode(1);
                }
                break;
        }
    }

    // 执行修复
    public final void startRepair() {
        showProgress(getString(R.string.progress_hint_making));

        // A fresh timestamped file is used for each run, so earlier copies in that directory are
        // not overwritten.
        String repaired = StorageUtils.getDirPath("repaired_befor");
        File before = new File(repaired, System.currentTimeMillis() + ".png");
        String beforePath = before.getAbsolutePath();

        // The source image is decoded with the limits 1024 and 1024 * 900, then re-saved as JPEG
        // at quality 100 to the new path. `currentPath` is switched to that copy, so `detectFace`,
        // `getSketchCartoon` and the pencil task all read the re-encoded image.
        Bitmap resizedBitmap = ImageUtils.decodeFileCompressed(this.currentPath, 1024, 1024 * 900);
        StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, resizedBitmap, beforePath);
        this.currentPath = beforePath;

        // 真正开始修复
        if (type == 65552) {
            // The task name depends on `selectedMode`: 1 sends "color_pencil", and any other value
            // sends "pencil".
            ThreadPoolOperator.getInstance().execute(new StringTaskRunnable(selectedMode == 1 ? "color_pencil" : "pencil"));
        } else {
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    int faceCount = 0;
                    try {
                        // If detection throws, the count falls back to the local `countFaces()`.
                        faceCount = MeituApi.getInstance().detectFace(currentPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        faceCount = countFaces();
                    }
                    // Any nonzero count sends message 4, which starts the sketch. A zero count
                    // sends message 5 with `arg1` set to that count.
                    if (faceCount != 0) {
                        resultHandler.sendEmptyMessage(4);
                    } else {
                        Message msg = resultHandler.obtainMessage();
                        msg.what = 5;
                        msg.arg1 = faceCount;
                        resultHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the receiver is only registered once `setupListeners` has run.
        if (numberReceiver != null) {
            unregisterReceiver(numberReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the points display and user data on each return to the screen, for example
        // after coming back from `PayVipActivity`.
        updatePointsView();
        // 更新用户数据查询
        onUserUpdated();
    }

    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }

    // 素描（third/sketch）：检测到人脸后由 ResultHandler 启动，结果交给 repairHandler
    public class RepairTask implements Runnable {

        /**
         * On success `repairHandler` gets `what` 1000 with the sketch result in `obj`; on an
         * `AppException` it gets 1001 with the exception message. The `finally` block sends the
         * message and dismisses `makingDialog` on both paths. Other exception types are not caught
         * here.
         */
        @Override
        public void run() {
            Message message = repairHandler.obtainMessage();
            try {
                message.obj = MeituApi.getInstance().getSketchCartoon(currentPath);
                message.what = 1000;
            } catch (AppException e) {
                e.printStackTrace();
                message.obj = e.getMessage();
                message.what = 1001;
            } finally {
                repairHandler.sendMessage(message);
                makingDialog.dismissDialog();
            }
        }
    }

    // 处理人脸检测结果的handler
    public class ResultHandler extends Handler {
        // 定义弱引用，获得Handler所在Activity的上下文
        public WeakReference<RepairPencilActivity> activityRef;

        public ResultHandler(RepairPencilActivity activity) {
            activityRef = new WeakReference<RepairPencilActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference lets the activity be collected while messages are pending.
            // Messages that arrive after it is gone or destroyed are dropped.
            RepairPencilActivity activity = activityRef.get();
            if (AppUtils.isActivityDestroyed(activity)) {
                return;
            }
            switch (msg.what) {
                // Starts the sketch on the pool thread, because `RepairTask` makes a blocking API
                // call.
                case 4:// 检测到人脸，开始制作
                    ThreadPoolOperator.getInstance().execute(new RepairTask());
                    break;
                case 5:// 未检测到人脸
                    // The progress dialog shown by `startRepair` is closed before the no-face hint
                    // appears, so the user is not left with a spinner.
                    progressDialog.dismissDialog();
                    String content = getString(R.string.warning_no_face_detected);
                    HintDialog hd = new HintDialog(activity, "", content, getString(R.string.warning_i_know));
                    hd.show();
                    break;
            }
        }
    }
}
