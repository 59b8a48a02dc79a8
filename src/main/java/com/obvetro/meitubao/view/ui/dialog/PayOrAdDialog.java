/*
 * Wraps a plain Dialog that offers several ways forward: open the welfare activity, close the
 * dialog, or pass clicks on the play and pay buttons to a listener supplied by the caller. The
 * constructor builds and sizes the window but wires no buttons. setClickListener stores the
 * listener and then wires every button, so no button responds until it has been called. The
 * showing flag is updated on show and on every kind of dismissal.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.view.activity.WelfareActivity;

/**
 * 便捷支付或看广告的弹窗
 */
public class PayOrAdDialog {

    public Context context;
    public Dialog dialog;
    public Window window;
    public ConstraintLayout playButton;
    public ConstraintLayout playLayout;
    public TextView messageView;

    public View.OnClickListener clickListener;

    public boolean showing = false;

    public PayOrAdDialog(Context context) {
        this.dialog = new Dialog(context);
        // Clears the flag however the dialog closes, including the back key or a tap outside.
        dialog.setOnDismissListener(d -> showing = false);
        this.context = context;
        window = dialog.getWindow();
        // A zero colour is fully transparent, so only the layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_pay_or_ad);
        messageView = window.findViewById(R.id.tv2);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The dialog is 80% of the screen width, for example 864 px on a 1080 px screen.
        params.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
        playButton = window.findViewById(R.id.bt_playVedio);
        dialog.getWindow().setAttributes(params);
        playLayout = window.findViewById(R.id.bt_playVedio);
    }

    public void dismissDialog() {
        dialog.dismiss();
        showing = false;
    }

    /**
     * Each call replaces the existing click listener on every button rather than adding another
     * one.
     */
    public final void bindButtons() {
        //启动任务激励中心页面
        window.findViewById(R.id.bt_task).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(
                        new Intent(context, WelfareActivity.class));
                        dismissDialog();
                    }
                });
        //点击关闭弹窗
        window.findViewById(R.id.iv_dialog_close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });

        // Play and pay share the one listener, so the listener must tell them apart by view id.
        playButton.setOnClickListener(clickListener);
        window.findViewById(R.id.bt_goPay).setOnClickListener(clickListener);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        bindButtons();
    }

    //显示弹窗信息
    public void showDialog(boolean vip) {
        try {
            // When vip is true the play button is shown; otherwise it is removed from the layout.
            if (vip) {
                playButton.setVisibility(View.VISIBLE);
            }else{
                playButton.setVisibility(View.GONE);
            }
            dialog.show();
            // Set only after show returns, so if show throws, the flag keeps its previous value.
            showing = true;
        } catch (Exception e) {

        }
    }

    /**
     * Returns the flag kept by showDialog, dismissDialog and the dismiss listener, not the
     * Dialog's own state.
     */
    public boolean isShowing() {return showing;}

}
