/*
 * Subclasses Dialog to show a centred, non-cancelable prompt with a message, a close icon and an
 * unlock button, both handled by one onClick. Any click first dismisses the dialog. It then calls
 * onDismiss on the ActionCallback for the close icon, or onConfirm for any other view. The
 * constructor builds every view through initViews.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class UnlockDialog extends Dialog implements View.OnClickListener {


    public ImageView closeImage;//关闭按钮
    public TextView messageText;//提示
    public Button unlockButton;//解锁按钮
    public String message;//提示语
    public Context context;
    public ActionCallback listener;

    /**
     * Fields are assigned before initViews() because it reads message.
     */
    public UnlockDialog(@NonNull Context context, ActionCallback listener, String message) {
        super(context);
        this.context = context;
        this.message = message;
        this.listener = listener;
        initViews();
        onInitComplete();

    }

    public final void initViews() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setContentView(R.layout.dialog_unlock);
        Window window = getWindow();

        this.closeImage = window.findViewById(R.id.iv_clone);
        closeImage.setOnClickListener(this);
        this.unlockButton = window.findViewById(R.id.but_unlock);
        this.messageText = window.findViewById(R.id.tv_message);

        // A null message keeps the layout's own text.
        if (message != null) {
            this.messageText.setText(message);
        }

        unlockButton.setOnClickListener(this);
        window.setGravity(Gravity.CENTER);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // The window is 80% of screen width and 30% of height, raised 50 px from centre; a
        // 1080x2400 screen gives 864x720.
        params.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
        params.height = (int) (DeviceUtils.getScreenHeight() * 0.3);
        params.dimAmount = 0.5f;
        params.y = -50;

        getWindow().setAttributes(params);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    public final void onInitComplete() {
    }

    @Override
    public void show() {
        // Exceptions from showing are swallowed, so a failed show leaves the dialog hidden with no
        // error.
        try {
            super.show();
        } catch (Exception e) {

        }

    }


    @Override
    public void onClick(View v) {
        // Dismisses before any callback, so the listener runs with the dialog already closed.
        if (isShowing()) dismiss();

        if (v.getId() == R.id.iv_clone) {
            if (listener != null) listener.onDismiss();
        } else {
            if (listener != null) {
                listener.onConfirm();
            }
        }


    }

}
