package com.obvetro.meitubao.userlogic;

import android.content.Intent;

import com.obvetro.meitubao.utils.networkutil.AppTu;

public class UserLogic {

    /**
     * Announces an app event (e.g. "onNewModelShowDialog" once the remote config is in) as an
     * in-app broadcast whose action is the event name.
     */
    public static void postEvent(String event) {
        Intent intent = new Intent(event);
        intent.setPackage(AppTu.getInstance().getPackageName());
        AppTu.getInstance().sendBroadcast(intent);
    }
}
