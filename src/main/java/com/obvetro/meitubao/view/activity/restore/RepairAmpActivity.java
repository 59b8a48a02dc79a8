/*
 * Screen for the lossless-upscale tool, which is paid for with diamonds. initViews looks up the
 * TYPE_AMP tool entry in AppConfig.toolboxList to get the VIP and non-VIP costs. The generate
 * button compares that cost with the user's diamond balance: if the balance is enough, it
 * re-encodes the image and queues a CheckTaskRunnable; otherwise it opens vipDialog, with or
 * without a watch-ad option. In the ad path, the reward marks adWatched and the repair starts only
 * once the ad closes. The diamond label is refreshed in onResume, after a reward, and by a
 * broadcast receiver registered in initViewsAndReceiver and removed in onDestroy.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;

import java.io.File;

/**
 * @desc 无损放大
 */
public class RepairAmpActivity extends RepairBaseActivity {
   /**
    * Created and registered only in initViewsAndReceiver; onDestroy checks it for null before
    * unregistering.
    */
   public UpdateNumberBroadcast numberReceiver; // 用于更新钻石数
   public AdProgressDialog loadingDialog; //广告加载弹窗
   /**
    * Set by the ad reward callback and cleared in onAdClose, so one reward starts exactly one
    * repair and closing an unrewarded ad starts none.
    */
   public boolean adWatched = false;
    @Override
    public boolean needSquareCrop() {
        return false;
    }
    @Override
    public boolean needWholeCrop() {
        return false;
    }
    @Override
    public void refreshImageLayout() { //对比图布局:原图和结果图尺寸
        ConstraintLayout.LayoutParams set = (ConstraintLayout.LayoutParams) compareView.getLayoutParams();
        int containerSize = DeviceUtils.getScreenWidth();
        // The container is 5:4 tall in integer math; for example, a 1080 px width gives
        // 1080*100/80 = 1350 px.
        int containerHeight = containerSize * 100 / 80;

        // Both images are decoded to fit the container, and the compare view is then sized to the
        // fitted result rather than to the screen.
        Bitmap originBmp = BitmapUtils.decodeFileFitOrOriginal(currentPath, containerSize, containerHeight);
        Bitmap resultBmp = BitmapUtils.decodeFileFitOrOriginal(resultPath, containerSize, containerHeight);

        // If either decode fails, the view only takes the container size and gets no bitmaps or
        // animation.
        if (resultBmp != null && originBmp != null) {
            compareView.setBitmaps(originBmp, resultBmp, resultBmp.getWidth(), resultBmp.getHeight());
            set.width = resultBmp.getWidth();
            set.height = resultBmp.getHeight();
            compareView.setLayoutParams(set);
            compareView.startAnimation(); // 播放编辑完成动画
        } else {
            set.width = containerSize;
            set.height = containerHeight;
            compareView.setLayoutParams(set);
        }

        // The labels use the base-class originalBitmap and resultBitmap, not the fitted previews
        // decoded above, so their numbers can differ from the compare view's size.
        if (originalBitmap != null) {
            this.beforeResolutionView.setText(getString(R.string.repairamp_resolution) + originalBitmap.getWidth() + "*" + originalBitmap.getHeight());
        } else {
            this.beforeResolutionView.setText(getString(R.string.repairamp_resolution) + "未知");
        }

        if (resultBitmap != null) {
            this.afterResolutionView.setText(getString(R.string.repairamp_resolution) + this.resultBitmap.getWidth() + "*" + this.resultBitmap.getHeight());
        } else {
            this.afterResolutionView.setText(getString(R.string.repairamp_resolution) + "未知");
        }
    }
    /**
     * Unlike the age tool, no face check runs here, and the image is decoded without a size limit
     * before it is re-encoded.
     */
    public final void startRepairTask()
    {
        showProgress(getString(R.string.progress_hint_making));
        File update = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis()+".png");
        String updatePath = update.getAbsolutePath();
        Bitmap updateBmp = BitmapUtils.decodeSafeArgb(currentPath);
        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG,100,updateBmp,updatePath);
        currentPath = updatePath;//压缩图片完成后替换图片路径
        // The task is queued only after currentPath is replaced, so it works on the re-encoded
        // copy.
        ThreadPoolOperator.getInstance().execute(new CheckTaskRunnable(1,0,0,0, 1,2));
    }
    public TextView beforeResolutionView, afterResolutionView; // 原图分辨率,结果分辨率
    /**
     * costText, costHint and diamondText are base-class fields; updatePointsView and onUserUpdated
     * write into them later.
     */
    public final void bindViews() {

        findViewById(R.id.cli_pay_integral).setOnClickListener(this);
        costText = findViewById(R.id.tv_detail);
        costHint = findViewById(R.id.tv_points_tip);
        diamondText = findViewById(R.id.tv_myIntegral); // 钻石个数
        View cloudButton = findViewById(R.id.cli_make2); //生成按钮
        cloudButton.setOnClickListener(this);
        editLayout = findViewById(R.id.ctl_repair);
        resultLayout = findViewById(R.id.ctl_repair_finish);
        imageView = findViewById(R.id.iv_repair);
        compareView = findViewById(R.id.ivpc_repair);
        beforeResolutionView = findViewById(R.id.tv_befor_wh);
        afterResolutionView = findViewById(R.id.tv_after_wh);
    }
    public final void initViewsAndReceiver() {
        numberReceiver = new UpdateNumberBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        // The filter holds only this app-defined action, which UpdateNumberBroadcast checks again
        // before refreshing.
        registerReceiver(numberReceiver, intentFilter);
        loadingDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        setMode(MODE_EDIT);
        this.getTitleText().setText(R.string.repairamp_title);
        findViewById(R.id.ctl_save_pic).setOnClickListener(this);
        findViewById(R.id.ctl_share_pic).setOnClickListener(this);
        // Routes the dialog's buttons (watch ad, pay, close) into this activity's onClick.
        vipDialog.setClickListener(this);
    }
    @Override
    public int getLayoutId() {
        return R.layout.act_repair_amp;
    }
    @Override
    public void initViews() //初始化视图组件
    {
        // Linear search where the first TYPE_AMP entry wins; toolInfo stays null if the list is
        // missing or has no match.
        if (AppConfig.toolboxList != null) {
            for (int j = 0; j < AppConfig.toolboxList.size(); j++) {
                if (AppConfig.toolboxList.get(j).getType().equals("TYPE_AMP")) {
                    toolInfo = AppConfig.toolboxList.get(j);
                    break;
                }
            }
        }
        if (toolInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }
        bindViews();
        initViewsAndReceiver();
    }
    @Override
    public void onMessageReceived()
    {
     //空实现
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every return to the screen, for example after the payment activity closes, so
        // the cost and balance shown are current.
        updatePointsView();
        onUserUpdated();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (numberReceiver != null) {
            this.unregisterReceiver(numberReceiver);
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Watch-ad path: vipDialog closes and loadingDialog stays visible until the ad is
            // shown or fails to load.
            case R.id.bt_playVedio:
                vipDialog.dismissDialog();
                loadingDialog.setHintText("广告加载中...");
                loadingDialog.show();
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onAdShown() {
                        dismissProgress();
                        loadingDialog.hide();
                    }
                    @Override
                    public void onRewarded() {
                        // The diamond update runs on its own thread; the label refresh is posted
                        // back to the UI thread, and failures are only printed.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MeituApi.getInstance().updateDiamonds(-2,"看广告",null);
                                    //回到主线程刷新TextView
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUserUpdated(); //回到主线程更新用户数据视图
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // These run at once on the callback thread and do not wait for the diamond
                        // update above.
                        loadingDialog.hide();
                        adWatched = true;
                    }
                    @Override
                    public void onAdClose() {
                        if (adWatched) {//看完广告后开始修复
                            adWatched = false;
                            startRepairTask();
                        }
                    }
                    @Override
                    public void onFailed() {
                   dismissProgress();
                   loadingDialog.hide();
                    }
                });
                return;
            case R.id.bt_goPay:
            // Both the dialog's pay button and the on-screen pay item open the recharge page with
            // PAY_TYPE 1, where the age tool uses 0.
            case R.id.cli_pay_integral: // 跳转钻石充值做图
                if((vipDialog!=null)&&(vipDialog.isShowing()))
                {
                    vipDialog.dismissDialog();
                }
                Intent intent = new Intent(this, PayVipActivity.class);
                intent.putExtra("extra_order_from", "无损放大");
                intent.putExtra("PAY_TYPE", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                return;
            case R.id.cli_make2: // 钻石消耗
                // The user is checked before getPhoneNumber is read; the binding checks that
                // follow match those in the age screen.
                if (com.obvetro.meitubao.userlogic.UserSessionManager.getCurrentUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                    break;
                }
                String phoneNumber=com.obvetro.meitubao.userlogic.UserSessionManager.getCurrentUser().getPhoneNumber();
                String channel= com.obvetro.meitubao.utils.AppUtil.getMetaDataString("UMENG_CHANNEL");
                boolean isHuaweiChannel=channel.equals("huawei");
                if(TextUtils.isEmpty(phoneNumber)&&isHuaweiChannel)
                {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    break;
                }
                //toutiao渠道，未绑定手机号且标志位为真时，弹窗提示绑定手机号
                boolean isTTChannel = channel.equals("toutiao");
                if (isTTChannel && TextUtils.isEmpty(phoneNumber) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }
                        @Override
                        public void onDismiss() {
                            //启动一键登录流程
                            OneKeyLoginUtil.startOneKeyLogin(RepairAmpActivity.this);
                        }
                    },0).show();
                    break;
                }
                if (com.obvetro.meitubao.userlogic.UserSessionManager.getCurrentUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                    break;
                } else {
                    // VIP users pay toolInfo's VIP cost, and everyone else pays the non-VIP cost.
                    int costPoints = com.obvetro.meitubao.userlogic.UserSessionManager.isVip() ? toolInfo.getCostPoints(): toolInfo.getNotVipCostPoints();
                    // An equal balance is enough: for example, a cost of 5 with 5 diamonds starts
                    // the task.
                    if (costPoints <= com.obvetro.meitubao.userlogic.UserSessionManager.getCurrentUser().getDiamonds()) {
                        startRepairTask();
                        break;
                    }
                    //钻石不足，弹出充值弹窗
                    if(SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd() && costPoints- com.obvetro.meitubao.userlogic.UserSessionManager.getCurrentUser().getDiamonds() <= 2)
                    {
                        // Reached only when the balance is short. true is passed when the refresh
                        // flag and ad policy allow it and the shortfall is at most 2; for example,
                        // a cost of 5 with 3 diamonds passes, while 5 with 2 diamonds passes
                        // false.
                        vipDialog.showDialog(true);
                    }else
                    {
                        vipDialog.showDialog(false);
                    }
                }
                break;
            case R.id.iv_dialog_close: // 关闭钻石购买Dialog
                vipDialog.dismissDialog();
                return;
            default:
                break;
        }
    }
    /**
     * Inner class, so it can call onUserUpdated on the enclosing activity whenever the
     * balance-change broadcast arrives.
     */
    public class UpdateNumberBroadcast extends BroadcastReceiver { // 钻石数更新广播
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }
    @Override
    public void onUserUpdated() {
        if (UserSessionManager.getCurrentUser() == null) {
            return;
        }
        this.diamondText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }
}
