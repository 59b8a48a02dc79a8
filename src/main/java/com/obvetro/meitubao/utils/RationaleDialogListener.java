/*
 * Handles the two outcomes of the rationale dialog built by PermissionCheckTask, reading the
 * request through that task's listener. onConfirm only posts the denied callback on the main
 * looper; nothing is registered and no permission request is made. onDismiss registers the
 * callbacks, activity and permissions under the request code, then requests the permissions. It
 * does this under the same lock and in the same order as PermissionCheckTask.
 */
package com.obvetro.meitubao.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

//提示对话框提示信息
public class RationaleDialogListener implements ActionCallback{
    private final PermissionCheckTask checkTask;

    RationaleDialogListener(PermissionCheckTask permissionCheckTask) {
        this.checkTask = permissionCheckTask;
    }

    @Override
    public void onConfirm() {
        // With no registration on this path, the result handlers in PermissionHelper never see
        // this request code.
        if (checkTask.requestListener.onDenied != null) {
            new Handler(Looper.getMainLooper()).post(checkTask.requestListener.onDenied);
        }
    }

    @Override
    public void onDismiss() {
        synchronized (TextUtil.SYN_PERMIT_ACTION) {
            if (checkTask.requestListener.onGranted != null) {
                PermissionHelper.getSuccessCallbacks().put(checkTask.requestListener.requestCode, checkTask.requestListener.onGranted);
            }

            if (checkTask.requestListener.onDenied != null) {
                PermissionHelper.getFailCallbacks().put(checkTask.requestListener.requestCode, checkTask.requestListener.onDenied);
            }
            PermissionHelper.getActivities().put(checkTask.requestListener.requestCode, checkTask.requestListener.activity);
            PermissionHelper.getPermissions().put(checkTask.requestListener.requestCode, checkTask.requestListener.permissions);
            // Runs last, inside the lock, so the maps are filled before any result can be looked
            // up.
            ActivityCompat.requestPermissions(checkTask.requestListener.activity, checkTask.requestListener.permissions, checkTask.requestListener.requestCode);
        }
    }
}
