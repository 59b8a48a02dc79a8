// Stand-in for Huawei's PushMsgReceiver (com.huawei.hms.support.api.push), which no registry
// serves: a receiver for HMS push broadcasts. None arrive here, and it handles none.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
