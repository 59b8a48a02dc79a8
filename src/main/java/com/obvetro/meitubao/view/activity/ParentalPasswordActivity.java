/*
 * Collects a four-digit parental password through one text field mirrored by four dot views, then
 * hands the first entry to a PasswordDialog for confirmation. onCreate binds the views, wires the
 * listeners and sets up create mode, then focuses the field and shows the keyboard after 200 ms.
 * Each text change redraws the dots and enables the confirm button only at exactly four
 * characters. Confirming stores the entry in firstPassword and opens the dialog. The dialog's
 * confirm callback saves the password, enables the mode and finishes with RESULT_OK, and its retry
 * callback clears the field for another attempt.
 */
package com.obvetro.meitubao.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.ParentalControlHelper;
import com.obvetro.meitubao.view.ui.dialog.PasswordDialog;

public class ParentalPasswordActivity extends BaseActivity {
    /**
     * This is the only mode value, and mode starts at it; nothing in this class assigns any other
     * value, so every MODE_CREATE check here passes.
     */
    private static final int MODE_CREATE = 1; // 创建密码

    public ImageView backView;
    public TextView titleView;
    public TextView descriptionView;
    public EditText passwordInput;
    /**
     * Four dot views filled in order: view i shows a dot once the input holds more than i
     * characters.
     */
    public TextView[] passwordDigits;
    public Button confirmButton;
    public FrameLayout passwordContainer;

    public int mode = MODE_CREATE; // 默认创建模式
    /**
     * Set when confirm is tapped and passed to the dialog. saveParentalPassword reads the text
     * field again rather than this value.
     */
    public String firstPassword = ""; // 第一次输入的密码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_parental_password);

        findViews();
        setupListeners();
        setupCreateMode();

        // 自动弹出软键盘
        passwordInput.requestFocus();
        // The delay gives the window time to be attached and focused, since an earlier
        // showSoftInput request can be ignored.
        passwordInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 200);
    }

    public final void findViews() {
        backView            = findViewById(R.id.iv_back);
        titleView           = findViewById(R.id.tv_title_bar);
        descriptionView     = findViewById(R.id.tv_description);
        passwordInput       = findViewById(R.id.et_password_input);
        confirmButton       = findViewById(R.id.btn_confirm);
        passwordContainer   = findViewById(R.id.fl_password_container);

        passwordDigits = new TextView[4];
        passwordDigits[0] = findViewById(R.id.tv_password_1);
        passwordDigits[1] = findViewById(R.id.tv_password_2);
        passwordDigits[2] = findViewById(R.id.tv_password_3);
        passwordDigits[3] = findViewById(R.id.tv_password_4);
    }

    public final void setupListeners() {
        // 返回按钮
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 密码输入监听
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 不处理
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both updates take the whole current text, so pasting or deleting is handled the
                // same way as typing one digit.
                updateDigits(s.toString());
                updateConfirmButton(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 不处理
            }
        });

        // 确定按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });

        // 点击密码区域唤起键盘
        passwordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dot area focuses the field and reopens the keyboard, so typing can
                // resume after the keyboard was dismissed.
                if (mode == MODE_CREATE) {
                    passwordInput.requestFocus();
                    showKeyboard();
                }
            }
        });
    }

    public final void setupCreateMode() {
        if (mode == MODE_CREATE) {
            titleView.setText("创建家长密码");
            descriptionView.setText("使用家长密码管理未成年人模式");
            confirmButton.setText("确定");
            passwordContainer.setVisibility(View.VISIBLE);
            // Sets the starting button state from the current text; an empty field has length 0,
            // so the button starts disabled.
            updateConfirmButton(passwordInput.getText().toString());
        }
    }

    public final void updateDigits(String password) {
        for (TextView digit : passwordDigits) {
            // All four views are cleared before refilling, so deleting a digit shrinks the
            // display: "12" leaves two dots and two blanks.
            digit.setText("");
        }
        // The i < 4 bound keeps the index inside the four-view array even if the text grows longer
        // than four characters.
        for (int i = 0; i < password.length() && i < 4; i++) {
            passwordDigits[i].setText("●");
        }
    }

    public final void updateConfirmButton(String password) {
        // Length 3 or 5 both disable the button; only exactly 4 enables it.
        if (mode == MODE_CREATE) {
            // 密码必须输入4位
            confirmButton.setEnabled(password.length() == 4);
        }
    }

    public final void onConfirmClick() {
        // This runs only from the confirm button, which updateConfirmButton enables only at four
        // characters.
        if (mode == MODE_CREATE) {
            // 创建密码：保存第一次输入的密码，显示确认弹窗
            firstPassword = passwordInput.getText().toString();
            showConfirmDialog();
        }
    }

    /**
     * Hides the keyboard, then shows the dialog with the first entry; the result arrives through
     * onConfirm or onRetry.
     */
    public final void showConfirmDialog() {
        // 隐藏软键盘
        hideKeyboard();

        // 显示确认密码弹窗
        PasswordDialog dialog = new PasswordDialog(this, firstPassword, new PasswordDialog.PasswordListener() {
            @Override
            public void onConfirm() {
                // 确认成功，保存密码
                saveParentalPassword();
                // 提示并关闭页面
                onPasswordCreated();
            }

            @Override
            public void onRetry() {
                // 重新创建，清空输入框
                resetInput();
            }
        });

        dialog.show();
    }

    public final void resetInput() {
        // Clearing the text fires the watcher, which blanks the dots and disables the button
        // again.
        passwordInput.setText("");
        passwordInput.requestFocus();
        passwordInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 100);
    }

    public final void saveParentalPassword() {
        String password = passwordInput.getText().toString();
        // Only a four-character value is written; otherwise no preference or helper call is made.
        if (password.length() == 4) {
            // 保存密码到 SharedPreferences
            android.content.SharedPreferences prefs = getSharedPreferences("parental_control", MODE_PRIVATE);
            // Both keys go in one editor, and apply() commits them to memory at once and writes to
            // disk in the background.
            prefs.edit()
                    .putString("password", password)
                    .putBoolean("enabled", true)
                    .apply();

            // 启用未成年人模式
            ParentalControlHelper.setParentalModeEnabled(this, true);
        }
    }

    public final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
        }
    }

    public final void onPasswordCreated() {
        // 密码创建成功，关闭页面
        Toast.makeText(this, "未成年人模式已开启", Toast.LENGTH_LONG).show();

        // RESULT_OK tells the calling screen that a password was created. Leaving through back or
        // the back arrow keeps the Activity default, RESULT_CANCELED.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
