// Stand-in for Xiaomi push's Logger (com.xiaomi.mipush.sdk), which no registry serves.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    /** The push stand-in has nothing to log. */
    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }
}
