/*
 * Honor push service that saves each new push token under "PUSH_TOKEN" in AppPrefs, the same key
 * the other vendor registrations write to. Pass-through data messages arrive in an empty handler
 * and are dropped.
 */
package com.obvetro.meitubao.push;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.obvetro.meitubao.utils.AppPrefs;

public class MyHonorMsgService extends HonorMessageService {

    /**
     * 收到Push Token时通过onNewToken返回
     * @param s Push Token
     */
    @Override
    public void onNewToken(String s) {
        AppPrefs.getInstance().putString("PUSH_TOKEN", s);
    }

    /**
     * 收到透传消息时会通过onMessageReceived返回
     * @param msg HonorPushDataMsg
     */
    @Override
    public void onMessageReceived(HonorPushDataMsg msg) {
    }

}
