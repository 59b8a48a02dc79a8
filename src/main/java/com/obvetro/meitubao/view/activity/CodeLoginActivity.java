/*
 * Runs a sign-in screen that takes a phone number and an SMS code and, on success, returns
 * RESULT_OK to its caller and closes. onCreate wires the views, dialogs and tappable terms
 * sentence. A confirmed phone entry or a tap on the send area starts SendCodeThread, whose result
 * goes to uiHandler. uiHandler runs the resend countdown by re-posting a tick each second and
 * reading the remaining seconds back from the button label. Login checks the number, the
 * four-character code and the terms box in that order, then calls the API on the thread pool and
 * returns to the main thread through runOnUiThread. The enabled state of sendVcodeLayout is shared
 * between these paths and blocks a second send until a send fails or the countdown ends.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.AgreementDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.PrivacyPolicyDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

import java.util.HashMap;
import java.util.Locale;

/**
 * Login screen for a phone number and an SMS code. The code is sent on its own thread, the resend
 * countdown runs on the main thread through uiHandler, and the login call runs on the shared
 * thread pool.
 */
public class CodeLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * initViews fills these view references, except sendVcodeLayout, loginButton and termsText,
     * which setupTermsText looks up. Code that touches those three must therefore run after
     * setupTermsText.
     */
    public EditText phoneInput;
    public EditText codeInput;
    public ImageView termsCheck;
    public TextView sendCodeButton;
    public ConstraintLayout sendVcodeLayout;
    public TextView countryNumView;
    /**
     * Created in prepareBinding during onCreate, before any handler message or login result can
     * reach the dismiss calls.
     */
    public LoadingDialog2 loadingDialog;
    public Button loginButton;
    public TextView termsText;

    /**
     * Message codes for uiHandler. They only need to differ from each other, because no other
     * sender uses this handler.
     */
    public final int msgCountdownStart = 8192;
    public final int msgSendFailed = 8193;
    public final int msgCountdownTick = 8194;
    public final int msgDismissLoading = 8195;

    /**
     * Sends one SMS code for the given number and country code off the main thread. It reaches the
     * activity's views only through the outer uiHandler and sendVcodeLayout.
     */
    public class SendCodeThread extends Thread {
        public String phone;
        public String countryCode;

        public SendCodeThread(String phone, String countryCode) {
            this.phone = phone;
            this.countryCode = countryCode;
            // This runs in the constructor on the creating thread, which is the main thread in
            // onClick, so the send area is disabled before start(). A second tap cannot start
            // another send; only msgSendFailed or the end of the countdown enables it again.
            sendVcodeLayout.setEnabled(false);
        }

        @Override
        public void run() {
            // The message comes from uiHandler, so the result is handled on the handler's thread,
            // not on this one.
            Message msg = uiHandler.obtainMessage();
            try {
                // This network call blocks. Any AppException becomes msgSendFailed, with the
                // exception message in obj for the toast.
                MeituApi.getInstance().sendSmsCode(countryCode, phone);
                msg.what = msgCountdownStart;
            } catch (AppException e) {
                e.printStackTrace();
                msg.what = msgSendFailed;
                msg.obj = e.getMessage();
            }
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * The handler is created without a Looper argument during field initialisation, which runs on
     * the main thread when the activity is built. Every message is therefore handled on the main
     * thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case msgCountdownStart: {
                    // Seeds the countdown. The number in this label is the only countdown state;
                    // the tick case reads it back, so the label must keep its digits while
                    // counting.
                    sendCodeButton.setText("60 S");
                    sendEmptyMessageDelayed(msgCountdownTick, 1000);
                    break;
                }
                case msgSendFailed: {
                    // Shows the API error text, re-enables the send area and sets the resend label
                    // so the user can retry at once.
                    ToastUtils.showToastInApp((String) message.obj);
                    sendVcodeLayout.setEnabled(true);
                    sendCodeButton.setText(R.string.login_resend);
                    break;
                }
                case msgCountdownTick: {
                    try {
                        // Example: "60 S" gives 60, so vs is 59 and the label becomes "59 S". At
                        // "1 S", vs is 0, the send area is re-enabled, the label changes and no
                        // further tick is queued, about sixty seconds after the send succeeded.
                        int vs = Integer.parseInt(TextUtil.extractDigits(sendCodeButton.getText().toString())) - 1;
                        if (vs > 0) {
                            sendCodeButton.setText(vs + " S");
                            sendEmptyMessageDelayed(msgCountdownTick, 1000);
                        } else {
                            sendVcodeLayout.setEnabled(true);
                            sendCodeButton.setText(R.string.login_send_again);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case msgDismissLoading: {
                    loadingDialog.dismissDialog();
                    break;
                }
            }
        }
    };
    public AgreementDialog agreementDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_login);
        // Order matters. initViews sets termsCheck and the input fields that setupTermsText and
        // prepareBinding use, and prepareBinding creates loadingDialog before any message or login
        // result can dismiss it.
        initViews();
        init();
        prepareBinding();
        setupTermsText();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Makes this activity the click listener for the terms box, send area and login button. It
     * then builds the terms sentence with colour and click spans on the two document names.
     */
    public final void setupTermsText() {
        termsCheck.setOnClickListener(this);
        sendVcodeLayout = (ConstraintLayout) findViewById(R.id.cli_send_vcode);
        sendVcodeLayout.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.bt_login);
        loginButton.setOnClickListener(this);

        termsText = (TextView) findViewById(R.id.tv_login_terms);
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        String agreementName = getString(R.string.warning_privacy_msg1);
        String privacyName = getString(R.string.warning_privacy_msg2);
        String termsSentence = String.format("我已阅读并同意%s和%s", agreementName, privacyName);
        SpannableStringBuilder termsSpans = new SpannableStringBuilder(termsSentence);
        // Offsets are taken in the composed sentence. The fixed prefix is 7 characters, so
        // agreementName starts at 7 and privacyName starts at 7 + agreementName.length() + 1.
        int indexOfAgreement = termsSentence.lastIndexOf(agreementName);
        int indexOfPrivacy = termsSentence.lastIndexOf(privacyName);
        // The colour spans cover each whole name, title marks included, in the same opaque ARGB
        // colour the click spans paint.
        termsSpans.setSpan(new ForegroundColorSpan(0xff179257), indexOfAgreement, indexOfAgreement + agreementName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        termsSpans.setSpan(new ForegroundColorSpan(0xff179257), indexOfPrivacy, indexOfPrivacy + privacyName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan agreementClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the in-app web screen with the agreement title and AppUtils2's agreement
                // URL, passed under the literal keys EXTRA_TITLE and EXTRA_URL.
                Intent intent = new Intent(CodeLoginActivity.this, SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", getString(R.string.user_agreement));
                intent.putExtra("EXTRA_URL", AppUtils2.getEulaUrl());
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // super applies the default link colour and underline. The colour is then
                // overwritten so the link matches its colour span, while the underline stays.
                super.updateDrawState(paint);
                paint.setColor(0xff179257);
            }
        };
        // The clickable part leaves out the surrounding title marks
        termsSpans.setSpan(agreementClickSpan,
                agreementName.startsWith("\u300a") ? indexOfAgreement + 1 : indexOfAgreement,
                agreementName.endsWith("\u300b") ? indexOfAgreement + agreementName.length() - 1 : indexOfAgreement + agreementName.length()
                , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan privacyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same as the agreement link, but with the privacy title and AppUtils2's privacy
                // URL.
                Intent intent = new Intent(CodeLoginActivity.this, SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", getString(R.string.privacy));
                intent.putExtra("EXTRA_URL", AppUtils2.getPrivacyUrl());
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(0xff179257);
            }
        };
        // Example: a six-character name that starts and ends with title marks, found at index 20,
        // gets a colour span of 20 to 26 and a click span of 21 to 25.
        termsSpans.setSpan(privacyClickSpan,
                privacyName.startsWith("\u300a") ? indexOfPrivacy + 1 : indexOfPrivacy,
                privacyName.endsWith("\u300b") ? indexOfPrivacy + privacyName.length() - 1 : indexOfPrivacy + privacyName.length()
                , Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        termsText.setText(termsSpans);
    }

    /**
     * Looks up the inputs and attaches the phone watcher that can offer an SMS send. It also works
     * out a default country dialing code.
     */
    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_vcode);
        termsCheck = (ImageView) findViewById(R.id.iv_login_terms);
        sendCodeButton = (TextView) findViewById(R.id.bt_sent_vcode);
        countryNumView = (TextView) findViewById(R.id.tv_country_num);

        countryNumView.setOnClickListener(this);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit. Whenever the field holds a number that isValidPhone
                // accepts, such as after the eleventh digit is typed, a confirm dialog opens
                // again.
                if (isValidPhone(phoneInput.getText().toString())) {
                    new CommonDialog(CodeLoginActivity.this,
                            "确认发送验证码",
                            "将发送验证码短信到：" + "86" + phoneInput.getText().toString(),
                            "发送", "取消", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            // Dismissing the dialog triggers the send through the send area's
                            // click, but only while that area is enabled. No second send starts
                            // during a pending send or a running countdown.
                            if (sendVcodeLayout.isEnabled()) {
                                sendVcodeLayout.performClick();
                            }
                        }
                    }).show();
                }
            }
        });

        String defCode = "";

        // The default comes first from the signed-in user, unless its code is the -1 sentinel.
        // Otherwise it comes from RepairedPicDao, looked up by the locale's country name, where -1
        // again means none. Failing both, it stays empty.
        User user = SessionState.currentUser;
        if (user != null && user.getCountryCode() != -1) {
            defCode = String.valueOf(SessionState.currentUser.getCountryCode());
        }

        if (TextUtils.isEmpty(defCode)) {
            // getDisplayCountry(Locale.US) gives the English country name whatever the UI
            // language, so the lookup key does not depend on the device language.
            String country = Locale.getDefault().getDisplayCountry(Locale.US);
            int phoneCode = RepairedPicDao.getInstance().countPaintings(country);
            if (phoneCode != -1) {
                defCode = String.valueOf(phoneCode);
            }
        }

    }

    /**
     * Accepts only 11-character strings: 13, 18 or 17 followed by a digit (0 to 8 for 17), or 15
     * followed by any character but 4, or 145 or 147, each followed by digits up to 11 characters.
     * Null and empty give false. For example, 13812345678 passes, while 15412345678 and
     * 19912345678 fail.
     */
    public static boolean isValidPhone(String num) {
        if (num == null)
            return false;
        if (!TextUtils.isEmpty(num) && num.matches("^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(147|145))\\d{8}$")) {
            return true;
        }
        return false;
    }

    /**
     * Queues focus and the soft keyboard for the phone field, creates the loading dialog and
     * starts the terms box unticked.
     */
    public final void prepareBinding() {
        // post runs the focus and keyboard request on a later main-thread pass, after
        // setContentView and the rest of onCreate have finished.
        phoneInput.post(new Runnable() {
            @Override
            public void run() {
                phoneInput.requestFocus();
                InputMethodManager
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        loadingDialog = new LoadingDialog2(this, "正在绑定,请稍候...", false, false, false);
        // The selected state stands for the ticked terms box; onClick toggles it and the login
        // check reads it.
        termsCheck.setSelected(false);
    }

    /**
     * Builds the agreement dialog up front; confirming it leaves the screen through onBackPressed.
     */
    @SuppressLint("HandlerLeak")
    public final void init() {
        agreementDialog = new AgreementDialog(this,
                getString(R.string.bindphone_agreement_affirm),
                getString(R.string.bindphone_agreement_deny),
                new ActionCallback() {
                    @Override
                    public void onConfirm() {
                        onBackPressed();
                    }

                    @Override
                    public void onDismiss() {

                    }
                });
    }

    /**
     * One listener handles back, the terms box, the send area and login, and chooses among them by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_login_terms:
                // Flips the ticked state that the login path checks.
                if (termsCheck.isSelected()) termsCheck.setSelected(false);
                else termsCheck.setSelected(true);
                break;
            case R.id.cli_send_vcode:
                String phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToastInApp(getString(R.string.customtoast_phone_number_should_not_be_null));
                    return;
                }
                // Focus moves to the code field before the number check. On a bad number, the
                // keyboard is sent back to the phone field.
                codeInput.requestFocus();
                // This is looser than isValidPhone: any 11 characters starting with 1 but not 10
                // pass. For example, 19912345678 is sent here although the watcher would not offer
                // it.
                if (phone.length() == 11 && phone.startsWith("1") && !phone.startsWith("10")) {
                    // 发送验证码
                    new SendCodeThread(phone, "86").start();
                } else {
                    ToastUtils.showToastInApp(getString(R.string.customtoast_phone_number_wrong));
                    DeviceUtils.showKeyboardDelayed(phoneInput);
                    return;
                }
                break;

            case R.id.bt_login: {
                String phoneText = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phoneText)) {
                    ToastUtils.showToastInApp("手机号码不能为空");
                    DeviceUtils.showKeyboardDelayed(phoneInput);
                    return;
                } else if (phoneText.length() != 11 || !phoneText.startsWith("1") || phoneText.startsWith("10")) {
                    ToastUtils.showToastInApp("手机号码格式不正确");
                    DeviceUtils.showKeyboardDelayed(phoneInput);
                    return;
                }
                String code = codeInput.getText().toString();
                // The code must be exactly four characters; its content is not checked here.
                if (TextUtils.isEmpty(code) || code.length() != 4) {
                    ToastUtils.showToastInApp(AppTu.getInstance().getString(R.string.customtoast_input_four_code));
                    DeviceUtils.showKeyboardDelayed(codeInput);
                    return;
                } else if (!termsCheck.isSelected()) {
                    // If the terms box is not ticked, the policy dialog opens. Its dismiss ticks
                    // the box and clicks login again, so every check reruns and, with unchanged
                    // inputs, the flow reaches the login call.
                    new PrivacyPolicyDialog(this, new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            termsCheck.setSelected(true);
                            loginButton.performClick();
                        }
                    }).show();
                    return;
                } else {
                    // Login is disabled before the pool task is queued, so repeated taps cannot
                    // start a second login. Only the failure path enables it again, because
                    // success finishes the screen.
                    loginButton.setEnabled(false);
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // code and phoneText are captured locals. The number goes out with
                                // a +86 prefix here, unlike the separate country code that
                                // sendSmsCode receives.
                                MeituApi.getInstance().loginBySms(code, "+86" + phoneText);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Back on the main thread, RESULT_OK goes to the activity
                                        // that started this one, and then the screen closes.
                                        loadingDialog.dismissDialog();
                                        CodeLoginActivity.this.setResult(Activity.RESULT_OK);
                                        ToastUtils.showToastInApp("绑定成功");
                                        CodeLoginActivity.this.finish();

                                    }
                                });
                            } catch (AppException e) {
                                // On failure the screen stays open, the loading dialog is closed
                                // and login is enabled again.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismissDialog();
                                        loginButton.setEnabled(true);
                                        ToastUtils.showToastInApp("绑定手机号失败：" + e.getMessage());
                                    }
                                });
                                // The log is written on the pool thread after the failure UI is
                                // queued, so the toast and the log entry may appear in either
                                // order.
                                DebugLog.error("绑定手机号异常：" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Drops queued countdown ticks and any other pending messages, so none of them runs
            // against this activity's views after destroy.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Maps dialing-code strings to country-name string resource ids. An instance initializer in an
     * anonymous HashMap subclass fills it, and that subclass holds a reference to this activity.
     * Keys match as whole strings, so 1 and the four-digit codes starting with 1 are separate
     * entries.
     */
    public HashMap<String, Integer> countryCodeNames = new HashMap<String, Integer>() {{
        put("93", R.string.afghanistan);
        put("355", R.string.albania);
        put("213", R.string.algeria);
        put("376", R.string.andorra);
        put("244", R.string.angola);
        put("1264", R.string.anguilla);
        put("1268", R.string.antigua_and_barbuda);
        put("54", R.string.argentina);
        put("374", R.string.armenia);
        put("297", R.string.aruba);
        put("247", R.string.ascension);
        put("61", R.string.australia);
        put("43", R.string.austria);
        put("994", R.string.azerbaijan);
        put("1242", R.string.bahamas);
        put("973", R.string.bahrain);
        put("880", R.string.bangladesh);
        put("1246", R.string.barbados);
        put("375", R.string.belarus);
        put("32", R.string.belgium);
        put("501", R.string.belize);
        put("229", R.string.benin);
        put("1441", R.string.bermuda);
        put("975", R.string.bhutan);
        put("591", R.string.bolivia);
        put("387", R.string.bosnia_and_herzegovina);
        put("267", R.string.botswana);
        put("55", R.string.brazil);
        put("673", R.string.brunei);
        put("359", R.string.bulgaria);
        put("226", R.string.burkina_faso);
        put("95", R.string.burma);
        put("257", R.string.burundi);
        put("237", R.string.cameroon);
        // 1 is the dialing code shared across North America, so one resource covers both
        // countries.
        put("1", R.string.canada_usa);
        put("238", R.string.cape_verde);
        put("1345", R.string.cayman);
        put("236", R.string.central_african_republic);
        put("235", R.string.chad);
        put("56", R.string.chile);
        put("86", R.string.china);
        put("57", R.string.colombia);
        put("269", R.string.comoros);
        put("242", R.string.congo);
        put("682", R.string.cook);
        put("506", R.string.costa_rica);
        put("385", R.string.croatia);
        put("53", R.string.cuba);
        put("357", R.string.cyprus);
        put("420", R.string.czech_republic);
        put("45", R.string.denmark);
        put("253", R.string.djibouti);
        put("1767", R.string.dominica_federation);
        put("1809", R.string.dominica_rep);
        put("670", R.string.east_timor);
        put("593", R.string.ecuador);
        put("20", R.string.egypt);
        put("240", R.string.equatorial_guinea);
        put("372", R.string.estonia);
        put("251", R.string.ethiopia);
        put("298", R.string.faroe_islands);
        put("679", R.string.fiji);
        put("358", R.string.finland);
        put("33", R.string.france);
        put("594", R.string.french_guiana);
        put("689", R.string.french_polynesia);
        put("241", R.string.gabon);
        put("220", R.string.gambia);
        put("995", R.string.georgia);
        put("49", R.string.germany);
        put("233", R.string.ghana);
        put("350", R.string.gibraltar);
        put("30", R.string.greece);
        put("299", R.string.greenland);
        put("1473", R.string.grenada);
        put("590", R.string.guadeloupe);
        put("1671", R.string.guam);
        put("502", R.string.guatemala);
        put("224", R.string.guinea);
        put("245", R.string.guinea_bissau);
        put("592", R.string.guyana);
        put("509", R.string.haiti);
        put("504", R.string.honduras);
        put("852", R.string.hongkong);
        put("36", R.string.hungary);
        put("354", R.string.iceland);
        put("91", R.string.india);
        put("62", R.string.indonesia);
        put("98", R.string.iran);
        put("964", R.string.iraq);
        put("353", R.string.ireland);
        put("972", R.string.israel);
        put("39", R.string.italy);
        put("225", R.string.ivory_coast);
        put("1876", R.string.jamaica);
        put("81", R.string.japan);
        put("962", R.string.jordan);
        put("855", R.string.kampuchea);
        put("327", R.string.kazakstan);
        put("254", R.string.kenya);
        put("686", R.string.kiribati);
        put("82", R.string.korea);
        put("965", R.string.kuwait);
        put("996", R.string.kyrgyzstan);
        put("856", R.string.laos);
        put("371", R.string.latvia);
        put("961", R.string.lebanon);
        put("266", R.string.lesotho);
        put("231", R.string.liberia);
        put("218", R.string.libya);
        put("423", R.string.liechtenstein);
        put("370", R.string.lithuania);
        put("352", R.string.luxembourg);
        put("853", R.string.macao);
        put("389", R.string.macedonia);
        put("261", R.string.madagascar);
        put("265", R.string.malawi);
        put("60", R.string.malaysia);
        put("960", R.string.maldives);
        put("223", R.string.mali);
        put("356", R.string.malta);
        put("1670", R.string.mariana);
        put("596", R.string.martinique);
        put("222", R.string.mauritania);
        put("230", R.string.mauritius);
        put("52", R.string.mexico);
        put("373", R.string.moldova);
        put("377", R.string.monaco);
        put("976", R.string.mongolia);
        put("382", R.string.montenegro);
        put("1664", R.string.montserrat);
        put("212", R.string.morocco);
        put("258", R.string.mozambique);
        put("264", R.string.namibia);
        put("674", R.string.nauru);
        put("977", R.string.nepal);
        put("599", R.string.netheriands_antilles);
        put("31", R.string.netherlands);
        put("687", R.string.new_caledonia);
        put("64", R.string.new_zealand);
        put("505", R.string.nicaragua);
        put("227", R.string.niger);
        put("234", R.string.nigeria);
        put("850", R.string.north_korea);
        put("47", R.string.norway);
        put("968", R.string.oman);
        put("92", R.string.pakistan);
        put("680", R.string.palau);
        put("970", R.string.palestinian);
        put("507", R.string.panama);
        put("675", R.string.papua_new_cuinea);
        put("595", R.string.paraguay);
        put("51", R.string.peru);
        put("63", R.string.philippines);
        put("48", R.string.poland);
        put("351", R.string.portugal);
        put("1787", R.string.puerto_rico);
        put("974", R.string.qatar);
        put("262", R.string.reunion);
        put("40", R.string.romania);
        // 7 likewise maps to a single resource named for two countries.
        put("7", R.string.russia_kazakhstan);
        put("250", R.string.rwanda);
        put("1869", R.string.saint_kitts_and_nevis);
        put("1758", R.string.saint_lueia);
        put("1784", R.string.saint_vincent);
        put("503", R.string.salvador);
        put("684", R.string.samoa_eastern);
        put("685", R.string.samoa_western);
        put("378", R.string.san_marino);
        put("239", R.string.sao_tome_and_principe);
        put("966", R.string.saudi_arabia);
        put("221", R.string.senegal);
        put("248", R.string.seychelles);
        put("232", R.string.sierra_leone);
        put("65", R.string.singapore);
        put("421", R.string.slovakia);
        put("386", R.string.slovenia);
        put("677", R.string.solomon_is);
        put("252", R.string.somali);
        put("27", R.string.south_africa);
        put("211", R.string.south_sudan);
        put("34", R.string.spain);
        put("94", R.string.sri_lanka);
        put("249", R.string.sudan);
        put("597", R.string.suriname);
        put("268", R.string.swaziland);
        put("46", R.string.sweden);
        put("41", R.string.switzerland);
        put("963", R.string.syria);
        put("886", R.string.taiwan);
        put("992", R.string.tajikstan);
        put("255", R.string.tanzania);
        put("66", R.string.thailand);
        put("228", R.string.togo);
        put("676", R.string.tonga);
        put("1868", R.string.trinidad_tobago);
        put("216", R.string.tunisia);
        put("90", R.string.turkey);
        put("993", R.string.turkmenistan);
        put("1649", R.string.turks_and_caicos_islands);
        put("256", R.string.uganda);
        put("380", R.string.ukraine);
        put("971", R.string.united_arab_emirates);
        put("44", R.string.united_kingdom);
        put("598", R.string.uruguay);
        put("998", R.string.uzbekistan);
        put("678", R.string.vanuatu);
        put("58", R.string.venezuela);
        put("84", R.string.vietnam);
        put("1340", R.string.virgin_islands_british);
        put("1284", R.string.virgin_islands_us);
        put("967", R.string.yemen);
        put("381", R.string.yugoslavia);
        put("243", R.string.zaire);
        put("260", R.string.zambia);
        put("263", R.string.zimbabwe);
    }};

}
