/*
 * Tracks pending permission requests in four static maps keyed by request code: success callback,
 * failure callback, activity and permissions. requestPermissions posts the granted callback at
 * once if everything is already held. Otherwise it shows a dialog whose PermissionRequestListener
 * leads to PermissionCheckTask, which fills the maps. The three result handlers look up the code,
 * compare the activity by identity, post a callback on the main looper and clear the entries.
 * onRequestPermissionsResult keeps the entries on denial so that onActivityResult can recheck
 * after the settings screen.
 */
package com.obvetro.meitubao.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.dialog.AuthorityDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;

import java.util.Hashtable;
import java.util.Map;

public class PermissionHelper {


    /**
     * An entry in successCallbacks is the gate for all three handlers. A request registered
     * without a granted callback is therefore ignored by each of them. Hashtable rejects null keys
     * and values.
     */
    public static Map<Integer, Runnable> successCallbacks = new Hashtable<>();
    public static Map<Integer, Runnable> failCallbacks = new Hashtable<>();
    public static Map<Integer, Activity> activities = new Hashtable<>();
    public static Map<Integer, String[]> permissions = new Hashtable<>();

    /**
     * Rechecks the permissions stored for the code, not anything in the intent or the result code.
     * It then clears all four entries whichever branch ran, so each request code is handled once.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Identity comparison, so a recreated instance of the same activity does not match the
        // stored one.
        if (!successCallbacks.containsKey(requestCode) || activities.get(requestCode) != activity) {
            return;
        }
        if (AppUtils2.hasPermissions(activities.get(requestCode), permissions.get(requestCode))) {
            if (successCallbacks.containsKey(requestCode)) {
                new Handler(Looper.getMainLooper()).post(successCallbacks.get(requestCode));
            }
        } else {
            if (failCallbacks.containsKey(requestCode)) {
                new Handler(Looper.getMainLooper()).post(failCallbacks.get(requestCode));
            }
        }
        if (successCallbacks.containsKey(requestCode)) {
            successCallbacks.remove(requestCode);
        }
        if (failCallbacks.containsKey(requestCode)) {
            failCallbacks.remove(requestCode);
        }
        activities.remove(requestCode);
        permissions.remove(requestCode);
    }

    /**
     * 申请权限后的回调。
     *
     * @param activity    上下文
     * @param requestCode 唯一的请求编码
     * @param permissions 申请的权限
     * @param grantResults 申请的结果
     */
    public static void onRequestPermissionsResult(final Activity activity, final int requestCode, String[] permissions, int[] grantResults) {
        // Callers must forward every result here. Codes that were never registered, or that belong
        // to another activity, return without effect.
        if (!successCallbacks.containsKey(requestCode) || activities.get(requestCode) != activity) {
            return;
        }
        // Checks the permissions array passed in with the result, not the one stored in the map.
        if (AppUtils2.hasPermissions(activity, permissions)) {
            if (successCallbacks.containsKey(requestCode)) {
                new Handler(Looper.getMainLooper()).post(successCallbacks.get(requestCode));
            }
            if (successCallbacks.containsKey(requestCode)) {
                successCallbacks.remove(requestCode);
            }
            if (failCallbacks.containsKey(requestCode)) {
                failCallbacks.remove(requestCode);
            }
            activities.remove(requestCode);
            PermissionHelper.permissions.remove(requestCode);
        } else {
            // The failure callback is not posted here, and the entries stay registered. onDismiss
            // opens the app's settings page with the same request code, which lets
            // onActivityResult resolve it later. onConfirm finishes the activity.
            CommonDialog dialog = new CommonDialog(activity, "", activity.getString(R.string.jurisdiction_tips), activity.getString(R.string.common_to_open), activity.getString(R.string.agreement_deny), new ActionCallback() {

                @Override
                public void onDismiss() {
                    AppUtils.openAppSettings(activity, AppTu.getInstance().getPackageName(), AppTu.getInstance().getString(R.string.app_name), requestCode);

                }

                @Override
                public void onConfirm() {
                    activity.finish();
                }
            });
            dialog.show();
            // Called after show, so the dialog cannot be closed by back-press or an outside tap.
            dialog.setCancelable(false);
        }
    }

    /**
     * On denial the entries are cleared and the dialog's callbacks do nothing.
     */
    public static void onStorageResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (!successCallbacks.containsKey(requestCode) || activities.get(requestCode) != activity) {
            return;
        }
        // The success path matches onRequestPermissionsResult: it posts the granted callback, then
        // removes all four entries.
        if (AppUtils2.hasPermissions(activity, permissions)) {
            if (successCallbacks.containsKey(requestCode)) {
                new Handler(Looper.getMainLooper()).post(successCallbacks.get(requestCode));
            }
            if (successCallbacks.containsKey(requestCode)) {
                successCallbacks.remove(requestCode);
            }
            if (failCallbacks.containsKey(requestCode)) {
                failCallbacks.remove(requestCode);
            }
            activities.remove(requestCode);
            PermissionHelper.permissions.remove(requestCode);
        } else {
            final AuthorityDialog authorityDialog = new AuthorityDialog(activity, "存储权限已被禁止，无法下载图片\n是否前往系统设置开启权限", new ActionCallback() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onDismiss() {
                }
            });
            authorityDialog.show();
            // Entries are cleared right away, so a later onActivityResult for this code returns
            // early and neither callback ever runs.
            successCallbacks.remove(requestCode);
            failCallbacks.remove(requestCode);
            activities.remove(requestCode);
            PermissionHelper.permissions.remove(requestCode);
        }
    }

    /**
     * 申请权限
     *
     * @param activity          上下文
     * @param requestCode       惟一的申请请求码
     * @param rationaleMessages 提示语，和needPermissions一一对应
     * @param needPermissions   请求的权限
     * @param granted           已被允许权限时的回调
     * @param denied            拒绝权限申请时的回调
     */
    public static void requestPermissions(Activity activity, int requestCode, @Nullable String[] rationaleMessages, @Nullable final Runnable granted,
                                          @Nullable Runnable denied, String[] needPermissions) {

        // When every permission is already held, nothing is registered and denied is never used.
        if (AppUtils2.hasPermissions(activity, needPermissions)) {
            if (granted != null) {
                new Handler(Looper.getMainLooper()).post(granted);
            }
        } else {
            // The camera variant of the message wins if any requested permission is CAMERA. The
            // loop does not stop early, but the result is the same.
            String strTiShi = activity.getString(R.string.premission_hide);
            for (int i = 0; i < needPermissions.length; i++) {
                if (needPermissions[i].equals(Manifest.permission.CAMERA)) {
                    strTiShi = activity.getString(R.string.premission_hide_paise);
                }
            }

            // The listener carries all the request's arguments. Its onDismiss starts
            // PermissionCheckTask, which handles rationale and registration.
            CommonDialog commonDialog = new CommonDialog(activity, "", strTiShi, new PermissionRequestListener(activity, rationaleMessages, needPermissions, granted, requestCode, denied));
            commonDialog.show();
        }
    }

    /**
     * These raw-typed getters let PermissionCheckTask and RationaleDialogListener add entries with
     * Integer request-code keys.
     */
    public static Map getSuccessCallbacks() {
        return successCallbacks;
    }

    public static Map getFailCallbacks() {
        return failCallbacks;
    }

    public static Map getActivities() {
        return activities;
    }

    public static Map getPermissions() {
        return permissions;
    }

}
