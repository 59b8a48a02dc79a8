/*
 * Asks for the four-digit parental password and finishes with RESULT_OK when ParentalControlHelper
 * accepts it, or with RESULT_CANCELED when the user backs out. One EditText drives four digit
 * views. When the text reaches four characters, a check is scheduled on the shared handler after
 * 500 ms, and any later edit cancels it. A wrong password shows the error text, shakes the digit
 * area and clears the input after 300 ms. "Forgot password" opens a phone verification dialog
 * whose success also returns RESULT_OK, or starts one-key login when no phone number is bound.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.ParentalControlHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.view.ui.dialog.PhoneVerificationDialog;

public class PasswordInputActivity extends BaseActivity {

    public ImageView backView;
    public EditText passwordInput;
    public TextView[] digitViews;
    public TextView errorView;
    public TextView forgotView;
    public FrameLayout passwordContainer;
    /**
     * Created with the Activity on the main thread and shared by the pending verification and the
     * delayed clearing after an error.
     */
    public Handler handler = new Handler();
    /**
     * Holds the most recently scheduled check so the next text change can remove it; it stays null
     * until the first four-character entry.
     */
    private Runnable pendingVerify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_password_input);

        findViews();
        setupClickListeners();
        setupInput();
    }

    public final void findViews() {
        backView = findViewById(R.id.iv_back);
        passwordInput = findViewById(R.id.et_password_input);
        digitViews = new TextView[4];
        digitViews[0] = findViewById(R.id.tv_password_1);
        digitViews[1] = findViewById(R.id.tv_password_2);
        digitViews[2] = findViewById(R.id.tv_password_3);
        digitViews[3] = findViewById(R.id.tv_password_4);
        errorView = findViewById(R.id.tv_error);
        forgotView = findViewById(R.id.tv_forgot_password);
        passwordContainer = findViewById(R.id.fl_password_container);
    }

    public final void setupClickListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回取消结果
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // 忘记密码
        forgotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断手机号是否存在
                String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
                // Only a non-empty phone number leads to the verification dialog; an empty or null
                // one goes to the login branch.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // 显示验证码重置弹窗
                    PhoneVerificationDialog dialog = new PhoneVerificationDialog(PasswordInputActivity.this, new PhoneVerificationDialog.VerificationCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // 验证码验证成功，返回成功结果
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            // 取消验证，不做任何操作
                        }
                    });
                    dialog.show();
                } else {
                    // With no phone number, one-key login starts; its RESULT_OK comes back through
                    // onActivityResult.
                    ToastUtils.showToastInApp("请先绑定手机号");
                    // 手机号不存在，启动一键登录流程
                    OneKeyLoginUtil.startOneKeyLogin(PasswordInputActivity.this);
                }
            }
        });
    }

    public final void setupInput() {
        // 自动聚焦输入框并弹出键盘
        passwordInput.requestFocus();
        
        // 显示键盘
        passwordInput.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the view's queue so the keyboard request runs after the current layout
                // pass, not during onCreate.
                InputMethodManager imm = 
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // 监听输入
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 更新数字显示
                updateDigits(s.toString());
                // The removal happens before the length test, so replacing one digit while the
                // length stays at four still drops the old check and schedules one with the new
                // text.
                handler.removeCallbacks(pendingVerify);

                // 输入满4位时自动验证
                if (s.length() == 4) {
                    // Waits 500 ms so the fourth digit is visible before the check. The text is
                    // copied now, and any change before the runnable runs cancels this check.
                    final String password = s.toString();
                    pendingVerify = new Runnable() {
                        @Override
                        public void run() {
                            verifyPassword(password);
                        }
                    };
                    handler.postDelayed(pendingVerify, 500);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public final void updateDigits(String password) {
        // Shows the typed characters themselves, unlike the dots in ParentalPasswordActivity: "95"
        // gives "9", "5", blank, blank.
        for (int i = 0; i < digitViews.length; i++) {
            if (i < password.length()) {
                digitViews[i].setText(String.valueOf(password.charAt(i)));
            } else {
                digitViews[i].setText("");
            }
        }
    }

    /**
     * ParentalControlHelper.checkPassword decides the outcome: true ends the screen with
     * RESULT_OK, false shows the error.
     */
    public final void verifyPassword(String password) {
        // 验证密码
        if (ParentalControlHelper.checkPassword(this, password)) {
            // 密码正确 - 返回成功结果
            setResult(RESULT_OK);
            finish();
        } else {
            // 密码错误
            showError();
        }
    }

    public final void showError() {
        // Nothing in this class hides the error text again, so it stays visible during later
        // attempts.
        errorView.setVisibility(View.VISIBLE);

        // 抖动动画
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
        // Clearing waits 300 ms after the shake starts, so the wrong digits are still shown while
        // the area shakes.
        passwordContainer.startAnimation(shake);

        // 清空密码
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // setText("") fires the watcher, which also blanks the digits and removes any
                // pending check; length 0 schedules nothing.
                passwordInput.setText("");
                updateDigits("");
                // 确保输入框保持焦点
                passwordInput.requestFocus();
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        // 用户主动返回，设置取消结果
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with request code 1001 is passed on; other results leave the screen
        // open.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // 登录成功，返回给调用方
            setResult(RESULT_OK);
            finish();
        }
    }
}
