/*
 * Reads the device's ANDROID_ID through the content resolver; every other helper is inherited from
 * AppUtil.
 */
package com.obvetro.meitubao.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * 应用信息：AppUtil的全部方法，另有设备的ANDROID_ID
 */
public class AppInfo extends AppUtil {

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Null when the setting is not present.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
