/*
 * Holds the arguments of one permission request and serves as the callback of the first dialog
 * shown by PermissionHelper.requestPermissions. Confirming does nothing. Dismissing runs a
 * PermissionCheckTask on the activity's UI thread, which then shows the rationale or requests the
 * permissions.
 */
package com.obvetro.meitubao.utils;

import android.app.Activity;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

class PermissionRequestListener  implements ActionCallback{
     final Activity activity;
     final String[] rationaleMessages;
     final String[] permissions;
     final Runnable onGranted;
     final int requestCode;
     final Runnable onDenied;

    PermissionRequestListener(Activity activity, String[] rationaleMessages, String[] permissions, Runnable onGranted, int requestCode, Runnable onDenied) {
        this.activity = activity;
        this.rationaleMessages = rationaleMessages;
        this.permissions = permissions;
        this.onGranted = onGranted;
        this.requestCode = requestCode;
        this.onDenied = onDenied;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onDismiss() {
        // runOnUiThread runs the task at once when already on the UI thread, and otherwise queues
        // it there.
        activity.runOnUiThread(new PermissionCheckTask(this));
    }
}
