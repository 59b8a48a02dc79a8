/*
 * Wraps a full-screen Dialog that shows a message, an animated loading image and a close button
 * that stays hidden for the first three seconds of each showing. The constructor builds the views
 * once. show() hides the close button, displays the dialog and starts a background timer that
 * later reveals the button on the UI thread. The showCount token stops a timer left over from an
 * earlier showing from revealing the button. Tapping close turns ads off through AdManager and
 * then calls hide().
 */
package com.obvetro.meitubao.view.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.networkutil.AppTu;

public class AdProgressDialog {

    public Activity activity;
    public ImageView closeImage;//关闭按钮
    public Dialog dialog;
    public TextView hintText;//提示内容
    public ImageView loadingImage;//loading图片
    public boolean showing = false;
    /**
     * Counts calls to show(). Each timer captures the value at its start and acts only if no later
     * show() has happened since.
     */
    private int showCount = 0;

    public AdProgressDialog(Activity activity, String msg, boolean canceledOnTouchOutside, boolean cancelable, boolean canClose) {
        dialog = new Dialog(activity, R.style.MyDialog);
        this.activity = activity;

        Window window = dialog.getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_ad_progress);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);

        ConstraintLayout parent = window.findViewById(R.id.ll_parent);
        float radius = DeviceUtils.dpToPx(20);
        // Rounds the parent's corners with a white drawable of 20dp radius.
        AppUtils.setViewBackground(parent, BitmapUtils.createRoundDrawable(activity.getColor(R.color.white), (int) radius));

        hintText = window.findViewById(R.id.tv_hint);
        loadingImage = window.findViewById(R.id.iv_loading);

        closeImage = window.findViewById(R.id.iv_clone);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by hand disables ads in AdManager before dismissing, so the choice lasts
                // beyond this dialog.
                AdManager.getInstance(AdProgressDialog.this.activity).setAdEnabled(false);
                hide();
            }
        });
        GlideHelper.withContext(AppTu.getInstance())
                .load(R.drawable.iv_ad_dialog_gif)
                .into(loadingImage);

        ViewGroup.LayoutParams lp = parent.getLayoutParams();
        // Width and height both derive from screen width, giving a square box; on a 1080px-wide
        // screen both become 702px.
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.65);
        lp.height =  (int)(DeviceUtils.getScreenWidth() * 0.65);
        parent.setLayoutParams(lp);

        hintText.setText(msg);

        DeviceUtils.isHighDensity();
    }

    /**
     * 关闭弹窗
     */
    public void hide() {
        try{
            dialog.dismiss();
            showing = false;
        }catch (Exception e){
        }
    }

    /**
     * 显示弹窗
     */
    public void show() {
        try {
            // Resets the button on every show, so it stays hidden for the first three seconds of
            // this showing.
            if (closeImage.getVisibility() == View.VISIBLE) {
                closeImage.setVisibility(View.GONE);
            }
            dialog.show();
            showing = true;
            // Stamps this showing: the second show() sets token 2, so a timer still pending from
            // the first show holds token 1, finds 1 != 2 and does nothing.
            final int token = ++showCount;
            //3秒后显示关闭按钮
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                        // The sleep runs off the UI thread, and post hands the visibility change
                        // back to the view's thread.
                        closeImage.post(new Runnable() {
                            @Override
                            public void run() {
                                if (token == showCount) {
                                    closeImage.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }


    /**
     * Reads the Dialog's own state, which can differ from the showing field when the dialog closes
     * by back press or outside touch, since only hide() clears that field.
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
}
