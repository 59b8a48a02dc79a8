/*
 * Receives Huawei push broadcasts and passes every intent unchanged to the HMS PushMsgReceiver
 * base class.
 */
package com.obvetro.meitubao.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.support.api.push.PushMsgReceiver;

public class HuaWeiPushReceiver extends PushMsgReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
