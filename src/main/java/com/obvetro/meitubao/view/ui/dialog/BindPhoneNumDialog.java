/*
 * Displays a phone number in a centered dialog that ignores outside taps and has cancel and bind
 * buttons. Construction sizes the window first, then fills in the number and points both buttons
 * at onClick. Each button forwards to the required ActionCallback and then closes the dialog, so
 * the callback runs while the dialog is still showing.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class BindPhoneNumDialog extends Dialog implements View.OnClickListener {
    public String phoneNum;
    public ActionCallback listener;
    public Activity activity;

    public BindPhoneNumDialog(@NonNull Activity activity, String phoneNum, @NonNull ActionCallback listener) {
        super(activity);
        this.phoneNum = phoneNum;
        this.activity = activity;
        this.listener = listener;
        initWindow();
        initViews();
    }

    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_bind_phone_num);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is 84% of the screen and height is half of that width, e.g. a 1080 px screen gives
        // 907 px by 453 px.
        params.width = (int) (DeviceUtils.getScreenWidth() * 0.84);
        params.height = (int) (0.5 * params.width);
        params.dimAmount = 0.2f;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
    }

    public final void initViews() {
        TextView phone_num_view = findViewById(R.id.tv_phone_num);
        phone_num_view.setText(this.phoneNum);

        findViewById(R.id.bt_cancel).setOnClickListener(this);
        findViewById(R.id.bt_bind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // bt_cancel maps to listener.onConfirm and bt_bind maps to listener.onDismiss. The
        // listener is declared non-null and is called without a check. Any other view falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.bt_cancel:
                listener.onConfirm();
                this.dismiss();
                break;
            case R.id.bt_bind:
                listener.onDismiss();
                this.dismiss();
                break;
        }
    }
}
