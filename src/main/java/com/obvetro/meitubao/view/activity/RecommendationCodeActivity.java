/*
 * Lets the user type or paste an invite code, checks it locally as a positive integer, then sends
 * it through MeituApi on the ThreadPoolOperator pool while a loading dialog shows. The
 * submitEnabled flag blocks a second submit while a request is running. Results return to the UI
 * thread through runOnUiThread, and every exit leads to HomeActivity. initViews must run after
 * setContentView because it looks up each view by id.
 */
package com.obvetro.meitubao.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

/**
 * Invite-code entry screen. Every way out (back, cancel, success) goes through onBackPressed,
 * which opens HomeActivity flagged as a first install and a new user and closes this screen.
 */
public class RecommendationCodeActivity extends BaseActivity implements View.OnClickListener {
    public EditText etCode;
    public TextView tvDes;
    public TextView tvHint;
    public ImageView ivBack;
    public LoadingDialog2 loadingDialog;
    /**
     * Cleared when a request starts and set back only when it fails; success leaves the screen, so
     * it stays false then.
     */
    public boolean submitEnabled = true;

    public final void initViews() {
        // Created once here and reused for every submit attempt.
        loadingDialog = new LoadingDialog2(this, "正在核验,请稍候~", false, false, false);
        tvHint = findViewById(R.id.tv_hint);
        tvDes = findViewById(R.id.tv_des);
        ivBack = findViewById(R.id.iv_back);
        etCode = findViewById(R.id.et_code);
        // Posted so focus and the soft keyboard are requested after the field is attached to the
        // window rather than during onCreate.
        etCode.post(new Runnable() {
            @Override
            public void run() {
                etCode.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) RecommendationCodeActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etCode, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        ivBack.setOnClickListener(this);
        // Read once when the screen is built from the shared AppConfig value.
        tvDes.setText(AppConfig.inviteHintText);

        findViewById(R.id.tv_quxiao).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_paste).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Starts HomeActivity with these extras and finishes this screen.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("extra_is_first_install", true);
        intent.putExtra("isNewUser", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the first clip item is used; an empty clipboard or an item with no text (getText
        // returns null) leaves the field unchanged.
        if (v.getId() == R.id.tv_paste) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence text = clip.getItemAt(0).getText();
                if (text != null) {
                    etCode.setText(text);
                }
            }
        }
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
        if (v.getId() == R.id.tv_quxiao) {
            onBackPressed();
        }
        // Separate ifs rather than else-if; each id differs, so at most one branch runs per click.
        if (v.getId() == R.id.tv_ok) {
            if (!submitEnabled) {
                return;
            }
            // submit code
            final String code = etCode.getText().toString();
            // Example: "123" passes; "0" and "-5" fail the check below; "abc", " 12" or
            // "99999999999" (out of int range) make parseInt throw. Every failure shows the same
            // toast and returns before any request.
            try {
                int i = Integer.parseInt(code);
                if (i <= 0) throw new RuntimeException("");
            } catch (Exception e) {
                ToastUtils.showToastInApp("请输入正确的邀请码~");
                return;
            }
            // Disabled before the dialog and the background task, so a fast second tap on OK
            // returns at the check above.
            submitEnabled = false;
            loadingDialog.showDialog();
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocking network call on the pool thread; all view work after it is
                        // posted back to the UI thread.
                        final String result = MeituApi.getInstance().addInviteCode(code);
                        // On success the server's message is toasted and the screen leaves through
                        // onBackPressed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismissDialog();
                                tvHint.setVisibility(View.GONE);
                                ToastUtils.showToastInApp(result);
                                onBackPressed();
                            }
                        });
                    } catch (final AppException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismissDialog();
                                submitEnabled = true;
                                ToastUtils.showToastInApp("" + e.getMessage());
                                tvHint.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since that method finds every view in it.
        setContentView(R.layout.act_recommendationcode);
        initViews();
    }


}
