/*
 * Hosts a Captcha view in a centered dialog and reports a successful check through
 * CaptchaCallback. The constructor sizes the window, then looks up the captcha and installs its
 * listener. A pass notifies the callback, and a failure resets the captcha so the user can retry
 * in the same dialog. Each show resets the captcha first, so a reopened dialog starts fresh.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.view.ui.view.vertify.Captcha;

public class CaptchaDialog extends Dialog implements View.OnClickListener {
    public Captcha captcha;
    public Activity activity;
    public CaptchaCallback callback;

    public CaptchaDialog(Activity activity, CaptchaCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        initWindow();
        initCaptcha();
    }

    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_captcha);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (DeviceUtils.getScreenWidth() * 0.85);
        params.dimAmount = 0.5f;
        params.y = -50;
        getWindow().setAttributes(params);
        // Unlike the bind dialogs, this one closes when the user taps outside it.
        setCanceledOnTouchOutside(true);
    }

    public final void initCaptcha() {
        captcha = findViewById(R.id.captcha);
        captcha.setMode(1);

        captcha.setCaptchaListener(new Captcha.CaptchaListener() {
            // Notifies the callback and then returns status text to the Captcha. The dialog itself
            // is not dismissed here.
            @Override
            public String onPassed(long runTime) {
                if (callback != null) {
                    callback.onVerified();
                }
                return "验证通过";
            }

            @Override
            public String onFailed(int errNumber) {
                // Resets with false after a failure, in contrast to the true passed from show.
                captcha.reset(false);
                return "验证失败";
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dismisses only while showing, so repeated clicks do nothing extra.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void show() {
        try {
            // Guarded because findViewById returns null when the layout has no view with the
            // captcha id.
            if (captcha != null) {
                captcha.reset(true);
            }
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface CaptchaCallback {
        void onVerified();
    }
}
