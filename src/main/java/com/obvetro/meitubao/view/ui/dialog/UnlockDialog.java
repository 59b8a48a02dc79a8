/*
 * Wraps a plain Dialog that offers a VIP unlock. The constructor inflates unlock_layout, starts a
 * shake animation on the VIP button and sizes the white rounded panel from the screen width. A VIP
 * tap closes the dialog and then notifies the listener set through setListener, if there is one.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.ColorUtil;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ViewAnimationHelper;

public class UnlockDialog {

    public Dialog dialog;
    public TextView messageText;
    public Button vipButton;
    public boolean dismissed = false;
    public UnlockListener listener;

    public UnlockDialog(Context context) {
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // The window is transparent, so only the rounded white panel set below is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  //透明背景

        dialog.setContentView(R.layout.unlock_layout);

        messageText = window.findViewById(R.id.tv_msg1);
        vipButton = window.findViewById(R.id.but_vip);
        ViewAnimationHelper.playShakeAnimation(vipButton,1.0f,1.1f,0.0f,1800);
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, and a null listener is simply
                // skipped.
                dismissDialog();
                if(listener!=null){
                    listener.onVipClick();
                }
            }
        });
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(ColorUtil.getDefaultColor());//设置颜色
        gd.setAlpha(179);

        ConstraintLayout lay = window.findViewById(R.id.ll_parent);
        AppUtils.setViewBackground(lay, BitmapUtils.createRoundedDrawable(Color.WHITE, (int) (float) DeviceUtils.dpToPx(13.0f) ));

        ViewGroup.LayoutParams params = lay.getLayoutParams();
        // Width is 80% and height 89% of the screen width, so a 1080 px screen gives a panel of
        // 864 by 961.
        params.width = (int) (DeviceUtils.getScreenWidth()*0.8);
        params.height = (int) (DeviceUtils.getScreenWidth()*0.89);

        lay.setLayoutParams(params);
    }


    public void dismissDialog() {
        // Any exception thrown by dismiss is swallowed, so calling this on a dialog that was never
        // shown does not crash.
        try {
            dialog.dismiss();
            dismissed = false;
        } catch (Exception e) {

        }
    }

    public void setListener(UnlockListener listener) {
        this.listener = listener;
    }

    public interface UnlockListener{
        /**
         * VIP按钮被点击时回调
         */
        void onVipClick();
    }
}
