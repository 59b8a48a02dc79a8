/*
 * Asks the MobSDK context's PackageManager whether apps are installed, and counts any lookup that
 * throws as not installed.
 */
package com.obvetro.meitubao.share.util;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mob.MobSDK;

public class ShareUtils {
    @SuppressLint("WrongConstant")
    public static void checkAnyInstalled(String[] packageNames) {
        for (String packageName : packageNames) {
            try {
                PackageInfo packageInfo = MobSDK.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                // The loop stops at the first package whose info is found and skips packages that
                // throw. An empty array ends it immediately.
                if (packageInfo != null) {
                    return;
                }
            } catch (Throwable ignored) {
            }
        }

    }

    @SuppressLint("WrongConstant")
    public static boolean isInstalled(String packageName) {
        try {
            // 未安装时抛出异常
            MobSDK.getContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Reaching this line means getPackageInfo found the package. Any Throwable, not only
            // NameNotFoundException, yields false.
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

}
