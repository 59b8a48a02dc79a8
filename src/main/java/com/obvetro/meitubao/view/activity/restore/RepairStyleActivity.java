/*
 * Lets the user pick one of four image styles for an already cropped photo and, once user,
 * phone-binding, free-days and VIP checks pass, compresses the photo and hands it with the chosen
 * style name to a background task. initViews binds the views and wires listeners. onEditShown
 * resets the selection to OCEAN, and selectStyle keeps the icons, label colors and styleName in
 * step. Every click on the repair button goes through onClick's ordered gates; each route that
 * goes ahead (direct, a free-days dialog dismissal or a rewarded ad) ends in compressAndRepair,
 * which reads the currentPath and styleName fields.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.ChannelFreeTime;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.GooglePayActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.AdProgressDialog;

import java.io.File;

public class RepairStyleActivity extends RepairBaseActivity {

    /**
     * Each of the four icon/label pairs stands for one StyleType. selectStyle is the only method
     * shown that changes their selected state or text color.
     */
    public ImageView oceanIcon;//海洋
    public ImageView starsIcon;//星空
    public ImageView circuitIcon;//电路
    public ImageView starryNewIcon;//星空新
    public TextView oceanText;
    public TextView starsText;
    public TextView circuitText;
    public TextView starryNewText;
    /**
     * Holds the StyleType value that compressAndRepair passes to the background task. It starts
     * empty and is set by the first selectStyle call, which onEditShown makes.
     */
    public String styleName = "";
    /**
     * Both colors are ARGB with full alpha: unselected is opaque white, and selected is an opaque
     * yellow-orange used for the chosen label.
     */
    public int unselectedColor = 0xffffffff;
    public int selectedColor = 0xffebb90b;
    /**
     * Built in setListeners, so getProgressDialog returns null if it is called before initViews
     * runs.
     */
    public AdProgressDialog adProgressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.act_repair_style;
    }

    @Override
    public void initViews() {
        // bindViews must run first, because setListeners attaches listeners to the icon fields it
        // fills.
        bindViews();
        setListeners();
    }

    public final void bindViews() {
        //布局
        editLayout = findViewById(R.id.ctl_repair);//编辑布局
        resultLayout = findViewById(R.id.ctl_repair_finish);//结果布局
        imageView = findViewById(R.id.iv_repair);

        compareView = findViewById(R.id.ivpc_repair);//对比布局

        getTitleText().setText(R.string.repairstyle_title);//标题

        //样式
        oceanIcon = findViewById(R.id.iv_box_ocean);
        starsIcon = findViewById(R.id.iv_box_stars);
        circuitIcon = findViewById(R.id.iv_box_circuit);
        starryNewIcon = findViewById(R.id.iv_box_starrynew);
        oceanText = findViewById(R.id.tv_box_ocean);
        starsText = findViewById(R.id.tv_box_stars);
        circuitText = findViewById(R.id.tv_box_circuit);
        starryNewText = findViewById(R.id.tv_box_starrynew);
    }

    public final void setListeners() {
        // The activity is the click target for the VIP dialog too, so bt_goPay, bt_playVedio and
        // iv_dialog_close arrive in this class's onClick.
        vipDialog.setClickListener(this);

        adProgressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);

        // The activity starts in edit mode, before any result is shown.
        setMode(MODE_EDIT);

        findViewById(R.id.bt_repair).setOnClickListener(this);
        findViewById(R.id.ctl_save_pic).setOnClickListener(this);
        findViewById(R.id.ctl_share_pic).setOnClickListener(this);

        oceanIcon.setOnClickListener(this);
        starsIcon.setOnClickListener(this);
        circuitIcon.setOnClickListener(this);
        starryNewIcon.setOnClickListener(this);
    }

    @Override
    public boolean needWholeCrop() {
        return true;
    }

    @Override
    public boolean needSquareCrop() {
        return true;
    }

    /**
     * 加载编辑布局
     */
    @Override
    public void onEditShown() {
        //初始化选中样式
        selectStyle(StyleType.OCEAN);
    }

    /**
     * Each constant carries the lowercase string that selectStyle copies into styleName.
     */
    public enum StyleType {
        OCEAN("ocean"),//海洋
        STARS("stars"),//星空
        CIRCUIT("circuit"),//电路
        STARRYNEW("starrynew");//星空新

        public String value = "";

        StyleType(String value) {
            this.value = value;
        }

        /**
         * Returns a new array on each call, in declaration order, so a caller cannot change a
         * shared array.
         */
        public static StyleType[] allValues(){
            return new StyleType[]{OCEAN,STARS,CIRCUIT,STARRYNEW};
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 选取样式
     */
    public void selectStyle(StyleType type) {
        // Each branch selects exactly one icon and colors only its label, so at most one style
        // looks active. The default branch changes no view but still sets styleName below.
        switch (type) {
            case OCEAN:
                oceanIcon.setSelected(true);
                starsIcon.setSelected(false);
                circuitIcon.setSelected(false);
                starryNewIcon.setSelected(false);

                oceanText.setTextColor(selectedColor);
                starsText.setTextColor(unselectedColor);
                circuitText.setTextColor(unselectedColor);
                starryNewText.setTextColor(unselectedColor);
                break;
            case STARS:
                oceanIcon.setSelected(false);
                starsIcon.setSelected(true);
                circuitIcon.setSelected(false);
                starryNewIcon.setSelected(false);

                oceanText.setTextColor(unselectedColor);
                starsText.setTextColor(selectedColor);
                circuitText.setTextColor(unselectedColor);
                starryNewText.setTextColor(unselectedColor);
                break;
            case CIRCUIT:
                oceanIcon.setSelected(false);
                starsIcon.setSelected(false);
                circuitIcon.setSelected(true);
                starryNewIcon.setSelected(false);

                oceanText.setTextColor(unselectedColor);
                starsText.setTextColor(unselectedColor);
                circuitText.setTextColor(selectedColor);
                starryNewText.setTextColor(unselectedColor);
                break;
            case STARRYNEW:
                oceanIcon.setSelected(false);
                starsIcon.setSelected(false);
                circuitIcon.setSelected(false);
                starryNewIcon.setSelected(true);

                oceanText.setTextColor(unselectedColor);
                starsText.setTextColor(unselectedColor);
                circuitText.setTextColor(unselectedColor);
                starryNewText.setTextColor(selectedColor);
                break;
            default:
                break;
        }
        this.styleName = type.getValue();
    }

    /**
     * 压缩耗时操作
     */
    public final void compressAndRepair() {
        // Runs on the calling thread, so the decode and the file write happen before the style
        // task is queued.
        showProgress(getString(R.string.progress_hint_making));
        String repairedBeforCacheDir = FileUtil.getDirPath("repaired_befor");
        // A timestamped name keeps each run from overwriting the last compressed file.
        File filePic0 = new File(repairedBeforCacheDir, System.currentTimeMillis() + ".png");//压缩输出文件
        String string = filePic0.getAbsolutePath();
        // The source is decoded at a reduced size through BitmapUtils, then written as JPEG at
        // quality 100 to the path built above.
        Bitmap bitmap = BitmapUtils.loadScaledBitmap(currentPath, 1024, 1024 * 900);
        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, string);
        // Later steps and repeat runs read this compressed copy. A second repair therefore starts
        // from the previous compressed file, not from the original crop.
        currentPath = string;//重定义currentPath为压缩后的地址
        // The style name is captured when the task is built, so changing the selection afterwards
        // does not affect a task already queued.
        ThreadPoolOperator.getInstance().execute(new StyleTaskRunnable(styleName));
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; this switch adds the views that belong to
        // this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_repair://去修复
                // Gates run in order and each returns early: a user must exist; for some channels
                // a missing phone number leads to login or a bind-phone dialog; a non-VIP with
                // free days gets a notice; a non-VIP outside guest mode is sent to the VIP dialog
                // or a pay screen. Only then does the repair start.
                if (UserSessionManager.getUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                    return;
                }
                String phoneNumber = UserSessionManager.getUser().getPhoneNumber();
                // The channel string comes from application metadata and is compared with literal
                // values to choose the phone-binding path.
                String channel = AppUtil.getMetaData("UMENG_CHANNEL");
                boolean isHuawei = channel.equals("huawei");
                if (TextUtils.isEmpty(phoneNumber) && isHuawei) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    return;
                }
                if (channel.equals("toutiao") && TextUtils.isEmpty(phoneNumber) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {//如果是头条，则显示绑定手机弹窗
                    // The flag is cleared before the dialog is shown, so this dialog appears only
                    // while the stored flag is still true.
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", Boolean.FALSE);
                    BindPhoneDialog dialog = new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            // Dismissing the bind dialog starts one-key login; onConfirm does
                            // nothing.
                            OneKeyLoginUtil.startOneKeyLogin(RepairStyleActivity.this);
                        }
                    }, 0);//绑定手机弹窗
                    dialog.show();
                    return;
                }
                if (UserSessionManager.getUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                    return;
                }
                // The free-days count is read twice, once for the test and once for the message
                // text.
                if (UserSessionManager.getUser().getVip() != true && ChannelFreeTime.getFreeDays(65540) > 0) {//非会员以及免费权限
                    new CommonDialog(this, getString(R.string.common_hint), getString(R.string.common_free_days, String.valueOf(ChannelFreeTime.getFreeDays(65540))), new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            // The repair runs when the notice is dismissed, so a non-VIP with free
                            // days skips the payment gates below.
                            startRepair(RepairStyleActivity.this);
                        }
                    }).show();
                    return;
                }

                // In guest mode a non-VIP user goes straight on to compressAndRepair.
                if (!SessionState.isGuestMode && !UserSessionManager.getUser().getVip()) {
                    // Off the Google channel with a pending refresh, the VIP dialog opens (its
                    // buttons come back here as bt_goPay or bt_playVedio). Otherwise the user goes
                    // to the pay screen for the channel.
                    if (SessionState.isPendingRefresh && !AppUtils2.isGoogleChannel()) {
                        vipDialog.showDialog(true);
                    } else {
                        Intent intentPay;
                        if (AppUtils2.isGoogleChannel()) {
                            intentPay = new Intent(RepairStyleActivity.this, GooglePayActivity.class);
                        } else {
                            intentPay = new Intent(RepairStyleActivity.this, PayVipActivity.class);
                        }
                        // These extras are the same ones the bt_goPay branch sends.
                        intentPay.putExtra("PAY_TYPE", 0);
                        intentPay.putExtra("extra_order_from", "照片风格化");
                        startActivity(intentPay);
                        RepairStyleActivity.this.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                    }
                    return;
                }
                compressAndRepair();
                break;
            case R.id.iv_box_ocean://海洋
                // Clicking the style that is already selected does nothing.
                if (!oceanIcon.isSelected()) {
                    selectStyle(StyleType.OCEAN);
                }
                break;
            case R.id.iv_box_stars://星空
                if (!starsText.isSelected()) {
                    selectStyle(StyleType.STARS);
                }
                break;
            case R.id.iv_box_circuit://电路
                if (!circuitIcon.isSelected()) {
                    selectStyle(StyleType.CIRCUIT);
                }
                break;
            case R.id.iv_box_starrynew://星空新
                if (!starryNewIcon.isSelected()) {
                    selectStyle(StyleType.STARRYNEW);
                }
                break;

            case R.id.bt_goPay://去支付
                if (vipDialog != null && vipDialog.isShowing()) {
                    vipDialog.dismissDialog();
                }
                // This route always opens PayVipActivity, whatever the channel, unlike the channel
                // check in the repair branch.
                Intent intentPay = new Intent(RepairStyleActivity.this, PayVipActivity.class);
                intentPay.putExtra("PAY_TYPE", 0);
                intentPay.putExtra("extra_order_from", "照片风格化");
                startActivity(intentPay);
                RepairStyleActivity.this.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            case R.id.bt_playVedio://观看广告视频
                vipDialog.dismissDialog();//消费弹窗关闭
                adProgressDialog.setHintText("广告加载中...");
                adProgressDialog.show();//加载圈圈
                // Only onRewarded starts the repair. A shown or failed ad just clears the progress
                // indicators, and closing the ad does nothing here.
                AdManager.getInstance(RepairStyleActivity.this).showAd(new AdManager.AdCallback() {

                    @Override
                    public void onAdShown() {
                        // dismissProgress clears a progress view separate from adProgressDialog,
                        // so both are hidden.
                        dismissProgress();
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onRewarded() {
                        adProgressDialog.hide();
                        startRepair(RepairStyleActivity.this);
                    }

                    @Override
                    public void onFailed() {
                        dismissProgress();
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onAdClose() {
                    }
                });
                break;
            case R.id.iv_dialog_close://关闭消费弹窗
                vipDialog.dismissDialog();
                break;
        }
    }

    /**
     * A static entry point the anonymous callbacks use to reach compressAndRepair through an
     * explicit activity reference.
     */
    public static void startRepair(RepairStyleActivity activity){
        activity.compressAndRepair();
    }

    /**
     * Lets code holding only an activity reference reach the ad progress dialog, for example to
     * hide it from outside the ad callbacks.
     */
    public static AdProgressDialog getProgressDialog(RepairStyleActivity activity){
        return activity.adProgressDialog;
    }

}
