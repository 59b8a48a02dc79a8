// Stand-in for Xiaomi push's Logger (com.xiaomi.mipush.sdk; the app calls it by its shrunk name
// g_2), which no registry serves.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.a_2;

public class g_2 {
    private static a_2 logger;

    /** setLogger(context, logger): the push stand-in has nothing to log. */
    public static void b(Context context, a_2 newLogger) {
        logger = newLogger;
    }
}
