/*
 * Asks for the privacy password on a history screen and compares it with the value stored under
 * the PASSWORD_PRIVACY preference key. It is tied to a HistoryFragment2 so that the
 * forgot-password link starts VerificationCodeActivity through that fragment, which then receives
 * the result. Callers open it with showWithCallback, which stores the ActionCallback used on
 * confirm and cancel. The dismiss listener blanks the field, so each showing starts empty.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.EnvUtils;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.view.activity.VerificationCodeActivity;
import com.obvetro.meitubao.view.fragment.HistoryFragment2;

public class PasswordInputDialog extends Dialog implements View.OnClickListener {
    /**
     * Used to start VerificationCodeActivity for a result, so the fragment gets the reply.
     */
    public HistoryFragment2 fragment;
    public ActionCallback callback;
    public EditText passwordInput;
    public Activity activity;

    /**
     * The fragment must already be attached; its activity becomes the dialog's context.
     */
    public PasswordInputDialog(HistoryFragment2 context) {
        super(context.getActivity());
        this.fragment = context;
        this.activity = fragment.getActivity();
        initWindow();
        initViews();
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                passwordInput.setText("");
            }
        });
    }

    public final void initWindow() {
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp;
        this.setContentView(R.layout.dialog_privacy_psw_input);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        lp = this.getWindow().getAttributes();

        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.85);
        // With centered gravity, a negative y lifts the dialog 100 pixels above the center.
        lp.y = -100;
        lp.dimAmount = 0.5f;
        this.getWindow().setAttributes(lp);
        // Outside taps are ignored, but back press still closes the dialog without calling the
        // callback.
        this.setCanceledOnTouchOutside(false);
    }

    public final void initViews() {
        passwordInput = findViewById(R.id.et);

        // On Huawei devices with API 27 or higher, the field gets a plain text input type with a
        // password transformation, so input stays masked under a different input type.
        if (isHuaweiDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        findViewById(R.id.tv_queding).setOnClickListener(this);
        findViewById(R.id.tv_quxiao).setOnClickListener(this);
        findViewById(R.id.tv_forgetPsw).setOnClickListener(this);
    }

    public final boolean isHuaweiDevice() {
        String manufacturer = Build.MANUFACTURER;
        if ("HUAWEI".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return false;
    }

    public void showWithCallback(ActionCallback callback) {
        try {
            super.show();
            // The callback is stored after show; if show throws, the exception is swallowed and
            // any earlier callback stays in place.
            this.callback = callback;
            passwordInput.requestFocus();
            EnvUtils.focusAndShowKeyboard(passwordInput);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_quxiao) {
            if (callback != null) {
                callback.onDismiss();
            }
            dismiss();
            EnvUtils.toggleKeyboard();
        }

        if (v.getId() == R.id.tv_queding) {
            String psw = passwordInput.getText().toString();
            // Empty input shows the same toast as a wrong password and leaves the dialog open.
            if (TextUtils.isEmpty(psw)) {
                ToastUtils.showToastInApp("请输入正确的密码~");
                return;
            }
            // Defaults to an empty string, so with no saved password every non-empty entry fails
            // the comparison.
            String savedPsw = (String) PreferenceHelper.getPreference("PASSWORD_PRIVACY", "");
            if (savedPsw.equals(psw)) {
                if (callback != null) {
                    callback.onConfirm();
                }
                EnvUtils.toggleKeyboard();
                dismiss();
            } else {
                ToastUtils.showToastInApp("请输入正确的密码~");
            }
        }

        if (v.getId() == R.id.tv_forgetPsw) {
            // A stored phone number longer than 8 characters leads to VerificationCodeActivity;
            // otherwise one-key login starts. This dialog stays open in both cases.
            String phone = UserSessionManager.getCurrentUser().getPhoneNumber();
            if (!TextUtils.isEmpty(phone) && phone.length() > 8) {
                Intent intent = new Intent(fragment.getActivity(), VerificationCodeActivity.class);
                fragment.startActivityForResult(intent, 102);
            } else {
                OneKeyLoginUtil.startOneKeyLogin(activity);
            }
        }
    }
}
