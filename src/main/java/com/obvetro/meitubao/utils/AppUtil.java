/*
 * Static helpers that mostly work through the application context from AppTu.getInstance():
 * package and manifest lookups, opening the app market or another app, building an install intent,
 * foreground checks, clipboard and keyboard access, file names from URLs, a text display width,
 * edit-distance similarity and checks of video and audio files. Several methods are one-line
 * aliases of another method here, so changing the delegate changes both. The package-manager and
 * media lookups catch their failures and return null, "", 0 or false instead of throwing.
 */
package com.obvetro.meitubao.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 应用信息、剪贴板、键盘和视频文件检查
 */
public class AppUtil {

    /**
     * @return the manifest's application meta-data value for key, or null when it is absent
     */
    public static String getMetaDataString(String key) {
        Context context = AppTu.getInstance();
        try {
            // GET_META_DATA is required; without it metaData stays null and every key would read
            // as absent.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            // String.valueOf turns a non-string entry into text, so an integer meta-data value of
            // 5 comes back as "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getMetaData(String key) {
        return getMetaDataString(key);
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 fetch only the basic record, which already holds versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo(AppTu.getInstance(), AppTu.getInstance().getPackageName());
        // "" only when the app's own package cannot be found; a null versionName is passed through
        // as it is.
        return info == null ? "" : info.versionName;
    }

    public static String getAppVersion() {
        return getVersionName();
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo(AppTu.getInstance(), AppTu.getInstance().getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @return the version name of an installed package, "" when it is not installed
     */
    public static String getPackageVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // Unlike getVersionName, a null versionName also becomes "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean canHandleUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity is null when no installed activity handles ACTION_VIEW for this URI, so
        // callers can show a message instead of letting startActivity throw.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * 打开本应用在应用市场的详情页
     */
    public static void openAppMarket(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        if (canHandleUri(activity, uri)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the market open as its own task rather than inside this app's back
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            ToastUtils.showToastInApp("您的手机没有安装应用市场");
        }
    }

    /**
     * 打开微信
     */
    public static void launchWeChat(Activity activity) {
        // Null when that package is not installed or has no launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            ToastUtils.showToastInApp("您的手机没有安装微信");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 打开微信联系客服
     */
    public static void reserve(Activity activity) {
        launchWeChat(activity);
    }

    /**
     * 安装包的安装意图，文件经FileProvider共享
     */
    public static Intent buildInstallIntent(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(apkPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before API 24 a plain file URI is accepted.
            uri = Uri.fromFile(new File(apkPath));
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * @return true when the app's process is in the foreground and the activity is still alive
     */
    public static boolean checkForegroundState(Activity activity) {
        // The activity is checked first, so the process list is not queried for an activity that
        // is already gone.
        return !isActivityDead(activity) && isAppInForeground();
    }

    public static boolean isAppInForeground() {
        Context context = AppTu.getInstance();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without the service, or with no process list, the app counts as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process whose name equals the package name is considered.
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts; a visible but not focused process returns
                // false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isActivityDead(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isDarkMode() {
        // Masking keeps only the night bits of uiMode, so UI_MODE_NIGHT_UNDEFINED counts as not
        // dark.
        int mode = AppTu.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static void clearClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clipboard is overwritten with an empty plain-text clip rather than emptied.
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /**
     * @return the clipboard's first text item, or null when there is none
     */
    public static String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) {
            return null;
        }
        // coerceToText also turns a URI or intent item into text, so non-text clips can still
        // return a string.
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(context);
        return text == null ? null : text.toString();
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            // An EditText that is not attached has no window token, and the call then has no
            // effect.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * @return the last path segment of a URL, without query or fragment
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        // With no '/', lastIndexOf gives -1 and the whole string is returned; a URL ending in '/'
        // gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 缓存文件名：URL的MD5加上原文件的扩展名
     */
    public static String getCacheFileName(String url) {
        String name = getFileNameFromUrl(url);
        // The extension is taken from the last dot, so "b.tar.gz" keeps ".gz"; a name without a
        // dot adds nothing.
        int dot = name.lastIndexOf('.');
        // The hash covers the whole URL, query included, so two URLs that differ only in the query
        // get different cache files.
        return Md5Utils.getStringMd5(url == null ? "" : url) + (dot >= 0 ? name.substring(dot) : "");
    }

    public static String generateRandomId() {
        // 32 hex characters once the four hyphens are removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * a ÷ b rounded half-up to scale decimals; 0 when b is 0
     */
    public static double divide(int a, int b, int scale) {
        if (b == 0) {
            return 0;
        }
        // Rounds half-up at scale, e.g. divide(1, 8, 2) is 0.125, which rounds to 0.13, and
        // divide(2, 3, 2) is 0.67; the result is then converted to double.
        return new BigDecimal(a).divide(new BigDecimal(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double divideRounded(int a, int b, int scale) {
        return divide(a, b, scale);
    }

    /**
     * 显示宽度：U+0391到U+FFE5之间的字符（中文等）算2，其余算1，与StringTruncator一致
     */
    public static int getTextWidth(String text) {
        if (text == null) {
            return 0;
        }
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The range covers Greek, CJK and fullwidth forms; "ab中" measures 1 + 1 + 2 = 4. Each
            // half of a surrogate pair falls inside the range, so one emoji counts 4.
            width += (c >= '\u0391' && c <= '\uFFE5') ? 2 : 1;
        }
        return width;
    }

    public static String truncateToWidth(String text, int width) {
        return StringTruncator.truncateByWidth(text, width);
    }

    /**
     * A size in dp for a 360 dp wide design, scaled to this screen's width.
     */
    public static float getColumnWidthDp(int designDp) {
        Context context = AppTu.getInstance();
        float screenDp = context.getResources().getDisplayMetrics().widthPixels
                / context.getResources().getDisplayMetrics().density;
        // 1080 px at density 3 is 360 dp, so 100 design dp stays 100; on a 411 dp wide screen it
        // becomes about 114.2.
        return designDp * screenDp / 360f;
    }

    /**
     * Similarity of two texts from their edit distance: 1 for equal texts, 0 for nothing shared.
     */
    public static double getStringSimilarity(String a, String b) {
        if (a == null) {
            a = "";
        }
        if (b == null) {
            b = "";
        }
        // An edit distance never exceeds the longer length, so the result stays between 0 and 1.
        int max = Math.max(a.length(), b.length());
        if (max == 0) {
            // Two empty texts count as equal, which also avoids dividing by zero.
            return 1;
        }
        // Only two rows of the Levenshtein table are kept, so memory grows with b's length alone.
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                // The minimum over an insertion, a deletion and a substitution (free when the
                // characters match).
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            // After the swap, previous holds the row just computed; when a is empty, the loop
            // never runs and the distance is b's length.
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        // "kitten" against "sitting" has distance 3 and max 7, so the result is 1 - 3/7 ≈ 0.571.
        return 1 - (double) previous[b.length()] / max;
    }

    public static float getSimilarityPercent(String a, String b) {
        // The same ratio scaled to 0–100, e.g. 57.14 for the example above.
        return (float) (getStringSimilarity(a, b) * 100);
    }

    /**
     * @return true when the local file or http(s) URL can be opened as a video
     */
    public static boolean isLocalOrRemoteVideoValid(String path, Context context) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Remote sources go through the header-map overload, here with no headers; local paths
            // must be an existing regular file first.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                if (!new File(path).isFile()) {
                    return false;
                }
                retriever.setDataSource(path);
            }
            // Both keys must be present; an audio-only file has no HAS_VIDEO entry and so fails.
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) != null
                    && retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            // finally also runs after the early returns inside try, so the retriever is released
            // on every path that creates it.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isVideoFileValid(String path, Context context) {
        // isFile rejects http(s) URLs, so this accepts only local files.
        return path != null && new File(path).isFile() && isLocalOrRemoteVideoValid(path, context);
    }

    public static boolean hasAudioTrack(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                // Any track whose MIME type starts with "audio/", such as "audio/mp4a-latm",
                // counts.
                if (mime != null && mime.startsWith("audio/")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // A missing or unreadable file makes setDataSource throw, which is reported as no
            // audio.
            return false;
        } finally {
            // Released on every path, including after the early return true.
            extractor.release();
        }
    }
}
