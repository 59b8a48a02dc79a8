/*
 * Runs after the first permission dialog and decides between requesting the permissions directly
 * and first showing a rationale. It collects the rationale message of each requested permission
 * that is not yet held. If there are no such messages, it records the request's callbacks,
 * activity and permissions in PermissionHelper's maps under the request code, then asks the system
 * for the permissions. Otherwise it shows a non-cancelable dialog whose RationaleDialogListener
 * does the same registration on dismiss.
 */
package com.obvetro.meitubao.utils;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import androidx.core.app.ActivityCompat;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;

public class PermissionCheckTask implements Runnable
{
    /**
     * Also read by RationaleDialogListener through this task.
     */
    final PermissionRequestListener requestListener;

    PermissionCheckTask(PermissionRequestListener self)
    {
        this.requestListener = self;
    }

    @Override
    public void run()
    {
        String strReason = "";
        // Prevents the same text from appearing twice when several permissions share one message.
        Set<String> addedMessages = new HashSet<>();

        if (requestListener.rationaleMessages != null
                && requestListener.permissions != null)
        {
            // Messages pair with permissions by index, and only the shorter length is walked. For
            // example, with 3 permissions and 2 messages, the third permission is never checked.
            for (int i = 0; i < Math.min(requestListener.permissions.length, requestListener.rationaleMessages.length); i++)
            {
                String message = requestListener.rationaleMessages[i];
                if (!TextUtils.isEmpty(message) && !addedMessages.contains(message))
                {
                    if (!AppUtils2.hasPermissions(requestListener.activity, new String[]{requestListener.permissions[i]}))
                    {
                        // A "<br>" goes between messages but not before the first one. For
                        // example, messages "A" and "B" give "A<br>B".
                        strReason += strReason == "" ? "" : "<br>";
                        strReason += message;
                        addedMessages.add(message);
                    }
                }
            }

        }

        // Also reached when either array is null, or when every permission with a message is
        // already held.
        if (TextUtils.isEmpty(strReason))
        {
            // Registers under the same lock that RationaleDialogListener uses for the identical
            // steps.
            synchronized(TextUtil.SYN_PERMIT_ACTION)
            {
                if (requestListener.onGranted != null)
                {
                    // Entries are keyed by request code, so a second request with the same code
                    // replaces the first one's entries.
                    PermissionHelper.getSuccessCallbacks().put(requestListener.requestCode, requestListener.onGranted);
                }

                if (requestListener.onDenied != null)
                {
                    PermissionHelper.getFailCallbacks().put(requestListener.requestCode, requestListener.onDenied);
                }
                PermissionHelper.getActivities().put(requestListener.requestCode, requestListener.activity);
                PermissionHelper.getPermissions().put(requestListener.requestCode, requestListener.permissions);
                // Registration comes before the request, so PermissionHelper's result handlers
                // find the entries when the result arrives.
                ActivityCompat.requestPermissions(requestListener.activity, requestListener.permissions, requestListener.requestCode);
            }

        } else
        {
            CommonDialog commonDialog = new CommonDialog(requestListener.activity, "", strReason, requestListener.activity.getString(R.string.common_to_open), requestListener.activity.getString(R.string.common_cancel),
                     new RationaleDialogListener(this));
            commonDialog.show();
            // The dialog cannot be dismissed by back-press or an outside tap, so one of its two
            // callbacks decides what happens next.
            commonDialog.setCancelable(false);
        }



    }

}
