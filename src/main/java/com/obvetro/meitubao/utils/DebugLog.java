/*
 * Wraps android.util.Log so that nothing is written unless LogConfig.isLogEnabled is true, and
 * every call logs under the single tag LogConfig.logTagPrefix. The flag is read on each call, so
 * toggling it takes effect at once with no setup.
 */
package com.obvetro.meitubao.utils;

import android.util.Log;

import com.obvetro.meitubao.utils.networkutil.AppConfig.LogConfig;

public class DebugLog {


    public static void debug(String msg) {
        // When logging is off the caller has already built the message string, so concatenation at
        // the call site still costs time.
        if (LogConfig.isLogEnabled) {
            Log.d(LogConfig.logTagPrefix, msg);
        }

    }

    public static void debugMessage(String msg, String ex) {
        if (LogConfig.isLogEnabled) {
            Log.d(LogConfig.logTagPrefix, ex);
        }

    }

    public static void error(String msg) {
        if (LogConfig.isLogEnabled) {
            Log.e(LogConfig.logTagPrefix, msg);
        }

    }

    public static void errorMessage(String msg, String ex) {
        if (LogConfig.isLogEnabled) {
            Log.e(LogConfig.logTagPrefix, ex);
        }

    }

    public static void info(String msg) {
        if (LogConfig.isLogEnabled) {
            Log.i(LogConfig.logTagPrefix, msg);
        }

    }

    public static void warn(String msg) {
        if (LogConfig.isLogEnabled) {
            Log.w(LogConfig.logTagPrefix, msg);
        }
    }

    public static void warnMessage(String msg, String ex) {
        if (LogConfig.isLogEnabled) {
            Log.w(LogConfig.logTagPrefix, ex);
        }
    }

}
