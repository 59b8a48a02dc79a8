/*
 * Runs a one-tap phone-number login through PhoneNumberAuthHelper. startOneKeyLogin builds the
 * helper with a token listener, sets SDK info, checks the environment, pre-warms the login page,
 * styles it through setUIConfig, and last requests a token. A token whose code is "600000" goes to
 * MeituApi.loginByAli on a pool thread, and the outcome is shown back on the activity's UI thread.
 * A token failure closes the page and, unless its code is "700000", opens CodeLoginActivity. The
 * static authHelper is shared by every callback and by setUIConfig, so setUIConfig only works
 * after startOneKeyLogin has assigned it.
 */
package com.obvetro.meitubao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.CodeLoginActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginUtil {

    /**
     * Reassigned on each startOneKeyLogin call; the callbacks read this field when they run
     * instead of holding their own reference.
     */
    public static PhoneNumberAuthHelper authHelper;

    //开始授权流程
    public static void startOneKeyLogin(Activity activity) {
        DebugLog.info("授权开始");
        // The listener captures the passed activity; all navigation and UI-thread posting inside
        // it goes through that activity.
        authHelper = PhoneNumberAuthHelper.getInstance(activity, new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                DebugLog.info("授权成功-----" + s);
                if (s != null && !TextUtils.isEmpty(s)) {
                    try {
                        JSONObject object = new JSONObject(s);
                        // Only a body whose code field is exactly "600000" and that has a token
                        // goes on to the server login; any other code causes no action here and
                        // leaves the login page open.
                        if (object.has("code") && object.getString("code").equals("600000")) {
                            if (object.has("token")) {
                                String mToken = object.getString("token");
                                if (mToken != null) {
                                    // The server call runs off the UI thread; both of its outcomes
                                    // switch back to the UI thread before touching the login page,
                                    // toasts or HomeActivity.
                                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                MeituApi.getInstance().loginByAli(mToken);
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Checked again because this runs only after the
                                                        // network call has finished.
                                                        if (authHelper != null) {
                                                            authHelper.quitLoginPage();
                                                        }
                                                        ToastUtils.showToastInApp("绑定成功");
                                                        HomeActivity.safeRefreshUserInfo();
                                                    }
                                                });
                                            } catch (Exception e) {
                                                // Any exception from the server login closes the
                                                // page and uses the exception message as the toast
                                                // text.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (authHelper != null) {
                                                            authHelper.quitLoginPage();
                                                        }
                                                        ToastUtils.showToastInApp(e.getMessage());
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onTokenFailed(String s) {
                DebugLog.info("授权失败-----" + s);

                // The page is closed before anything else, for every failure, including bodies
                // that are not valid JSON.
                if (authHelper != null) {
                    authHelper.quitLoginPage();
                }
                if (s != null && !TextUtils.isEmpty(s)) {
                    try {
                        JSONObject object = new JSONObject(s);
                        // A failure with code "700000", or a body with no code field, ends with
                        // the page closed; any other code opens CodeLoginActivity as the fallback
                        // login screen.
                        if (object.has("code") && !object.getString("code").equals("700000")) {
                            activity.startActivity(new Intent(activity, CodeLoginActivity.class));
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        });
        // 打开sdk的log和埋点的logger
        authHelper.getReporter().setLoggerEnable(true);
        //设置SDK密钥信息
        authHelper.setAuthSDKInfo(AppConfig.encryptedPayload);

        //环境检查
        authHelper.checkEnvAvailable(2);

        //加速登录
        authHelper.accelerateLoginPage(5000, new PreLoginResultListener() {
            // A successful pre-warm needs no action; getLoginToken below is what shows the page.
            @Override
            public void onTokenSuccess(String s) {
            }

            @Override
            public void onTokenFailed(String s, String s1) {
                // A failed pre-warm closes any login page that is already open.
                if (authHelper != null) {
                    authHelper.quitLoginPage();
                }
            }
        });

        // Must come after getInstance because setUIConfig uses the static authHelper; the UI
        // settings are applied before the page is requested.
        setUIConfig(activity);
        // The result comes back through the TokenResultListener registered above, not as a return
        // value.
        authHelper.getLoginToken(activity, 1500);
    }

    /**
     * Sets click handling and the look of the login page on the shared authHelper; it throws
     * NullPointerException if authHelper has not been assigned yet.
     */
    private static void setUIConfig(Activity activity) {
        //通过此监听区分登录页面的点击事件
        authHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String s1) {
                DebugLog.info("登录页点击按钮" + code + "----" + s1);
                // Both "700000" and "700001" close the login page; other click codes are only
                // logged.
                if (code.equals("700000")) {

                    //关闭登录页面
                    authHelper.quitLoginPage();
                } else if (code.equals("700001")) {
                    //关闭登录页面
                    authHelper.quitLoginPage();
                }
            }
        });
        //清空上次设置的AuthRegisterViewConfig和AuthRegisterXmlConfig对象
        authHelper.removeAuthRegisterXmlConfig();
        // Runs before the new AuthUIConfig is set, so repeated calls start with no custom view or
        // XML registrations.
        authHelper.removeAuthRegisterViewConfig();
        //设置登录页的UIConfig
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()//设置协议一
                .setAppPrivacyOne("《用户协议》", EnvUtils.getEulaUrl())
                //设置协议二
                .setAppPrivacyTwo("《隐私政策》", EnvUtils.getPrivacyUrl())
                //设置协议颜色
                .setAppPrivacyColor(Color.GRAY, activity.getResources().getColor(R.color.followO))
                //设置协议checkbox是否默认勾选
                .setPrivacyState(false)
                //隐藏check选项框
                .setCheckboxHidden(true)
                //设置状态栏颜色
                .setStatusBarColor(0)
                //设置页面背景
                .setPageBackgroundDrawable(activity.getDrawable(R.drawable.page_login_bg))
                //设置状态栏内容字体颜色
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                .setPrivacyConectTexts(new String[]{"、", "、"})
                .setStatusBarColor(activity.getResources().getColor(R.color.main_bg))
                .setWebNavColor(activity.getResources().getColor(R.color.main_bg))
                .setNumberColor(activity.getResources().getColor(R.color.tv_color))
                .setPrivacyAlertPageBackgroundDrawable(activity.getDrawable(R.drawable.page_login_bg))
                .setWebNavTextColor(activity.getResources().getColor(R.color.black))
                .setNavColor(activity.getResources().getColor(R.color.main_bg))
                .setNavText("手机号登录/注册")
                .setNavTypeface(Typeface.DEFAULT_BOLD)
                .setNavTextColor(activity.getResources().getColor(R.color.black))
                .setNavReturnImgDrawable(activity.getResources().getDrawable(R.mipmap.close))
                .setNavReturnImgWidth(24)
                .setNavReturnImgHeight(24)
                .setNavReturnScaleType(ImageView.ScaleType.FIT_END)
                .setLogoImgDrawable(activity.getResources().getDrawable(R.drawable.app_icon))
                .setLogBtnBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_corner_grenn_r200))
                .setAppPrivacyColor(activity.getResources().getColor(R.color.black), activity.getResources().getColor(R.color.green))
                .setProtocolGravity(Gravity.CENTER_VERTICAL)
                .setPrivacyAlertIsNeedShow(true)
                .setPrivacyAlertIsNeedAutoLogin(true)
                .setPrivacyAlertWidth(300)
                .setPrivacyAlertHeight(200)
                .setPrivacyAlertBtnBackgroundImgDrawable(activity.getResources().getDrawable(R.drawable.bg_corner_grenn_r200))
                .setPrivacyAlertBtnWidth(150)
                .setPrivacyAlertBtnHeigth(50)
                .setPrivacyAlertBtnTextSize(15)
                .setPrivacyAlertBtnTextColor(activity.getResources().getColor(R.color.white))
                .setPrivacyAlertCornerRadiusArray(new int[]{20, 20, 20, 20})
                .setPrivacyAlertTitleTextSize(16)
                .setPrivacyAlertContentTextSize(14)
                .setPrivacyAlertContentAlignment(Gravity.CENTER_HORIZONTAL)
                .setPrivacyAlertBtnOffsetY(30)
                .setPrivacyAlertContentVerticalMargin(16)
                .setLightColor(true)
                .setLogBtnToastHidden(true)
                .setSwitchAccText("更换手机号登录")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                .setCheckboxHidden(false)
                .setCheckedImgDrawable(activity.getResources().getDrawable(R.mipmap.radio_button_checked))
                .setUncheckedImgDrawable(activity.getResources().getDrawable(R.mipmap.radio_button_nocheck))

                .create());

        //禁止使用utdid
        authHelper.prohibitUseUtdid();

        //保持授权页横屏全屏
        authHelper.keepAuthPageLandscapeFullSreen(true);
    }
}
