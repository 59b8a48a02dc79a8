/*
 * Lets the user set the privacy password by typing it twice. On a match it writes the password to
 * preferences under PASSWORD_PRIVACY, the key the password entry dialog checks. The constructor
 * inflates the window before looking up views, and a dismiss listener blanks both fields so a
 * reopened dialog starts empty. Callers show it through showWithCallback, and its ResultCallback
 * is told only after a successful save.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.EnvUtils;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.ResultCallback;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.view.fragment.HistoryFragment2;

public class PasswordSetupDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives an empty string on success and is never called on cancel.
     */
    public ResultCallback<String> callback;
    public EditText passwordInput;
    public EditText confirmInput;

    public PasswordSetupDialog(@NonNull HistoryFragment2 context) {
        super(context.getActivity());
        initWindow();
        initViews();
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                passwordInput.setText("");
                confirmInput.setText("");
            }
        });
    }

    public final void initViews() {
        passwordInput = findViewById(R.id.et);
        confirmInput = findViewById(R.id.et2);

        // Same Huawei API 27+ handling as the entry dialog, applied to both fields so they mask
        // input alike.
        if (isHuaweiDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmInput.setInputType(InputType.TYPE_CLASS_TEXT);
            confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        findViewById(R.id.tv_queding).setOnClickListener(this);
        findViewById(R.id.tv_quxiao).setOnClickListener(this);
    }

    public final void initWindow() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp;
        this.setContentView(R.layout.dialog_privacy_psw_settup);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        lp = this.getWindow().getAttributes();

        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.85);
        lp.dimAmount = 0.5f;
        lp.y = -100;
        this.getWindow().setAttributes(lp);
        // Outside taps are ignored; back press still closes the dialog without calling the
        // callback.
        this.setCanceledOnTouchOutside(false);
    }

    public final boolean isHuaweiDevice() {
        String manufacturer = Build.MANUFACTURER;
        if ("HUAWEI".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return false;
    }

    public void showWithCallback(ResultCallback<String> callback) {
        try {
            super.show();
            this.callback = callback;
            // Focus starts on the first password field.
            passwordInput.requestFocus();
            EnvUtils.focusAndShowKeyboard(passwordInput);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_quxiao) {
            dismiss();
            EnvUtils.toggleKeyboard();
        }

        if (v.getId() == R.id.tv_queding) {
            String psw = passwordInput.getText().toString();
            String psw2 = confirmInput.getText().toString();
            // If either field is empty, the dialog stays open with a prompt and nothing is saved.
            if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(psw2)) {
                ToastUtils.showToastInApp("请设置您的密码~");
                return;
            }

            // On a mismatch a toast is shown and both fields keep their text, so the user can
            // correct one.
            if (!psw2.equals(psw)) {
                ToastUtils.showToastInApp("两次密码输入不一致~");
                return;
            }

            // Saved before the callback runs, so the callback can already read the new password.
            PreferenceHelper.putPreference("PASSWORD_PRIVACY", psw);

            if (callback != null) {
                // The result is always the empty string, never the password itself.
                callback.onResult("");
            }
            EnvUtils.toggleKeyboard();
            dismiss();
        }
    }
}
