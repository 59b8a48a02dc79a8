/*
 * Asks the signed-in user for a four-digit SMS code sent to their saved phone number, logs in with
 * it, and calls back with the code on success. Network calls run off the main thread, on a
 * dedicated thread for sending and on the shared pool for verifying, and report back through
 * handler messages that update the UI. Sending starts a 60-second countdown whose remaining
 * seconds exist only in the send button's text. dismiss clears the pending handler messages, which
 * stops the countdown, and both back presses and outside taps are ignored.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

/**
 * 手机号验证弹窗，发送并校验短信验证码
 */
public class PhoneVerificationDialog extends Dialog implements View.OnClickListener{

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_VERIFY_SUCCESS:{
                    // The success message carries the accepted code in obj, which is passed to
                    // onSuccess before the dialog closes.
                    loadingDialog.dismissDialog();
                    if(callback != null){
                        callback.onSuccess((String)msg.obj);
                    }
                    dismiss();
                    break;
                }
                case MSG_VERIFY_FAILED:{
                    // On failure the dialog stays open so the user can retry; obj holds the
                    // exception message.
                    loadingDialog.dismissDialog();
                    ToastUtils.showToastInApp("验证码错误：" + msg.obj);
                    break;
                }
                case MSG_COUNTDOWN_START:{
                    // The countdown starts at 60, with the send button disabled and the first tick
                    // due in one second.
                    sendCodeButton.setText("60 S");
                    sendCodeButton.setEnabled(false);
                    sendEmptyMessageDelayed(MSG_COUNTDOWN_TICK, 1000);
                    break;
                }
                case MSG_COUNTDOWN_TICK:{
                    try {
                        // The remaining time is read back from the button text. For example, "60
                        // S" gives 60 - 1 = 59, and at "1 S" the value drops to 0, which
                        // re-enables the button with the resend text. A parse error is printed and
                        // leaves the button as it is.
                        int seconds = Integer.parseInt(TextUtil.extractDigits(sendCodeButton.getText().toString())) - 1;
                        if (seconds > 0) {
                            sendCodeButton.setText(seconds + " S");
                            sendEmptyMessageDelayed(MSG_COUNTDOWN_TICK, 1000);
                        } else {
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText("重新发送");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case MSG_SEND_FAILED:{
                    ToastUtils.showToastInApp("获取验证码失败，请重试");
                    // Restores the send button so the user can request a code again; the error
                    // message in obj is not shown.
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText("获取验证码");
                    break;
                }
            }
        }
    };

    public LoadingDialog2 loadingDialog;
    /**
     * Message codes; the handler's switch dispatches on them.
     */
    public final int MSG_COUNTDOWN_START = 8192;
    public final int MSG_SEND_FAILED = 8193;
    public final int MSG_COUNTDOWN_TICK = 8194;
    public final int MSG_VERIFY_SUCCESS = 8195;
    public final int MSG_VERIFY_FAILED = 8196;
    public TextView phoneText;
    public Button sendCodeButton;
    public EditText codeInput;
    public VerificationCallback callback;

    public PhoneVerificationDialog(@NonNull Context context, VerificationCallback callback) {
        super(context);
        this.callback = callback;
        setupWindow();
        bindViews();
    }

    @Override
    public void dismiss() {
        if (handler != null){
            // Removes queued ticks and pending results so that a countdown stops once the dialog
            // is closed.
            handler.removeCallbacksAndMessages(null);
        }
        if (loadingDialog != null){
            if(loadingDialog.isDialogShowing()){
                loadingDialog.dismissDialog();
            }
        }
        super.dismiss();
    }

