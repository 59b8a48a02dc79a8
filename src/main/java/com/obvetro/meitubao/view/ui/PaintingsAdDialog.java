/*
 * Builds a full-screen painting-progress dialog with a progress label, hint text, a loading
 * animation, an ad container, a VIP purchase button and an optional back button. Callers update
 * the texts while it is open and may place a TTNativeExpressAd in adView. Whenever the dialog is
 * dismissed, by any path, that ad is destroyed. Close and back report to a PaintingsAdListener
 * before hiding, while the VIP button hides the dialog and opens PayVipActivity. show() and hide()
 * set the showing flag only when their Dialog call succeeds.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.ColorUtil;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.activity.PayVipActivity;

/**
 * 绘画进度弹窗，含广告容器与会员入口
 */
public class PaintingsAdDialog {

    public ImageView closeImage;//关闭按钮
    public Dialog dialog;
    public ConstraintLayout adContainer;//广告容器
    public TextView hintText;//提示内容
    public ImageView loadingImage;//loading图片
    public TextView processText;//加载进度
    public Button payButton;//vip按钮
    public Button backButton;//返回按钮
    /**
     * Set from outside. The dismiss listener destroys it, so it cannot be reused after the dialog
     * closes.
     */
    public TTNativeExpressAd adView;
    public PaintingsAdListener listener;
    public Activity activity;

    public boolean showing = false;

    public PaintingsAdDialog(Activity activity, String backText, boolean canceledOnTouchOutside, boolean cancelable, boolean isHavaBack, PaintingsAdListener listener) {
        this.listener = listener;
        this.activity = activity;
        dialog = new Dialog(activity, R.style.MyDialog);

        Window window = dialog.getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.dialog_paintings_ad);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);

        //弹窗关闭时销毁广告视图
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (adView != null) {
                    adView.destroy();
                }
            }
        });

        ConstraintLayout parent = window.findViewById(R.id.ll_parent);
        float radius = DeviceUtils.dpToPx(20);
        AppUtils.setViewBackground(parent, BitmapUtils.createRoundDrawable(activity.getColor(R.color.main_bg), (int) radius));
        // Darkens the content behind the window to 75 percent.
        window.setDimAmount(0.75f);
        processText = window.findViewById(R.id.tv_process);
        hintText = window.findViewById(R.id.tv_hint);
        loadingImage = window.findViewById(R.id.iv_loading);

        closeImage = window.findViewById(R.id.iv_clone);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is told before hide() runs, so it sees the ad still alive.
                PaintingsAdDialog.this.listener.onClose();
                hide();
            }
        });

        adContainer = window.findViewById(R.id.express_container);
        backButton = window.findViewById(R.id.tv_back);

        // A non-null backText both labels the back button and selects the animated GIF as the
        // loading image. A null backText keeps the layout's label and loads the
        // iv_paintings_conduct mipmap instead.
        if (backText != null) {
            backButton.setText(backText);
            GlideHelper.withContext(AppTu.getInstance())
                    .load(R.drawable.iv_ad_dialog_gif)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(loadingImage);
        } else {
            GlideHelper.withContext(AppTu.getInstance())
                    .load(R.mipmap.iv_paintings_conduct)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(loadingImage);
        }

        ViewGroup.LayoutParams lp = parent.getLayoutParams();
        ColorUtil.getDefaultColor();
        payButton = window.findViewById(R.id.but_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() runs first, which also destroys the ad. The purchase screen then opens
                // with pay type 0 and the order source label.
                hide();//关闭弹窗
                //跳转支付接口
                Intent mayIntent = new Intent(activity, PayVipActivity.class);
                mayIntent.putExtra("PAY_TYPE", 0);
                mayIntent.putExtra("extra_order_from", "AI绘画");
                activity.startActivity(mayIntent);
            }
        });
        // isHavaBack shows the back button and wires it to onBack; otherwise the button is gone.
        // Both branches size the box at 80% width and 45% height, which on a 1080x2400 screen
        // gives 864x1080 px.
        if (isHavaBack) {
            //设置按钮可见
            backButton.setVisibility(View.VISIBLE);
            lp.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
            lp.height = (int) (DeviceUtils.getScreenHeight() * 0.45);
            parent.setLayoutParams(lp);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaintingsAdDialog.this.listener.onBack();
                    hide();
                }
            });
        } else {
            //设置按钮不可见
            backButton.setVisibility(View.GONE);
            lp.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
            lp.height = (int) (DeviceUtils.getScreenHeight() * 0.45);
        }

        DeviceUtils.isHighDensity();
    }


    /**
     * 关闭弹窗
     */
    public void hide() {
        try {
            dialog.dismiss();
            showing = false;
        } catch (Exception e) {
        }
    }

    /**
     * 显示弹窗
     */
    public void show() {

        // A dialog already marked showing is dismissed first, which also destroys any current ad,
        // before it is shown again.
        if (showing) {
            hide();
        }
        try {
            dialog.show();
            showing = true;
        } catch (Exception e) {
        }
    }


    /**
     * Reads the Dialog's own state rather than the showing field, which back press or outside
     * touch can leave stale.
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * 设置提示文字
     */
    public void setHintText(String message) {
        hintText.setText(message);
    }

    /**
     * 设置进度文字
     */
    public void setProcessText(String message) {
        // Changes a TextView directly, so callers must be on the UI thread.
        processText.setText(message);
    }


    //提示弹窗监听器
    public interface PaintingsAdListener {

        void onClose();

        void onBack();
    }
}
