// Stand-in for OPPO (HeyTap) push's HeytapPushManager (com.heytap.msp.push), which no registry
// serves: this device does not support it, so nothing registers and nothing arrives.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
    }
}