    // 配置窗口样式
    public final void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_phone_verification);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int)(DeviceUtils.getScreenWidth()*0.8);
        params.dimAmount = 0.65f;
        params.y=-10;
        getWindow().setAttributes(params);
        this.setCanceledOnTouchOutside(false);
    }

    public final void bindViews() {
        Button cancelButton = findViewById(R.id.btn_cancel);
        Button confirmButton = findViewById(R.id.btn_confirm);
        sendCodeButton = findViewById(R.id.btn_send_code);
        codeInput = findViewById(R.id.et_verification_code);
        phoneText = findViewById(R.id.tv_phone_number);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
        if(!TextUtils.isEmpty(phoneNumber)){
            phoneText.setText(phoneNumber);
        }
        // Created once and reused for every verification attempt; the handler hides it on both
        // success and failure.
        loadingDialog = new LoadingDialog2(getContext(), "正在验证，请稍候...", false, false, false);

        codeInput.requestFocus();
        // Posted so that the keyboard request runs after the input view has been attached and laid
        // out.
        codeInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null){
                    imm.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

    }

    /**
     * On success it posts COUNTDOWN_START; on an AppException it posts SEND_FAILED with the error
     * message.
     */
    public class SendCodeThread extends Thread{
        public String phoneNumber;
        public String countryCode;
        public SendCodeThread(String phoneNumber, String countryCode){
            this.phoneNumber = phoneNumber;
            this.countryCode = countryCode;
        }

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            try{
                MeituApi.getInstance().sendSmsCode(countryCode, phoneNumber);
                message.what = MSG_COUNTDOWN_START;
            }catch (AppException e){
                e.printStackTrace();
                message.what = MSG_SEND_FAILED;
                message.obj = e.getMessage();
            }
            handler.sendMessage(message);
        }
    }

    /**
     * The saved number is "+8613812345678". Both here and in verifyCode its "86" is dropped, so
     * the code goes to the national number 13812345678 with "86" passed separately, and verifyCode
     * sends "+86" plus the same national number, which leaves the account's number as it was.
     */
    public final void sendCode() {
        String phoneNumber = com.obvetro.meitubao.userlogic.UserSessionManager.getCurrentUser().getPhoneNumber();
        if(TextUtils.isEmpty(phoneNumber)){
            ToastUtils.showToastInApp("请先绑定手机号");
            return;
        }
        phoneNumber = TextUtil.extractDigits(phoneNumber).replaceFirst("^86", "");
        // Disabled before the request so that a second tap cannot send again; the failure message
        // or the end of the countdown re-enables it.
        sendCodeButton.setEnabled(false);
        new SendCodeThread(phoneNumber, "86").start();
    }

    public final void verifyCode(String code){
        String phoneNumber = com.obvetro.meitubao.userlogic.UserSessionManager.getCurrentUser().getPhoneNumber();
        if(TextUtils.isEmpty(phoneNumber)){
            ToastUtils.showToastInApp("手机号为空");
            return;
        }
        String phoneNumberf = TextUtil.extractDigits(phoneNumber).replaceFirst("^86", "");
        // The loading dialog stays up until the handler receives either the success or the failure
        // message.
        loadingDialog.showDialog();
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
               try {
                   // The login number is "+86" followed by the national number left after
                   // stripping the leading 86.
                   MeituApi.getInstance().loginBySms(code, "+86" + phoneNumberf);
                   Message message = handler.obtainMessage();
                   message.what = MSG_VERIFY_SUCCESS;
                   message.obj = code;
                   handler.sendMessage(message);
               } catch (AppException e) {
                   Message message = handler.obtainMessage();
                   message.what = MSG_VERIFY_FAILED;
                   message.obj = e.getMessage();
                   handler.sendMessage(message);
                   DebugLog.error("验证码验证异常：" + e.getMessage());
                   e.printStackTrace();
               }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_cancel){
            // Cancel reports onCancel before closing; no network call is involved.
            if(callback != null){
                callback.onCancel();
            }
            dismiss();
        } else if(view.getId() == R.id.btn_confirm){
            String code = codeInput.getText().toString().trim();
            // Only a trimmed input of exactly four characters passes; the check does not test
            // whether they are digits.
            if(TextUtils.isEmpty(code) || code.length() != 4){
                ToastUtils.showToastInApp("请输入4位验证码");
                return;
            }
            verifyCode(code);
        } else if(view.getId() == R.id.btn_send_code){
            sendCode();
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * onSuccess receives the code the server accepted, and onCancel is called only from the cancel
     * button.
     */
    public interface VerificationCallback{
        void onSuccess(String code);
        void onCancel();
    }
}
