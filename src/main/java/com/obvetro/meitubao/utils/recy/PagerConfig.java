/*
 * Static switch for the paged grid's debug logging; log writes to Logcat under the tag PagerGrid
 * only after setLogEnabled(true).
 */
package com.obvetro.meitubao.utils.recy;

import android.util.Log;

/**
 * 分页网格列表的日志开关
 */
public class PagerConfig {
    private static final String TAG = "PagerGrid";
    private static boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    static void log(String msg) {
        if (logEnabled) {
            Log.d(TAG, msg);
        }
    }
}
