// Stand-in for Xiaomi push's MiPushClient (com.xiaomi.mipush.sdk), which no registry serves:
// registering does nothing, so no token and no message come.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
