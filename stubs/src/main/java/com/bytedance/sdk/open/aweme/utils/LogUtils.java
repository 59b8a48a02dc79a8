// Stand-in for the Douyin open SDK's LogUtils (com.bytedance.sdk.open.aweme.utils), which no
// registry serves: writes to the Android log.
package com.bytedance.sdk.open.aweme.utils;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
