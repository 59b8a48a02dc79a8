/*
 * Screen that lets the current user request an SMS code for their mainland-China mobile number and
 * log in with it. onCreate reads the user's stored phone number, closes the screen if it is
 * missing or too short, and otherwise pre-fills the phone field before wiring the buttons. The
 * send button starts a SendCodeThread, which requests the code off the UI thread and posts the
 * outcome to the handler; the handler then runs a 60-second countdown held in the button's own
 * text. The login button checks the number and a four-character code, then calls loginBySms on a
 * pool thread and finishes with RESULT_OK on success. A static map from dialing prefix to
 * country-name string resource is also kept here.
 */
package com.obvetro.meitubao.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("ALL")
public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * What codes for the messages the handler switches on; the send thread posts
     * MSG_COUNTDOWN_START or MSG_SEND_FAILED, and the handler reposts MSG_COUNTDOWN_TICK to
     * itself.
     */
    public final int MSG_COUNTDOWN_START = 8192, MSG_SEND_FAILED = 8193, MSG_COUNTDOWN_TICK = 8194, MSG_DISMISS_DIALOG = 8195;
    public EditText phoneInput, codeInput;
    public TextView sendCodeButton;
    public LoadingDialog2 loadingDialog;
    /**
     * Starts empty and is replaced in onCreate with the stored number, which initViews may shorten
     * by dropping a "+86" prefix.
     */
    public String phoneNumber = "";

    /**
     * All three buttons route to this activity's onClick, which tells them apart by view id.
     */
    public final void setClickListeners() {
        findViewById(R.id.bt_send_vcode).setOnClickListener(this);
        findViewById(R.id.bt_login).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Looks up the input views and pre-fills the phone field from phoneNumber, so onCreate must
     * set phoneNumber before calling this.
     */
    public final void initViews() {
        phoneInput = findViewById(R.id.et_phone);

        //去除+86字样
        if (phoneNumber.startsWith("+86")) {
            phoneNumber = phoneNumber.substring(3, phoneNumber.length());
        }
        phoneInput.setText(phoneNumber);
        codeInput = findViewById(R.id.et_vcode);
        sendCodeButton = findViewById(R.id.bt_send_vcode);
        // The country code comes from the current session user when present and not -1, and is
        // otherwise left empty for the fallback below.
        String countryCode = SessionState.currentUser==null||SessionState.currentUser.getCountryCode()==-1?"":String.valueOf(SessionState.currentUser.getCountryCode());
        if(TextUtils.isEmpty(countryCode)){
            // Fallback: the device locale's country name, rendered in English, is passed to
            // RepairedPicDao, and a result of -1 leaves countryCode empty.
            String country = Locale.getDefault().getDisplayCountry(Locale.US);
            int code = RepairedPicDao.getInstance().countPaintings(country);
            if (code != -1) {
                countryCode = String.valueOf(code);
            }
        }
    }

    /**
     * Handles the send-code, login and back buttons; both network actions run off the UI thread
     * and report back to it.
     */
    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.bt_send_vcode://发送验证码
               String phoneNumber = phoneInput.getText().toString();
               if (TextUtils.isEmpty(phoneNumber)) {
                   ToastUtils.showToastInApp(getString(R.string.customtoast_phone_number_should_not_be_null));
                   return;
               }
               // Focus moves to the code field before the format check, so a valid number leaves
               // the cursor ready for the code.
               codeInput.requestFocus();
               // Accepted numbers are exactly 11 characters, start with "1" and not "10":
               // "13812345678" passes, while "10812345678" and "1381234567" are rejected.
               if (phoneNumber.length() != 11 || !phoneNumber.startsWith("1") || phoneNumber.startsWith("10")) {
                   ToastUtils.showToastInApp(getString(R.string.customtoast_phone_number_wrong));
                   DeviceUtils.showKeyboardDelayed(phoneInput);
                   return;
               }
               // The country code is passed as "86" without a plus; the thread's constructor
               // disables the send button before the request starts.
               new SendCodeThread(phoneNumber, "86").start();
               break;
           case R.id.bt_login://登录
               String phoneNumber2 = phoneInput.getText().toString();
               if (TextUtils.isEmpty(phoneNumber2)) {
                   ToastUtils.showToastInApp("手机号码不能为空");
                   DeviceUtils.showKeyboardDelayed(phoneInput);//弹出输入键盘
                   return;
               }
               // Same format rule as for sending, so login cannot be tried with a number the send
               // path would reject.
               if (phoneNumber2.length() != 11 || !phoneNumber2.startsWith("1") || phoneNumber2.startsWith("10")) {
                   ToastUtils.showToastInApp("手机号码格式不正确");
                   DeviceUtils.showKeyboardDelayed(phoneInput);//弹出输入键盘
                   return;
               }
               final String code = codeInput.getText().toString();
               // The code must be exactly four characters; only the length is checked, not whether
               // they are digits.
               if (TextUtils.isEmpty(code)|| code.length() != 4) {
                   ToastUtils.showToastInApp(AppTu.getInstance().getString(R.string.customtoast_input_four_code));
                   DeviceUtils.showKeyboardDelayed(codeInput);
                   return;
               }

               // Disabling the login button blocks repeat submissions while the request runs; only
               // the failure path turns it back on.
               v.setEnabled(false);
               ThreadPoolOperator.getInstance().execute(new Runnable() {
                   @Override
                   public void run() {
                       try {
                           // Unlike the send request, the number goes to loginBySms with "+86"
                           // prefixed, e.g. "+8613812345678", with the code as first argument.
                           MeituApi.getInstance().loginBySms(code, "+86"+phoneNumber2);
                           // UI work is posted back to the main thread; setting RESULT_OK before
                           // finish tells the calling screen the login succeeded.
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   loadingDialog.dismissDialog();
                                   setResult(RESULT_OK);
                                   finish();
                               }
                           });
                       } catch (AppException e) {
                           // On an AppException the button is found again by id and re-enabled,
                           // and the error message is shown after "操作失败：".
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   loadingDialog.dismissDialog();
                                   findViewById(R.id.bt_login).setEnabled(true);
                                   ToastUtils.showToastInApp("操作失败："+e.getMessage());
                               }
                           });
                           e.printStackTrace();
                       }
                   }
               });
               break;
           case R.id.iv_back://返回
               onBackPressed();
               break;
       }
    }

    /**
     * Inner thread that sends one SMS-code request and reports the outcome through the enclosing
     * activity's handler.
     */
    public class SendCodeThread extends Thread {
        public String phone, countryCode;

        /**
         * It is built in onClick on the UI thread, so disabling the send button here happens
         * before the thread starts and stops a second tap.
         */
        public SendCodeThread(String phone, String countryCode) {
            this.phone = phone;
            this.countryCode = countryCode;
            sendCodeButton.setEnabled(false);
        }

        @Override
        public void run() {
            // A message is always sent: MSG_COUNTDOWN_START on success, or MSG_SEND_FAILED
            // carrying the exception message in obj, so the handler can re-enable the button.
            Message msg = handler.obtainMessage();
            try {
                MeituApi.getInstance().sendSmsCode(countryCode, phone);
                msg.what = MSG_COUNTDOWN_START;
            } catch (AppException e) {
                e.printStackTrace();
                msg.what = MSG_SEND_FAILED;
                msg.obj = e.getMessage();
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Maps a dialing prefix, written without "+", to the string resource naming its country or
     * region; it is filled once in an anonymous subclass's instance initializer when the class
     * loads.
     */
    public static HashMap<String, Integer> COUNTRY_CODES = new HashMap<String, Integer>() {
        {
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
            // Prefix "1" is shared by Canada and the USA, so one key covers both, while longer
            // keys such as "1264" stand for specific territories.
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
            // Prefix "7" is likewise shared by one entry covering Russia and Kazakhstan.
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
        }
    };

    /**
     * Left empty; pointer capture changes are ignored on this screen.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Order matters: the layout must be set before initViews looks up views, and the loading
     * dialog is created before the listeners, so no login callback can reach a null dialog.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_verification_code);
        // A missing number or one under 8 characters ends the screen at once, before any view is
        // set up or any listener is attached.
        phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
        if (TextUtils.isEmpty(phoneNumber)||phoneNumber.length()<8){
            finish();
            return;
        }
        initViews();
        initLoadingDialog();
        setClickListeners();
    }

    /**
     * Dropping every pending message stops a countdown tick from touching the button after the
     * activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The login callbacks dismiss this dialog, so it must exist before the login button can be
     * clicked.
     */
    public final void initLoadingDialog() {
        loadingDialog = new LoadingDialog2(this, "", false, false, false);
    }

    /**
     * Built with no Looper argument while the activity is constructed, so it runs on the main
     * thread and may update views directly.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The countdown is stored only in the button's text: "60 S" is shown and the first
                // tick is scheduled one second later.
                case MSG_COUNTDOWN_START:
                    sendCodeButton.setText("60 S");
                    sendEmptyMessageDelayed(MSG_COUNTDOWN_TICK, 1000);
                    break;
                case MSG_COUNTDOWN_TICK:
                    int countdown;
                    try {
                        // Each tick parses the number taken from the button text by
                        // TextUtil.extractDigits and subtracts one. For example, "60 S" becomes 59
                        // and is shown as "59 S", and a text of "1 S" gives 0, which ends the
                        // chain. Any parse error is caught and logged, and no further tick is
                        // scheduled.
                        countdown = Integer.parseInt(TextUtil.extractDigits(sendCodeButton.getText().toString())) - 1;
                        if (countdown > 0) {
                            sendCodeButton.setText(countdown + " S");
                            sendEmptyMessageDelayed(MSG_COUNTDOWN_TICK, 1000);
                        } else {
                            // When the count reaches zero the button is enabled again and shows
                            // the send-again label instead of a number.
                            sendCodeButton.setEnabled(true);
                            sendCodeButton.setText(R.string.login_send_again);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    loadingDialog.dismissDialog();
                    break;
                // When sending fails the server message is shown and the button is re-enabled at
                // once with the resend label; no countdown is started.
                case MSG_SEND_FAILED:
                    ToastUtils.showToastInApp((String) msg.obj);
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.login_resend);
                    break;
            }
        }
    };

}
