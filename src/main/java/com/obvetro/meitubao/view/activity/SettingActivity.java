/*
 * Runs the app's settings screen. initViews binds every row and switch, sets their listeners and
 * builds the dialogs, and a pool thread reads the stored preferences and the cache size before
 * posting them back to the UI thread. Membership restore, logout, unbinding and history clearing
 * each run their blocking work on ThreadPoolOperator and return to the UI thread through
 * runOnUiThread or the Handler built in initHandler. Parental mode is toggled only through the
 * password screens, whose results come back in onActivityResult under request codes 1001 and 1002.
 * The static instance field points at the most recently created screen and is cleared in
 * onDestroy.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alex.alexswitch.ISwitch;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.MessageDao;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.LanguageChangeWatcher;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ParentalControlHelper;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.TaskSocketClient;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.RecoveryDialog;
import com.obvetro.meitubao.view.ui.RealNameDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.CustomerServiceDialog;
import com.obvetro.meitubao.view.ui.dialog.DeleteConfirmDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.pop.AgreementPopup;
import com.obvetro.util.ScreenUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides handling its own clicks, the screen receives language-change callbacks from
 * LanguageChangeWatcher and order-number input from RecoveryDialog.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, LanguageChangeWatcher.LanguageListener, RecoveryDialog.RecoveryListener {

    public ConstraintLayout unbindLayout;
    public ISwitch parentalModeSwitch;
    public TextView cacheSizeView;
    /**
     * Request code for NightActivity; onActivityResult matches it to refresh the night-mode label
     * after that screen closes.
     */
    public final int REQUEST_CODE_NIGHT_MODE = 258;
    /**
     * Resolved once when the screen object is constructed; the cache row's size text and the clear
     * action both work on this single GlideCache directory.
     */
    public File cacheDirectory = new File(FileUtil.getExternalOrInternalDir("GLIDE"), "GlideCache");
    public RealNameDialog authenticationDialog;
    public TextView authStatusView;
    public TextView nightModeView;
    public ISwitch makeRecordSwitch;
    public RecoveryDialog membershipDialog;
    public LoadingDialog2 restoreLoadingDialog;
    /**
     * The what values for messages posted to handler by the restore worker in onConfirm; each
     * value selects one branch in initHandler.
     */
    public final int MSG_FAIL_WITH_REASON = 0;
    public final int MSG_FAIL = 1;
    public CommonDialog unbindDialog;
    public final int MSG_SUCCESS = 2;
    /**
     * Built in initHandler during onCreate, so it has to exist before the restore dialog can call
     * onConfirm.
     */
    public Handler handler;
    public ISwitch acceptPushSwitch;
    public CommonDialog logoutDialog;
    public CustomerServiceDialog serviceDialog;
    public LanguageChangeWatcher activityHelper;
    public AgreementPopup agreementPopup;
    public ISwitch optimizeSwitch;
    public LoadingDialog2 clearHistoryLoadingDialog;  // 清空历史记录的对象

    /**
     * Set to the latest created screen in onCreate and cleared in onDestroy when it still points to it.
     */
    public static SettingActivity instance;
    public ISwitch definitionSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);

        // Set before initViews, so instance already points at this screen while the views are
        // being wired.
        instance = this;

        initViews();

        // Created after initViews, so a language callback always finds the views it relabels
        // already bound.
        activityHelper = new LanguageChangeWatcher(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy can run without a watcher having been created, so the null check guards the
        // unregister call.
        LanguageChangeWatcher watcher = activityHelper;
        if (watcher != null) {
            watcher.unregister();
        }
        // Cleared only when it still refers to this screen, so a newer screen created in the
        // meantime keeps its reference.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onConfirm(final String input) {
        // Empty or null input never reaches the network; the user is only shown a toast asking for
        // the full merchant order number.
        if (!TextUtils.isEmpty(input)) {
            restoreLoadingDialog.showDialog();

            // The renew request blocks, so it runs on a pool thread, and every outcome is reported
            // back through handler as a message.
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String orderNo = input;

                    try {
                        // An empty or null response is treated as a plain failure and sent as
                        // MSG_FAIL with no reason text.
                        String res = MeituApi.getInstance().renewByOrderNo(orderNo);
                        if (!TextUtils.isEmpty(res)) {
                            JSONObject jsonObject = new JSONObject(res);
                            // A code of 0 means success; any other code has to carry a reason
                            // string, which is shown to the user in a dialog.
                            if (jsonObject.getInt("code") == 0) {
                                User user = UserSessionManager.getCurrentUser();
                                // When no user is stored locally, a fresh User is filled from the
                                // response so the restored membership still gets saved.
                                if (user == null) {
                                    user = new User();
                                }
                                // The same obj JSON text is parsed into the user object and also
                                // handed to saveUser along with it.
                                user.resolve(jsonObject.getString("obj"));
                                UserSessionManager.saveUser(user, jsonObject.getString("obj"));
                                getHandler(SettingActivity.this).sendEmptyMessage(MSG_SUCCESS);
                            } else {
                                // obtainMessage reuses a pooled Message, and msg.obj carries the
                                // server's reason to the MSG_FAIL_WITH_REASON branch.
                                Message msg = getHandler(SettingActivity.this).obtainMessage();
                                msg.what = MSG_FAIL_WITH_REASON;
                                msg.obj = jsonObject.getString("reason");
                                getHandler(SettingActivity.this).sendMessage(msg);
                            }
                        } else {
                            getHandler(SettingActivity.this).sendEmptyMessage(MSG_FAIL);
                        }
                    } catch (AppException | JSONException e) {
                        // A request or JSON error ends the same way as an empty response, so the
                        // loading dialog is still closed on the UI thread.
                        e.printStackTrace();
                        getHandler(SettingActivity.this).sendEmptyMessage(MSG_FAIL);
                    }
                }
            });
        } else {
            // Shown on the UI thread directly, since nothing has been started in the background at
            // this point.
            ToastUtils.showToastInApp("请输入完整的商户订单号！");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes arrive here from three screens: NightActivity, ParentalPasswordActivity
        // (1001) and PasswordInputActivity (1002).
        switch (requestCode) {
            case REQUEST_CODE_NIGHT_MODE:
                // 2 跟随系统, 1 已开启, 0 已关闭
                int nightMode = ScreenUtils.getNightModeSetting(this);
                // Setting values outside 0 to 2 leave the label showing its previous text.
                if (nightMode == 2) {
                    nightModeView.setText("跟随系统");
                } else if (nightMode == 1) {
                    nightModeView.setText("已开启");
                } else if (nightMode == 0) {
                    nightModeView.setText("已关闭");
                }
                break;
            // Result of setting a parental password, started from the switch's open callback:
            // RESULT_OK leaves the switch on, while cancelling or backing out sets it off again.
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    // 密码设置成功，开启家长模式
                    parentalModeSwitch.setIsOpen(true);
                } else {
                    // 密码设置失败或取消，不开启开关
                    parentalModeSwitch.setIsOpen(false);
                }
                break;
            // Result of the password check started by requestPasswordVerification; only RESULT_OK
            // turns parental mode off in ParentalControlHelper, and any other result sets the
            // switch back on.
            case 1002:
                if (resultCode == Activity.RESULT_OK) {
                    // 密码验证成功，关闭家长模式
                    ParentalControlHelper.setParentalModeEnabled(this, false);
                    parentalModeSwitch.setIsOpen(false);
                } else {
                    // 密码验证失败或取消，不关闭开关
                    parentalModeSwitch.setIsOpen(true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every row that initViews registers with this listener is routed here by view id; the
        // night, switch and clear-history rows use their own listeners instead.
        switch (v.getId()) {
            case R.id.ctl_lan:
                Intent intent = new Intent(this, LanguageActivity.class);
                startActivity(intent);
                break;
            case R.id.ctl_logoutUser:
                logoutDialog.show();
                break;
            case R.id.ctl_copyright:
                intent = new Intent(this, SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", getString(R.string.setting_copyright));
                if (NightModeInflater.getInstance().isNightMode(AppTu.getInstance())) {
                    intent.putExtra("EXTRA_URL", "http://app.example/pages/copyrightNotice_zhcn_black.html");
                } else {
                    intent.putExtra("EXTRA_URL", "http://app.example/pages/copyrightNotice_zhcn.html");
                }
                startActivity(intent);
                break;
            case R.id.ctl_service:
                if (serviceDialog == null) {
                    serviceDialog = new CustomerServiceDialog(this);
                }
                serviceDialog.show();
                break;
            case R.id.ctl_cache:
                // When the cache directory does not exist, the click does nothing, not even a
                // toast; when it does, the label is reset to the same 0.0 B text used at startup.
                if (cacheDirectory.exists()) {
                    FileUtil.delete(cacheDirectory, true);
                    cacheSizeView.setText("0.0 B");
                    ToastUtils.showToastInApp("缓存清理完毕");
                }
                break;
            case R.id.ctl_about:
                intent = new Intent(this, TuQuAboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            case R.id.ctl_authentication:
                // The stored authenticated flag defaults to false; once it is true, the dialog is
                // never shown again and only a toast appears.
                if ((boolean) PreferenceHelper.getPreference(AppConfig.PrefKeys.authenticatedKey, false)) {
                    ToastUtils.showToastInApp("实名认证已提交");
                } else {
                    // The dialog is created once and reused; a successful submit updates the
                    // status label in place without reloading the preference.
                    if (authenticationDialog == null) {
                        authenticationDialog = new RealNameDialog(this, new RealNameDialog.OnSubmitListener() {
                            @Override
                            public void onSubmitResult(boolean success) {
                                if (success) {
                                    authStatusView.setText("已提交");
                                }
                            }
                        });
                    }
                    authenticationDialog.show();
                }
                break;
            case R.id.ctl_recovery:
                // membershipDialog was built in initViews with this screen as its listener, so
                // what the user enters reaches onConfirm.
                membershipDialog.show();
                break;
            case R.id.ctl_revocation:
                intent = new Intent(this, RevocationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ctl_filing:
                intent = new Intent(this, FilingActivity.class);
                startActivity(intent);
                break;
            case R.id.ctl_agreement:
                if (agreementPopup == null) {
                    agreementPopup = new AgreementPopup(this);
                }
                agreementPopup.show(v);
                break;
            case R.id.ctl_floating:
                intent = new Intent(this, BubbleActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            case R.id.ctl_unbind:  // 退出当前用户
                // Unbinding is offered only when the current user has a phone number; otherwise a
                // toast says the user is not logged in.
                if(!TextUtils.isEmpty(UserSessionManager.getCurrentUser().getPhoneNumber())){
                    if(unbindDialog == null){
                        // The unbind work is placed in onCancel, and onConfirm is left empty; the
                        // dialog is built once and then reused.
                        unbindDialog = new CommonDialog(this, getString(R.string.common_hint), getString(R.string.common_sure_to_unbind), new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {
                                // 退出当前用户
                                ThreadPoolOperator.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        User user = UserSessionManager.getCurrentUser();
                                        // Sends the user's id with an empty string in a blocking
                                        // call on a pool thread; the toast appears only if the
                                        // returned user comes back with no phone number.
                                        User tempUser1 = MeituApi.getInstance().createAndUpdateUser(user.getId(), "");
                                        if(tempUser1 != null && TextUtils.isEmpty(tempUser1.getPhoneNumber())){
                                             runOnUiThread(new Runnable() {
                                                 @Override
                                                 public void run() {

                                                     ToastUtils.showToastInApp(getString(R.string.toast_exit_current));

                                                 }
                                             });
                                        }
                                    }
                                });

                            }
                        });
                    }
                    unbindDialog.show();
                }else{
                    ToastUtils.showToastInApp(getString(R.string.setting_not_logined_yet));
                }

                break;
        }
    }

    /**
     * Must run on the UI thread during onCreate: it calls findViewById, creates the dialogs and
     * the handler, and starts a pool task that fills the switches and labels once the stored
     * values are read.
     */
    public final void initViews() {
        nightModeView = findViewById(R.id.tv_nigth);
        int nightMode = ScreenUtils.getNightModeSetting(this);
        if (nightMode == 2) {
            nightModeView.setText("跟随系统");
        } else if (nightMode == 1) {
            nightModeView.setText("已开启");
        } else if (nightMode == 0) {
            nightModeView.setText("已关闭");
        }
        // Opens NightActivity for a result, so onActivityResult can refresh the label when the
        // user returns.
        findViewById(R.id.ctl_nigth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, NightActivity.class);
                startActivityForResult(intent, REQUEST_CODE_NIGHT_MODE);
            }
        });
        // The make-record switch writes its state straight to AppPrefs under MAKE_RECORD, and the
        // background read below restores it on the next visit.
        makeRecordSwitch = findViewById(R.id.switch_make_record);
        makeRecordSwitch.setOnISwitchOnClickListener(new ISwitch.OnISwitchOnClickListener() {
            @Override
            public void close() {
                AppPrefs.getInstance().putBoolean("MAKE_RECORD", false);
            }

            @Override
            public void open() {
                AppPrefs.getInstance().putBoolean("MAKE_RECORD", true);
            }
        });

        parentalModeSwitch = findViewById(R.id.switch_parental_mode);
        optimizeSwitch = findViewById(R.id.switch_optimize);
        // Neither callback writes the parental setting here; opening goes to the password-setting
        // screen under code 1001, and closing goes to password verification under code 1002.
        parentalModeSwitch.setOnISwitchOnClickListener(new ISwitch.OnISwitchOnClickListener() {
            @Override
            public void close() {
                // 关闭家长模式需要密码验证
                requestPasswordVerification();
            }

            @Override
            public void open() {
                Intent intent = new Intent(SettingActivity.this, ParentalPasswordActivity.class);
                startActivityForResult(intent, 1001);
            }
        });

        cacheSizeView = findViewById(R.id.tv_cache);
        
        // 清除历史记录的进度框
        clearHistoryLoadingDialog = new LoadingDialog2(this, "正在清除历史记录,请稍等~", false, false, false);

        findViewById(R.id.ctl_authentication).setOnClickListener(this);
        authStatusView = findViewById(R.id.tv_statue_authentication);

        // The restore loading dialog is shown in onConfirm and dismissed by every handler branch.
        restoreLoadingDialog = new LoadingDialog2(this, "恢复已购买会员...", false, false, false);
        // The handler has to be created before membershipDialog can deliver a confirm, since the
        // restore worker posts to it.
        initHandler();

        membershipDialog = new RecoveryDialog(this);
        membershipDialog.setListener(this);
        findViewById(R.id.ctl_recovery).setOnClickListener(this);

        acceptPushSwitch = findViewById(R.id.switch_button);
        definitionSwitch = findViewById(R.id.switch_definition);

        // The preferences, the parental flag and the directory size are read off the UI thread;
        // the results are captured in final locals and applied in a single runOnUiThread block.
        ThreadPoolOperator.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The push preference defaults to true and the authenticated flag defaults to
                // false when they have never been stored.
                final boolean flag = (boolean) PreferenceHelper.getPreference(AppConfig.PrefKeys.authenticatedKey, false);
                final boolean openEyeMode = AppPrefs.getInstance().getBoolean(AppPrefs.optimizeKey);
                final boolean makeRecord = AppPrefs.getInstance().getBoolean("MAKE_RECORD");
                final boolean accpetPush = (boolean)PreferenceHelper.getPreference("KEY_BOL_ACCEPT_TUISONG", true);
                final boolean parentalMode = ParentalControlHelper.isParentalModeEnabled(SettingActivity.this);
                // Stays 0.0 B when the cache directory does not exist, which is the same text the
                // clear action writes.
                String cacheSize = "0.0 B";
                if (cacheDirectory.exists()) {
                    cacheSize = FileUtil.getDirectorySizeText(cacheDirectory.getAbsolutePath());
                }

                final String finalCacheSize = cacheSize;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cacheSizeView.setText(finalCacheSize);
                        DebugLog.error("UserOperator.getUser().getIdNumber() = " + UserSessionManager.getCurrentUser().getIdNumber());
                        // Shows the not-authenticated text only when the stored flag is false and
                        // the current user also has no id number; either one alone shows the
                        // submitted text.
                        if(!flag && TextUtils.isEmpty(UserSessionManager.getCurrentUser().getIdNumber()) ) {
                            authStatusView.setText(R.string.no_authentication);
                        } else {
                            authStatusView.setText(R.string.submit_to);
                        }
                        makeRecordSwitch.setIsOpen(makeRecord);
                        DebugLog.error("Setting parental mode switch to: " + parentalMode);
                        parentalModeSwitch.setIsOpen(parentalMode);
                        optimizeSwitch.setIsOpen(openEyeMode);
                        // The optimize listener is attached inside the same UI-thread block, after
                        // setIsOpen has applied the stored value.
                        optimizeSwitch.setOnISwitchOnClickListener(new ISwitch.OnISwitchOnClickListener() {

                            @Override
                            public void close() {
                                AppPrefs.getInstance().putBoolean(AppPrefs.optimizeKey, false);
                            }

                            @Override
                            public void open() {
                                AppPrefs.getInstance().putBoolean(AppPrefs.optimizeKey, true);
                            }
                        });
                        acceptPushSwitch.setIsOpen(accpetPush);
                    }
                });

            }
        });

        // The definition switch is on only when firstTabType is 1, and when secondTabType is also
        // 1 the user must be a VIP too; for example, a non-VIP with both values set to 1 sees it
        // off.
        if ("1".equals(AppConfig.secondTabType)) {
            if (UserSessionManager.isVip()) {
                if ("1".equals(AppConfig.firstTabType)) {
                    definitionSwitch.setIsOpen(true);
                } else {
                    definitionSwitch.setIsOpen(false);
                }
            } else {
                definitionSwitch.setIsOpen(false);
            }
        } else{
            if ("1".equals(AppConfig.firstTabType)) {
                definitionSwitch.setIsOpen(true);
            } else {
                definitionSwitch.setIsOpen(false);
            }
        }



        // Push acceptance is written under the same KEY_BOL_ACCEPT_TUISONG key that the background
        // read uses.
        acceptPushSwitch.setOnISwitchOnClickListener(new ISwitch.OnISwitchOnClickListener() {
            @Override
            public void close() {
                PreferenceHelper.putPreference("KEY_BOL_ACCEPT_TUISONG", false);
            }

            @Override
            public void open() {
                PreferenceHelper.putPreference("KEY_BOL_ACCEPT_TUISONG", true);
            }
        });

        // Both callbacks pass through applyAiDefinitionSwitch, so the VIP gate applies to user
        // toggles as well.
        definitionSwitch.setOnISwitchOnClickListener(new ISwitch.OnISwitchOnClickListener() {
            @Override
            public void close() {
                applyAiDefinitionSwitch(false);
            }

            @Override
            public void open() {
                applyAiDefinitionSwitch(true);
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(this);

        // Logout runs from onCancel of this dialog, reached from its first button (确认注销); the
        // second (再确认下) reaches onConfirm, which does nothing. The floating view is removed first,
        // and the network logout then runs on a worker thread.
        logoutDialog = new CommonDialog(this, "", getString(R.string.logout_warning), "确认注销", "再确认下", new ActionCallback() {
            @Override
            public void onCancel() {
                // 关闭浮窗
                FloatingViewManager.getInstance().removeFloatingView();
                ThreadPoolOperator.getInstance().execute(new LogoutTask());
            }

            @Override
            public void onConfirm() {

            }
        });

        findViewById(R.id.ctl_cache).setOnClickListener(this);
        findViewById(R.id.ctl_agreement).setOnClickListener(this);
        findViewById(R.id.ctl_revocation).setOnClickListener(this);
        findViewById(R.id.ctl_service).setOnClickListener(this);
        findViewById(R.id.ctl_about).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ctl_copyright).setOnClickListener(this);
        // The check reads at most the first 10 rows of resource type 3 or 4, ordered by update
        // time, and only tests whether that list is empty.
        findViewById(R.id.ctl_clear_history).setOnClickListener(v -> {
            // 清空历史记录
            // 检查是否有历史记录
            if(RepairedPicDao.getInstance().queryByUpdateTime(0, 10, "resourceType=? or resourceType=?"
                    , new String[]{"3", "4"}).size()==0){
                ToastUtils.showToastInApp("画廊暂无画作~");
                return;
            }
            // 弹出确认删除框
            DeleteConfirmDialog confirmDialog = new DeleteConfirmDialog(this, "清空画作", "清空画作后，所有画作数据将无法恢复",
                    "确定删除所有画作吗", new ActionCallback() {
                // Runs on confirm: the loading dialog is shown first, and clearAllUserData
                // dismisses it when its background work ends.
                @Override
                public void onConfirm() {
                    // 显示进度框
                    clearHistoryLoadingDialog.showDialog();
                    // 清除数据
                    clearAllUserData();
                }

                @Override
                public void onCancel() {

                }
            });
            // A new confirmation dialog is built on every click; nothing about it is kept between
            // clicks.
            confirmDialog.showWithConfirmVisible(true);
        });
        findViewById(R.id.ctl_filing).setOnClickListener(this);
        findViewById(R.id.ctl_lan).setOnClickListener(this);
        findViewById(R.id.ctl_floating).setOnClickListener(this);
        TextView tv_lanValue = findViewById(R.id.tv_lanValue);
        // Filled once at startup; onLanguageChanged refreshes it again after the language changes.
        String lanValue = getLanguageName();
        tv_lanValue.setText(lanValue);
        findViewById(R.id.ctl_logoutUser).setOnClickListener(this);
        unbindLayout = findViewById(R.id.ctl_unbind);
        // The unbind row is shown and clickable only for one specific distribution channel or in a
        // debuggable build; otherwise it is GONE and never takes clicks.
        if("vivo".equals(AppTu.getInstance().getChannel()) || isAppDebuggable(this)){
            unbindLayout.setVisibility(View.VISIBLE);
            unbindLayout.setOnClickListener(this);
        }else{
            unbindLayout.setVisibility(View.GONE);
        }

    }
    /**
     * Checks the FLAG_DEBUGGABLE bit in the application info flags, and returns false when no
     * application info is available.
     */
    public boolean isAppDebuggable(Context context) {
        // 判断是否是调试模式
        return (context.getApplicationInfo() != null)
                && (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * 验证密码
     */
    public final void requestPasswordVerification() {
        // Request code 1002 sends the result to the branch in onActivityResult that is able to
        // turn parental mode off.
        Intent intent = new Intent(this, PasswordInputActivity.class);
        startActivityForResult(intent, 1002);
    }

    public final void applyAiDefinitionSwitch(boolean isOpen) {
        // When secondTabType is 1, only a VIP can change firstTabType; for a non-VIP the switch is
        // forced off, the pay screen opens with PAY_TYPE 0, and firstTabType keeps its value.
        if ("1".equals(AppConfig.secondTabType)) {
            if (UserSessionManager.isVip()) {
                if (isOpen) {
                    AppConfig.firstTabType = "1";
                } else {
                    AppConfig.firstTabType = "0";
                }
            } else {
                definitionSwitch.setIsOpen(false);
                Intent intent = new Intent(SettingActivity.this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 0);
                intent.putExtra("extra_order_from","AI绘画");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
            }
        } else {
            // Without the VIP gate, the switch state maps directly onto firstTabType: on gives 1
            // and off gives 0.
            if (isOpen) {
                AppConfig.firstTabType = "1";
            } else {
                AppConfig.firstTabType = "0";
            }
        }
    }

    /**
     * Turns the stored language key into a display name taken from LanguageActivity.languageNames;
     * a missing key or System_Language uses the system-language string.
     */
    public final String getLanguageName() {
        String key = AppPrefs.getInstance().getString("KEY_STR_LANGUAGE");
        String languageName = "";
        if (key == null) {
            languageName = getString(R.string.lan_system_language);
        } else {
            if (key.equals("System_Language")) {
                languageName = getString(R.string.lan_system_language);
            } else if (key.equals("Simple_Chinese")) {
                // The indices do not follow the order of the checks: Simple_Chinese maps to 1,
                // Tradition_Chinese to 2 and English to 3.
                languageName = LanguageActivity.languageNames[1];
            } else if (key.equals("English")) {
                languageName = LanguageActivity.languageNames[3];
            } else if (key.equals("Tradition_Chinese")) {
                languageName = LanguageActivity.languageNames[2];
            } else if (key.equals("JAPANESE")) {
                languageName = LanguageActivity.languageNames[4];
            } else if (key.equals("KOREAN")) {
                languageName = LanguageActivity.languageNames[5];
            } else if (key.equals("HINDI")) {
                languageName = LanguageActivity.languageNames[6];
            } else if (key.equals("FRENCH")) {
                languageName = LanguageActivity.languageNames[7];
            } else if (key.equals("THAI")) {
                languageName = LanguageActivity.languageNames[8];
            } else if (key.equals("Spanish")) {
                languageName = LanguageActivity.languageNames[9];
            } else if (key.equals("German")) {
                languageName = LanguageActivity.languageNames[10];
            } else if (key.equals("Italian")) {
                languageName = LanguageActivity.languageNames[11];
            } else if (key.equals("Vietnamese")) {
                languageName = LanguageActivity.languageNames[12];
            } else if (key.equals("dansk")) {
                languageName = LanguageActivity.languageNames[13];
            } else if (key.equals("Finnish")) {
                languageName = LanguageActivity.languageNames[14];
            } else if (key.equals("Urdu")) {
                languageName = LanguageActivity.languageNames[15];
            } else if (key.equals("Arabic")) {
                languageName = LanguageActivity.languageNames[16];
            }
        }
        // An unknown key falls through every branch and returns the empty string set at the start.
        return languageName;
    }

    @Override
    public void onLanguageChanged() {
        // Only these text labels are reset to the new locale's strings; switch states and other
        // rows are left as they are.
        TextView tv = findViewById(R.id.tv_title);
        tv.setText(R.string.setting);
        tv = findViewById(R.id.tv_receivePush);
        tv.setText(R.string.setting_receive_push);


        tv = findViewById(R.id.tv_withawAthority);
        tv.setText(R.string.setting_withdraw_authority);

        tv = findViewById(R.id.tv_lan);
        tv.setText(R.string.setting_language);

        tv = findViewById(R.id.tv_lanValue);
        tv.setText(getLanguageName());

        tv = findViewById(R.id.tv_withawAthority);
        tv.setText(R.string.setting_withdraw_authority);

        tv = findViewById(R.id.tv_customer);
        tv.setText(R.string.setting_customerservice);

        tv = findViewById(R.id.tv_unbind);
        tv.setText(R.string.setting_unbind);

        tv = findViewById(R.id.tv_about);
        tv.setText(R.string.setting_about);

    }


    /**
     * These static helpers hand a given screen's fields or actions to callers; getHandler is how
     * the restore worker in onConfirm reaches the handler.
     */
    public static void verifyParentalPassword(SettingActivity settingActivity) {
        settingActivity.requestPasswordVerification();
    }

    public static TextView getCacheSizeView(SettingActivity settingActivity) {
        return settingActivity.cacheSizeView;
    }

    public static LoadingDialog2 getRestoreLoadingDialog(SettingActivity settingActivity) {
        return settingActivity.restoreLoadingDialog;
    }

    public static RecoveryDialog getMembershipDialog(SettingActivity settingActivity) {
        return settingActivity.membershipDialog;
    }

    public static Handler getHandler(SettingActivity settingActivity) {
        return settingActivity.handler;
    }

    public static TextView getAuthStatusView(SettingActivity settingActivity) {
        return settingActivity.authStatusView;
    }

    public static ISwitch getMakeRecordSwitch(SettingActivity settingActivity) {
        return settingActivity.makeRecordSwitch;
    }

    public static ISwitch getParentalModeSwitch(SettingActivity settingActivity) {
        return settingActivity.parentalModeSwitch;
    }

    public static ISwitch getOptimizeSwitch(SettingActivity settingActivity) {
        return settingActivity.optimizeSwitch;
    }

    public static ISwitch getAcceptPushSwitch(SettingActivity settingActivity) {
        return settingActivity.acceptPushSwitch;
    }

    public static void setDefinitionEnabled(SettingActivity settingActivity, boolean checkedId) {
        settingActivity.applyAiDefinitionSwitch(checkedId);
    }

    public static LoadingDialog2 getClearHistoryDialog(SettingActivity settingActivity) {
        return settingActivity.clearHistoryLoadingDialog;
    }

    /**
     * Runs on a pool thread when logout is confirmed, and clears the local session only after the
     * server logout succeeds.
     */
    public class LogoutTask implements Runnable {

        @Override
        public void run() {
            // The progress text and dialog have to be set on the UI thread, so they are posted
            // before the blocking logout call.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setHintText("正在注销,请稍后...");
                    showProgressDialog();
                }
            });
            // A false result from logoutUser leaves all local data untouched, so the user stays
            // logged in and is told to check the network.
            if (MeituApi.getInstance().logoutUser(UserSessionManager.getCurrentUser())) {
                dismissProgressDialog();
                // The agreement acceptance and the privacy password are reset, so the next launch
                // starts from a fresh state.
                PreferenceHelper.putPreference("ACCEPT_AGREEMENT", false);
                PreferenceHelper.putPreference("PASSWORD_PRIVACY", "");
                try{
                    // Any exception while deleting messages is swallowed, so the rest of the
                    // cleanup still runs.
                    MessageDao.getInstance().deleteOtherTypeMessages();
                }catch (Exception ex){}
                UserSessionManager.clearLocalUser();
                PreferenceHelper.putPreference("USER_HEAD_PATH", "");
                // The repaired-image directory and every RepairedPicDao row are both removed, so
                // no local records point at files that are gone.
                FileUtil.delete(FileUtil.getExternalOrInternalDir("repaired"), true);
                RepairedPicDao.getInstance().deleteAll();

                // The app is restarted to the launcher, and this screen is then finished.
                AppTu.getInstance().restartToLauncher(SettingActivity.this);
                finish();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        ToastUtils.showToastInApp("注销失败，请检查网络后重试");
                    }
                });
            }
        }
    }

    public void clearAllUserData() {
        // Runs on a pool thread: offline caching is turned off, the task socket is closed, the
        // floating view is removed and polling is stopped before every row in RepairedPicDao is
        // deleted.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AppConfig.isOfflineCacheEnabled = false;
                TaskSocketClient.closeSocket();
                FloatingViewManager.getInstance().removeFloatingView();
                PaintTaskSocket.getInstance().stopPolling();
                // 删除画作历史记录
                RepairedPicDao.getInstance().deleteAll();
                // 关闭进度条
                getClearHistoryDialog(SettingActivity.this).dismissDialog();
            }
        });
    }

    /**
     * The Handler is created during onCreate on the main thread, so its messages are handled on
     * that thread, and the restore worker can safely touch the dialogs through it.
     */
    @SuppressLint("HandlerLeak")
    public final void initHandler() {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every branch dismisses the restore loading dialog and hides the membership
                // dialog before telling the user the outcome.
                switch (msg.what) {
                    case MSG_FAIL_WITH_REASON:
                        getRestoreLoadingDialog(SettingActivity.this).dismissDialog();

                        getMembershipDialog(SettingActivity.this).hide();

                        // msg.obj holds the server's reason string set by onConfirm, and it
                        // becomes the body of a one-off dialog whose callbacks do nothing.
                        String reason = (String) msg.obj;
                        CommonDialog dialog = new CommonDialog(SettingActivity.this, "恢复失败", reason, new ActionCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {

                            }
                        });
                        dialog.show();
                        break;
                    case MSG_FAIL:
                        getRestoreLoadingDialog(SettingActivity.this).dismissDialog();
                        getMembershipDialog(SettingActivity.this).hide();
                        ToastUtils.showToastInApp("会员信息恢复失败，请稍后重试~");
                        break;
                    case MSG_SUCCESS:
                        // 提示恢复成功
                        getRestoreLoadingDialog(SettingActivity.this).dismissDialog();
                        // A success only shows a toast here, because the updated user was already
                        // saved on the worker thread before this message was sent.
                        getMembershipDialog(SettingActivity.this).hide();

                        ToastUtils.showToastInApp("您的会员信息已恢复~");
                        break;
                }
            }
        };
    }
}
