/*
 * Shows a notice dialog warning against illegal use of a feature, only for builds whose channel
 * meta-data equals the one string checked here. Each conditionID keeps its own flag in the
 * "badge_prefs" preferences, so the notice appears once per ID.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;

public class PolicyDialogHelper {

    public static Context appContext;

    public static void showRestrictionNotice(Context context, String conditionID) {
        appContext = context;
        String channelName = AppUtil.getMetaDataString("UMENG_CHANNEL");
        if (channelName.equals("oppo")) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("badge_prefs", Context.MODE_PRIVATE);
            // The flag defaults to true when absent and is set to false before the dialog is
            // shown, so a dismissed notice does not return.
            if (sharedPreferences.getBoolean("is_aiTip_clicked" + conditionID, true)) {
                sharedPreferences.edit().putBoolean("is_aiTip_clicked" + conditionID, false).apply();
                new CommonDialog(context, "", "禁止利用功能从事违法活动~", "确定", "",
                        new ActionCallback() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onDismiss() {
                            }
                        }).show();
            }
        }
    }
}
