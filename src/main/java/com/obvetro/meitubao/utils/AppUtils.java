/*
 * Static helpers that each wrap a single platform call: copying to and reading the clipboard,
 * parsing HTML, checking an activity's lifecycle, testing a URL against a regex, opening an app's
 * settings page, layout gravity, AppOps operation names, removing a layout listener and setting a
 * view background. The methods share no state and can be called in any order. Drawable and color
 * lookups both go through AppTu.getInstance(), while the clipboard and settings helpers use the
 * Context or Activity the caller passes in.
 */
package com.obvetro.meitubao.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.obvetro.meitubao.utils.networkutil.AppTu;

/**
 * 封装一些与系统版本相关的功能
 */

public class AppUtils {
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyToClipboard(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context
                .CLIPBOARD_SERVICE);
        // The clip label "msg" is fixed, and the content becomes the primary clip, replacing
        // whatever the clipboard held before.
        ClipData clip = ClipData.newPlainText("msg", content);
        clipboard.setPrimaryClip(clip);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Spanned fromHtml(String html) {
        // Null and empty input both return null rather than an empty Spanned, so callers must
        // null-check the result before using it.
        if (TextUtils.isEmpty(html)) {
            return null;
        } else {
            return Html.fromHtml(html);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawable(int id) {

        return AppTu.getInstance().getDrawable(id);

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isActivityDestroyed(Activity activity) {
        // A null activity counts as destroyed, and so does one that is finishing, which lets
        // callers skip UI work before isDestroyed() turns true.
        if (activity == null) {
            return true;
        }

        if (activity.isFinishing()) {
            return true;
        }

        return activity.isDestroyed();
    }

    /**
     * 判断是否是http的url
     */
    public static boolean isHttpUrl(String url) {
        String ps = "^(http|https)://([\\w-]+\\.)+[\\w-]+(:\\d+)?(/[\\w-./?%&=]*)?$";
        return url.matches(ps);
    }

    /**
     * 验证是否有效的 HTTP URL
     *
     * @param url 要验证的 URL 字符串
     * @return 是否是有效的 HTTP URL
     */
    public static boolean isValidHttpUrl(String url) {
        // 使用正则表达式验证 URL 格式
        String ps = "^(http|https)://([\\w-]+\\.)+[\\w-]+(:\\d+)?(/[\\w-./?%&=]*)?$";
        // Uses the same pattern as isHttpUrl and gives the same results.
        return url.matches(ps);
    }

    public static String getClipboardText(Context context) {
        String text = null;
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context
                    .CLIPBOARD_SERVICE);
            // Any exception here, such as one from an absent clip, is caught and leaves text null,
            // so a null return means nothing could be read.
            text = clipboard.getText().toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void openAppSettings(Activity context, String pkg, String cls, int requestCode) {
        try {
            Intent intent = new Intent();
            // Opens the system app-details page for pkg. The result comes back to the activity's
            // onActivityResult under requestCode, and a failed launch is only logged.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", pkg, null));
            context.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在需要停靠在左侧时调用
     */
    @SuppressLint("RtlHardcoded")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static int getLeftGravity() {
        // START resolves to the left in left-to-right layouts and to the right in right-to-left
        // ones.
        return Gravity.START;
    }

    /**
     * 返回拨打电话对应的 AppOps 操作名
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static String getCallPhonePermission() {
        // These strings use AppOpsManager's "android:" operation-name form, not the
        // "android.permission." permission form.
        return "android:call_phone";
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String getCameraPermission() {
        return "android:camera";
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String getReadCallLogPermission() {
        return "android:read_call_log";
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String getReadContactsPermission() {
        return "android:read_contacts";
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String getReadExternalStoragePermission() {
        return "android:read_external_storage";
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String getReadPhoneStatePermission() {
        return "android:read_phone_state";
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String getReadSmsPermission() {
        return "android:read_sms";
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String getRecordAudioPermission() {
        return "android:record_audio";
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String getUseSipPermission() {
        return "android:use_sip";
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String getWriteCallLogPermission() {
        return "android:write_call_log";
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String getWriteContactsPermission() {
        return "android:write_contacts";
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String getWriteExternalStoragePermission() {
        return "android:write_external_storage";
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeGlobalLayoutListener(final View v, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        // The removal only takes effect if this is the same listener instance that was registered
        // on this view's ViewTreeObserver.
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    // android 6.0 (23)
    @TargetApi(Build.VERSION_CODES.M)
    public static int getColor(int id) {

        // The color is resolved from AppTu's Resources without a theme argument.
        return AppTu.getInstance().getResources().getColor(id);

    }

    // android 4.1 (16)
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setViewBackground(View v, Drawable drawable) {
        // A null view or a null drawable makes this call do nothing, rather than clearing the
        // background.
        if (v != null && drawable != null) {
            v.setBackground(drawable);
        }
    }
}
