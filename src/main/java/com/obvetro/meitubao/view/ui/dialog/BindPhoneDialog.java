/*
 * Shows a centered modal prompt with an optional title, a message and two buttons, and reports the
 * choice through an ActionCallback. The constructor stores its arguments before it runs initWindow
 * and then initViews, because initViews reads the title, content and countdown fields. When the
 * countdown is positive, the cancel view stays hidden until the timer finishes, so the user must
 * wait before that choice appears. Either button closes the dialog before the callback runs.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.CountDownTimer2;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class BindPhoneDialog extends Dialog implements View.OnClickListener {
    public String title;
    public TextView contentView;
    public String content;
    public int countdownSeconds;
    public ActionCallback listener;
    public BindPhoneDialog(Context context, String title, String content, ActionCallback listener, int countdownSeconds) {
        super(context);
        this.title = title;
        this.content = content;
        this.countdownSeconds = countdownSeconds;
        this.listener = listener;
        initWindow();
        initViews();
    }

    public boolean dismissed = false;

    public final void initWindow() {
        // The no-title feature must be requested before setContentView, which the platform rejects
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_bindphone);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width is 80% of the screen width, e.g. 864 px on a 1080 px screen. With centered
        // gravity, y = -50 lifts the dialog 50 px above center.
        params.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
        params.dimAmount = 0.5f;
        params.y = -50;
        getWindow().setAttributes(params);
        // Tapping outside does not close this dialog; only its buttons do.
        setCanceledOnTouchOutside(false);
    }

    public final void initViews() {
        TextView titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        TextView quxiaoView = findViewById(R.id.tv_quxiao);
        TextView quedingView = findViewById(R.id.tv_queding);
        // A null or empty title removes the title view entirely instead of leaving a blank row.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        contentView.setText(content);
        // Zero or a negative count shows the cancel view at once. Otherwise the count is the
        // timer's first argument, with a 1000 ms tick.
        if (countdownSeconds > 0) {
            quxiaoView.setVisibility(View.GONE);
            CountDownTimer2 timer = new CountDownTimer2(countdownSeconds, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    quxiaoView.setVisibility(View.VISIBLE);
                }
            };
            timer.start();
        } else {
            quxiaoView.setVisibility(View.VISIBLE);
        }
        quedingView.setOnClickListener(this);
        quxiaoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isShowing()) {
            dismiss();
        }
        // The tv_queding view triggers listener.onDismiss. Every other view, which here is only
        // tv_quxiao, clears the BIND_PHONE preference and then triggers listener.onConfirm.
        switch (v.getId()) {
            case R.id.tv_queding:
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
            default:
                AppPrefs.getInstance().putBoolean("BIND_PHONE", false);
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }

    @Override
    public void show() {
        // Any exception from showing is printed and swallowed instead of reaching the caller.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
