/*
 * Static helpers for Android screen, status-bar, keyboard and locale handling, unit conversion,
 * and building a device identifier. Most helpers read resources or system services through
 * AppTu.getInstance() used as a Context, so that instance must exist before they are called.
 * getUniqueId tries several sources in a fixed order and caches the winner in
 * SessionState.pendingOrderId, keeping any generated UUID in AppPrefs. The "KEY_STR_LANGUAGE"
 * preference links getSelectedLocale, which maps it to a Locale, with applyLocale, which builds a
 * context for that locale.
 */
package com.obvetro.meitubao.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.AppConfig.PrefKeys;
import com.obvetro.meitubao.utils.networkutil.SessionState;

import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Zero means "not measured yet": isHighDensity fills it on its first call and reuses it
     * afterwards, so setting it back to 0 forces a fresh read.
     */
    public static int cachedDensityDpi = 0;

    /**
     * 判断当前语言是否为中文
     */
    public static boolean isChineseLocale(Context context) {
        // Only the language of the first configured locale is checked, so zh_CN and zh_TW both
        // return true; the country is ignored.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String language = locale.getLanguage();
        return language.endsWith("zh");
    }

    /**
     * 设置状态栏亮色主题（true=亮色，False=暗色）
     */
    public static void setLightStatusBar(Activity activity, boolean lightMode) {
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {

            // The current flags are read first and only the light-status-bar bit is changed, so
            // other system UI flags already set on the decor view are kept.
            int flags = decorView.getSystemUiVisibility();

            if (lightMode) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }

            decorView.setSystemUiVisibility(flags);
        }
    }

    /**
     * 透明沉浸状态栏（Android 5.0+）
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean setTransparentStatusBar(Activity context, boolean lightMode,int statusColor) {
        Window window = context.getWindow();
        // The window must not be translucent and must draw system bar backgrounds, or
        // setStatusBarColor has no visible effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // This replaces the whole visibility flag set with layout-stable plus fullscreen, so
        // content draws under the status bar. Call setLightStatusBar afterwards if dark icons are
        // wanted, because it edits the flags set here.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);

        // The result is always true.
        return true;
    }

    /**
     * 获取状态栏高度
     *
     * @param activity 调用的Activity即可
     */
    public static int getStatusBarHeight(Activity activity) {
        // Three sources are tried in order: the top of the visible display frame, a reflective
        // read of the internal dimen id, then a public resource lookup. Each later step runs only
        // while the height is still 0, and 0 is returned if all three fail.
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        if (statusBarHeight == 0) {
            try {
                // Any reflection failure is caught and printed, leaving the height at 0 so the
                // resource lookup below still runs.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        if (statusBarHeight == 0) {
            // getIdentifier returns 0 when no such resource exists, so only a positive id is used.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    /**
     * 计算字体逻辑宽度（中文字符算2个单位，英文算1个单位）
     *
     * @param text     原始文本
     * @param maxWidth 最大逻辑宽度
     * @return 截断后的文本（超出时添加...）
     */
    public static String truncateByWidth(String text, int maxWidth) {
        // Characters above code 255 count 2 and all others count 1. The text is cut before the
        // character that first pushes the total past maxWidth, and the appended "..." is not
        // counted. Example: "ab中文" with maxWidth 4 gives running totals 1, 2, 4, 6; the total
        // passes 4 at index 3, so the result is "ab中...". With maxWidth 0, any non-empty text
        // becomes "...".
        int totalWidth = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            totalWidth += (c > 255) ? 2 : 1; // 中文字符算2个宽度单位
            if (totalWidth > maxWidth) {
                return text.substring(0, i) + "...";
            }
        }
        return text;
    }


    /**
     * dp转化成为px
     */
    public static int dpToPx(float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28. Negative values truncate toward zero, so -10dp gives
        // -27.
        final float scale = AppTu.getInstance().getResources()
                .getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * dp转化成为px
     */
    public static int dpToPxWithContext(Context context, float dpValue) {
        // Same rounding as dpToPx, but it uses the caller's context instead of the AppTu instance.
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static void setTextSizeSp(TextView textView, float sp) {
        textView.setTextSize(5, sp);
    }

    public static int spToPx(float spValue) {
        // scaledDensity includes the user's font scale, so the result follows system text size.
        // Example: 10sp at 3.3 gives 33 + 0.5, which casts to 33.
        float scale = AppTu.getInstance().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static int pxToSp(float pxValue) {
        final float scaleDensity = AppTu.getInstance().getResources()
                .getDisplayMetrics().scaledDensity;
        // This is the inverse of spToPx with the same rounding: 100px at scaledDensity 3.0 gives
        // 33.33 + 0.5, which casts to 33.
        return (int) (pxValue / scaleDensity + 0.5f);
    }

    @SuppressLint("WrongConstant")
    public static void hideSoftKeyboard(View v) {
        // A null view is ignored rather than passed to the input method manager.
        if (v == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) AppTu.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void showKeyboardDelayed(final EditText edit) {
        // Focus is requested at once, but the keyboard is requested 100 ms later. The task runs
        // once on the Timer's own thread, and cancelling the timer inside it ends that thread
        // after this single run.
        edit.requestFocus();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) edit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edit, 0);
            }
        }, 100);
    }

    /**
     * 获取手机分辩率的高
     */
    public static int getScreenHeight() {
        return (int) AppTu.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取手机分辨率的宽
     */
    public static int getScreenWidth() {
        return (int) AppTu.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isHighDensity() {
        Context context = AppTu.getInstance();

        // Only the first call asks the default display for its metrics. DENSITY_XXHIGH is 480, so
        // a 440 dpi screen returns false and a 480 dpi screen returns true.
        if (cachedDensityDpi == 0) {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);

            Display display = wm.getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            cachedDensityDpi = metrics.densityDpi;
        }

        return cachedDensityDpi >= DisplayMetrics.DENSITY_XXHIGH;
    }


    public static String getUniqueId() {

        // The stored oaid is checked on every call and wins over any cached value. It is used only
        // when it is longer than five characters and differs from the literal compared here. It is
        // never written into SessionState.pendingOrderId.
        String oaid = (String) PreferenceHelper.getPreference(PrefKeys.oaidKey,"");
        if (!TextUtils.isEmpty(oaid) && oaid.length() > 5 && !oaid.equals("00000000-0000-0000-0000-000000000000"))
            return oaid;

        // Each source below stores its result in pendingOrderId, so later calls return here
        // without querying telephony, network interfaces or preferences again.
        if (!TextUtils.isEmpty(SessionState.pendingOrderId)) {
            return SessionState.pendingOrderId;
        }

        // The telephony device id is tried only below Android Q (API 29). On newer versions the
        // MAC address and then the UUID are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String deviceId = getDeviceId2();
            if (!TextUtils.isEmpty(deviceId)) {
                SessionState.pendingOrderId = deviceId;
                return deviceId;
            }
        }

        String macAddress = getWlanMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            SessionState.pendingOrderId = macAddress;
            return macAddress;
        }


        String uuid = AppPrefs.getInstance().getString("KEY_STR_UUID");
        if (!TextUtils.isEmpty(uuid)) {
            SessionState.pendingOrderId = uuid;
            return uuid;
        }

        // A random UUID has 36 characters; removing the four dashes leaves 32 hex characters. The
        // value is persisted so it survives after the session cache is cleared.
        uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "");

        AppPrefs.getInstance().putString("KEY_STR_UUID", uuid);
        SessionState.pendingOrderId = uuid;
        return uuid;

    }

    public static Context applyLocale(Context context){

        // Without a saved language the context is returned unchanged. Otherwise the application's
        // Configuration object is changed in place, the JVM default locale is replaced, and a new
        // configuration context is returned, which callers must use for the chosen locale to
        // apply.
        if(!TextUtils.isEmpty(AppPrefs.getInstance().getString("KEY_STR_LANGUAGE"))) {

            Locale locale = DeviceUtils.getSelectedLocale();
            Configuration old = context.getApplicationContext().getResources().getConfiguration();
            LocaleList sys = LocaleList.getAdjustedDefault();
            //优先使用我们自定义的语言环境
            old.setLocale(locale);
            Locale.setDefault(locale);
            context = context.getApplicationContext().createConfigurationContext(old);
            LocaleList temp = LocaleList.getAdjustedDefault();
        }
        return context;
    }


    public static Locale getSelectedLocale() {

        // Matching is exact and case-sensitive, so each stored spelling ("English", "JAPANESE",
        // "dansk") must appear exactly as written here. Example: "Simple_Chinese" maps to
        // Locale.CHINA, zh_CN. An unknown or empty value falls back to the first locale of
        // Resources.getSystem(), which follows the device setting rather than the app's own
        // configuration.
        String languageStr = AppPrefs.getInstance().getString("KEY_STR_LANGUAGE");
        if(!TextUtils.isEmpty(languageStr)){
            if(languageStr.equals("English")){
                return Locale.ENGLISH;
            }else if(languageStr.equals("Simple_Chinese")){
                return Locale.CHINA;
            }else if(languageStr.equals("Tradition_Chinese")){
                return Locale.TRADITIONAL_CHINESE;
            }else if(languageStr.equals("JAPANESE")){
                return  new Locale("ja", "JP");
            }else if(languageStr.equals("KOREAN")){
                return new Locale("ko", "KR");
            }else if(languageStr.equals("HINDI")){
                return new Locale("hi", "IN");
            }else if(languageStr.equals("FRENCH")){
                return new Locale("fr", "FR");
            }else if(languageStr.equals("THAI")){
                return new Locale("th", "TH");
            }else if(languageStr.equals("Spanish")){
                return new Locale("es", "ES");
            }else if(languageStr.equals("German")){
                return new Locale("de", "DE");
            }else if(languageStr.equals("Italian")){
                return new Locale("it", "IT");
            }else if(languageStr.equals("Vietnamese")){
                return new Locale("vi", "VN");
            }else if(languageStr.equals("dansk")){
                return new Locale("da", "DK");
            }else if(languageStr.equals("Finnish")){
                return new Locale("fi", "FI");
            }else if(languageStr.equals("Urdu")){
                return new Locale("ur", "PK");
            }else if(languageStr.equals("Arabic")){
                return new Locale("ar", "AE");
            }else{
                return Resources.getSystem().getConfiguration().getLocales().get(0);
            }
        }

        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /** 以系统语言读取字符串，之后恢复语言列表*/
    public static String getStringWithSystemLocale(Activity activity, int stringResId){
        // The string is resolved through a context built with the system's first locale. The loop
        // then applies the previously captured locale list from last to first, so the first entry
        // is applied last and stays in place. Example: with [fr_FR, en_US] the loop sets en_US,
        // then fr_FR, leaving fr_FR.
        Configuration config = activity.getResources().getConfiguration();
        LocaleList sysList = LocaleList.getAdjustedDefault();
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        config.setLocale(locale);
        Locale.setDefault(locale);
        String res = activity.createConfigurationContext(config).getResources().getString(stringResId);
        for (int i = sysList.size()-1;i>=0;--i){
            locale = sysList.get(i);
            config.setLocale(locale);
            Locale.setDefault(locale);
            activity.createConfigurationContext(config);
        }
        return  res;
    }


    /** 获取mac地址*/
    public static String getWlanMacAddress() {
        String macAddress = "";
        try {
            // Only the interface named wlan0 is used. If none exists, or an exception is caught
            // and printed, the result is an empty string.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    // An interface with no hardware address ends the search at once with an empty
                    // string.
                    if (macBytes == null) return "";
                    StringBuilder macString = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02X prints each byte as two uppercase hex digits, and Formatter treats
                        // negative bytes as unsigned. For example, bytes 0xAB, 0x01 give "AB:01:"
                        // before the trailing colon is removed below.
                        macString.append(String.format("%02X:", b));
                    }
                    if (macString.length() > 0) {
                        macString.deleteCharAt(macString.length() - 1);
                    }
                    macAddress = macString.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(macAddress)){
            macAddress = "";
        }

        // A MAC equal to this literal is treated as unavailable and returned as an empty string.
        if(macAddress.equals("02:00:00:00:00:00"))
            macAddress = "";

        return macAddress;
    }

    public static String getDeviceId2() {
        String deviceId;
        try {
            // "phone" is the TELEPHONY_SERVICE name. Any exception from the lookup or getDeviceId,
            // including a missing permission, results in an empty string.
            TelephonyManager telephonyManager = (TelephonyManager) AppTu.getInstance().getSystemService("phone");
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }

        // An id is accepted only if it is longer than six characters and does not start with six
        // zeros; anything else returns an empty string.
        if (!TextUtils.isEmpty(deviceId) && deviceId.length() > 6) {
            String preFix = deviceId.substring(0, 6);
            if (!preFix.equals("000000")) {
                return deviceId;
            }
        }

        return "";
    }

    public static boolean isTaiwanLocale() {
        // Unlike isChineseLocale, this checks the country of the primary locale from application
        // resources, so zh_TW returns true and zh_CN returns false.
        Locale locale = AppTu.getInstance().getResources().getConfiguration().locale;
        String country = locale.getCountry();
        return country.equals("TW");
    }
}
