// Stand-in for Xiaomi push's MiPushClient (com.xiaomi.mipush.sdk; the app calls it by its shrunk
// name h_2), which no registry serves: registering does nothing, so no token and no message come.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class h_2 {

    /** registerPush(context, appId, appKey). */
    public static void I(Context context, String appId, String appKey) {
    }
}
