/*
 * Static helpers shared by the app's screens: a two-stage permission check, choice of legal page
 * addresses by channel, locale and night mode, soft keyboard control, reflective field reads,
 * share intents for image and video files, and title bar styling. Most methods take the
 * application instance from AppTu rather than a caller context, so that instance must already
 * exist when they run. The EULA and privacy lookups both depend on isGoogleChannel, which reads
 * the channel from manifest meta-data.
 */
package com.obvetro.meitubao.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class AppUtils2 {

    /**
     * Returns true only if every permission passes both stages, and an empty array returns true.
     * For each entry the runtime grant is checked first. When the permission maps to an op name
     * from AppUtils, AppOpsManager.checkOp must then report MODE_ALLOWED, so an op that is ignored
     * or left at default counts as denied even with the runtime grant present. Permissions outside
     * the twelve mapped ones get only the runtime check, and the loop stops at the first failure.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        boolean result = true;
        for (int i = 0; i < permissions.length; i++) {
            // Reset on each pass so an op name from an earlier permission is never reused.
            String checkStatusOp = "";
            String permission = permissions[i];
            if (permission.equals(Manifest.permission.CALL_PHONE)) {
                checkStatusOp = AppUtils.getCallPhonePermission();
            } else if (permission.equals(Manifest.permission.CAMERA)) {
                checkStatusOp = AppUtils.getCameraPermission();
            } else if (permission.equals(Manifest.permission.READ_CALL_LOG)) {
                checkStatusOp = AppUtils.getReadCallLogPermission();
            } else if (permission.equals(Manifest.permission.WRITE_CALL_LOG)) {
                checkStatusOp = AppUtils.getWriteCallLogPermission();
            } else if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                checkStatusOp = AppUtils.getReadContactsPermission();
            } else if (permission.equals(Manifest.permission.WRITE_CONTACTS)) {
                checkStatusOp = AppUtils.getWriteContactsPermission();
            } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                checkStatusOp = AppUtils.getReadExternalStoragePermission();
            } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                checkStatusOp = AppUtils.getWriteExternalStoragePermission();
            } else if (permission.equals(Manifest.permission.READ_SMS)) {
                checkStatusOp = AppUtils.getReadSmsPermission();
            } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                checkStatusOp = AppUtils.getReadPhoneStatePermission();
            } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                checkStatusOp = AppUtils.getRecordAudioPermission();
            } else if (permission.equals(Manifest.permission.USE_SIP)) {
                checkStatusOp = AppUtils.getUseSipPermission();
            }

            boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                result = false; // 只要有一项未赋予，就表示权限请求失败了
                break;
            }

            // An empty op name means the permission has no op mapping, so the runtime result alone
            // decides.
            if (!TextUtils.isEmpty(checkStatusOp)) {
                AppOpsManager opsManager = (AppOpsManager) (activity.getSystemService(Context.APP_OPS_SERVICE));
                granted = opsManager.checkOp(checkStatusOp,
                        android.os.Process.myUid(), activity.getPackageName()) == AppOpsManager.MODE_ALLOWED;
                if (!granted) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The channel check wins over locale: the google channel always gets the international page.
     * Otherwise a Chinese locale gets the Chinese page, in its dark variant when night mode is on,
     * and every other case gets the default page.
     */
    public static String getEulaUrl() {
        boolean isChinese = DeviceUtils.isChineseLocale(AppTu.getInstance());
        if (isGoogleChannel()) {
            return "http://legal.example/intl/agree.html";
        } else if (isChinese) {
            return NightModeInflater.getInstance().isNightMode(AppTu.getInstance()) ?
                    "http://legal.example/app/EULA_zhcn_black.html" : "http://legal.example/app/EULA_zhcn.html";
        } else {
            return "http://legal.example/app/EULA.html";
        }
    }

    // 通过反射读取对象声明的字段值
    public static Object getDeclaredFieldValue(Object obj, String fieldName)
            throws NoSuchFieldException, IllegalAccessException {

        // Only fields declared on the object's own runtime class are found, so an inherited field
        // throws NoSuchFieldException. setAccessible lets private fields be read.
        Field field = obj.getClass().getDeclaredField(fieldName);
        if (field != null) {
            field.setAccessible(true);
            return field.get(obj);
        }
        return null;
    }

    /**
     * Uses the same branch order as getEulaUrl: channel first, then Chinese locale with a
     * night-mode variant, then the default.
     */
    public static String getPrivacyUrl() {
        boolean isChinese = DeviceUtils.isChineseLocale(AppTu.getInstance());

        if (isGoogleChannel()) {
            return "http://legal.example/intl/privacy.html";
        } else if (isChinese) {
            return NightModeInflater.getInstance().isNightMode(AppTu.getInstance()) ?
                    "http://legal.example/app/privacy_zhcn_black.html" : "http://legal.example/app/privacy_zhcn.html";
        } else {
            return "http://legal.example/app/privacy.html";
        }
    }

    /**
     * Shows the keyboard if hidden and hides it if shown; the HIDE_NOT_ALWAYS hide flag keeps a
     * keyboard shown with SHOW_FORCED from being hidden.
     */
    public static void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) AppTu.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * True only when the UMENG_CHANNEL value equals google exactly, case included.
     */
    public static boolean isGoogleChannel() {
        String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
        return channel.equals("google");
    }

    /**
     * Focus is requested at once, but showSoftInput runs 150 ms later on a Timer thread with flag
     * 1, which is SHOW_IMPLICIT. Each call creates its own Timer, and cancelling it inside run
     * ends that timer's thread after its single task.
     */
    public static void focusAndShowKeyboard(final EditText editText) {
        editText.requestFocus();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DebugLog.info("弹出软键盘");
                InputMethodManager m = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(editText, 1);
                timer.cancel();
            }
        }, 150);
    }

    /**
     * The authority is the package name plus .fileProvider; it must match a provider declared in
     * the manifest, or getUriForFile throws IllegalArgumentException. The read grant lets the
     * receiving app open the URI, and FLAG_ACTIVITY_NEW_TASK allows starting the intent from a
     * non-activity context.
     */
    public static Intent createShareImageIntent(File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(AppTu.getInstance(), AppTu.getInstance().getPackageName() + ".fileProvider", file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return shareIntent;
    }

    /**
     * Built the same way as createShareImageIntent; only the MIME type differs.
     */
    public static Intent createShareVideoIntent(File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(AppTu.getInstance(), AppTu.getInstance().getPackageName() + ".fileProvider", file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("video/*");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return shareIntent;
    }

    /**
     * Styles the views in place. The layout must not be null, while each other view is styled only
     * when non-null. Title and action text share one size in sp: 16 on high-density screens and 18
     * otherwise.
     */
    public static void setupTitleBar(final Activity activity, View layout, TextView title, TextView actionTv, ImageView backIcon) {

        layout.setBackgroundColor(ColorUtil.getDefaultColor());


        if (backIcon != null) {
            // The icon needs existing layout params, which it has once it is inside a parent. It
            // becomes a 26 dp square with 5 dp padding on each side, leaving 16 dp for the
            // drawable.
            ViewGroup.LayoutParams lp = backIcon.getLayoutParams();
            lp.width = DeviceUtils.dpToPx(26.0f);
            lp.height = DeviceUtils.dpToPx(26.0f);
            int padding = DeviceUtils.dpToPx(5.0f);
            backIcon.setPadding(padding, padding, padding, padding);

            backIcon.setImageDrawable(BitmapUtils.createResourceSelector(Color.WHITE, 0xffffff, R.mipmap.icon_back,
                    R.mipmap.icon_back, android.R.attr.state_pressed));
        }

        boolean isHDPI = DeviceUtils.isHighDensity();
        if (title != null) {
            title.setTextSize(isHDPI ? 16 : 18);
            title.getPaint().setFakeBoldText(true);
            title.setTextColor(Color.WHITE);
        }

        if (actionTv != null) {
            actionTv.setTextSize(isHDPI ? 16 : 18);
            ColorStateList colorStateList = BitmapUtils.createColorStateList(Color.WHITE, 0, android.R.attr.state_pressed);
            actionTv.setTextColor(colorStateList);
        }
    }


}
