/*
 * Shows a password in a centred, dimmed dialog and asks the user to confirm it or retry, reporting
 * the choice through PasswordListener. Neither an outside tap nor the back key closes it, so it
 * stays until one of the two buttons is pressed. Each button calls its listener method and then
 * dismisses.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;

/**
 * 确认密码弹框
 */
public class PasswordDialog extends Dialog implements View.OnClickListener {

    public String password;
    public TextView passwordView;
    public PasswordListener listener;

    public PasswordDialog(@NonNull Context context, String password, PasswordListener listener) {
        super(context);
        this.password = password;
        this.listener = listener;
        initWindow();
        initViews();
    }

    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_confirm_password);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.80);
        lp.dimAmount = 0.65f;
        // The width is 80% of the screen width, the window is lifted 10 px above centre, and a
        // 0.65 dim darkens the screen behind it.
        lp.y = -10;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    public final void initViews() {
        Button reTry = (Button) findViewById(R.id.btn_retry);
        Button confirm = (Button) findViewById(R.id.btn_confirm);
        passwordView = (TextView) findViewById(R.id.tv_password_display);
        reTry.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // The password text is shown exactly as passed to the constructor.
        passwordView.setText(password);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry) {
            // The listener runs while the dialog is still showing, and dismiss follows after it
            // returns.
            if (listener != null) {
                listener.onRetry();
            }
            dismiss();
        } else if (v.getId() == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    }

    /**
     * Left empty so the back key cannot dismiss the dialog before a choice is made.
     */
    @Override
    public void onBackPressed() {
    }

    public interface PasswordListener {
        void onConfirm();

        void onRetry();
    }
}
