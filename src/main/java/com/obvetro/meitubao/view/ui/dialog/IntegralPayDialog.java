/*
 * Builds a plain Dialog, not a subclass, as a card with a title, an icon and a back button. The
 * caller sets the title and icon on each showPayDialog call, so one instance can be reused with
 * different contents. Back closes the card and then notifies PayDismissCallback. The public
 * isShowing flag follows showPayDialog and dismissDialog.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;

public class IntegralPayDialog {
    public Dialog dialog;
    public Context context;
    public Button backButton;
    public PayDismissCallback callback;
    public TextView titleView;
    public ImageView iconView;
    public boolean isShowing = false;

    public IntegralPayDialog(Context context, PayDismissCallback callback) {
        dialog = new Dialog(context);
        this.context = context;
        this.callback = callback;

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_integral_pay);
        backButton = window.findViewById(R.id.tv_back);
        titleView = window.findViewById(R.id.iv_title);
        iconView = window.findViewById(R.id.iv_icon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // The callback runs after the dialog closes and is called without a null check.
                IntegralPayDialog.this.callback.dismiss();
            }
        });
        final ConstraintLayout ll_parent = window.findViewById(R.id.ll_parent);
        ViewGroup.LayoutParams layoutParams = ll_parent.getLayoutParams();
        // The card is 85% of the screen width and 25% of the screen height, e.g. 918 by 600 px on
        // a 1080 by 2400 screen.
        layoutParams.width = (int) (DeviceUtils.getScreenWidth() * 0.85);
        layoutParams.height = (int) (DeviceUtils.getScreenHeight() * 0.25);
        ll_parent.setLayoutParams(layoutParams);
    }

    public void dismissDialog() {
        try {
            dialog.dismiss();
            isShowing = false;
        } catch (Exception e) {

        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void showPayDialog(int type, String title) {
        try {
            titleView.setText(title);
            // Type 0 selects iv_vip_pay. Any other value, e.g. 1 or -1, selects iv_jifen_pay.
            if (type == 0) {
                iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.iv_vip_pay));
            } else {
                iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.iv_jifen_pay));
            }
            // Errors during setup or show are ignored and leave isShowing unchanged.
            dialog.show();
            isShowing = true;
        } catch (Exception e) {

        }
    }

    public interface PayDismissCallback {
        void dismiss();
    }
}
