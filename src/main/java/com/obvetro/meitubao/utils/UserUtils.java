/*
 * Decides whether the drawing count inside a timed window has reached a limit, keeping the window
 * start and both counters in AppPrefs. isProving opens a new window when none is stored or the
 * stored one is older than AppConfig.cacheMaxAgeSec; otherwise it compares the counters with
 * AppConfig thresholds.
 */
package com.obvetro.meitubao.utils;

import android.text.TextUtils;

import com.obvetro.meitubao.utils.networkutil.AppConfig;

public class UserUtils {

    // 在时间窗口内作图次数达到上限时返回 true；窗口过期或首次调用时重置计数
    public static boolean isProving() {
        // Both keys are listed in defaultInts, so each reads 0 when nothing has been stored.
        int number = AppPrefs.getInstance().getInt("PaintingNumber");
        int numberSame = AppPrefs.getInstance().getInt("PaintingNumberSAME");
        String time = AppPrefs.getInstance().getString("PROVING_TIME");

        // TextUtils.isEmpty covers both PROVING_TIME's null fallback and an empty string. Writing
        // null to PROVING_WORDS removes that entry.
        if (TextUtils.isEmpty(time)) {
            AppPrefs.getInstance().putInt("PaintingNumber", 0);
            AppPrefs.getInstance().putInt("PaintingNumberSAME", 0);
            AppPrefs.getInstance().putString("PROVING_TIME", System.currentTimeMillis() + "");
            AppPrefs.getInstance().putString("PROVING_WORDS", null);
            return false;
        }


        // parseLong throws NumberFormatException if the stored text is not a number.
        long timeLong = Long.parseLong(time);
        long currentTime = System.currentTimeMillis();

        if (elapsedSeconds(timeLong, currentTime) > AppConfig.cacheMaxAgeSec) {
            AppPrefs.getInstance().putInt("PaintingNumber", 0);
            AppPrefs.getInstance().putInt("PaintingNumberSAME", 0);
            AppPrefs.getInstance().putString("PROVING_TIME", System.currentTimeMillis() + "");
            AppPrefs.getInstance().putString("PROVING_WORDS", null);
            return false;
        }

        // Within pollIntervalSec, a PaintingNumberSAME count of at least heartbeatIntervalSec is
        // enough; otherwise PaintingNumber is compared with tokenRefreshSec below.
        if (elapsedSeconds(timeLong, currentTime) < AppConfig.pollIntervalSec && numberSame>=AppConfig.heartbeatIntervalSec){
            return true;
        }


        return elapsedSeconds(timeLong, currentTime) < AppConfig.cacheMaxAgeSec && number >= AppConfig.tokenRefreshSec;
    }

    /**
     * Integer division truncates: startMs 1000 and endMs 3500 give 2500 / 1000 = 2 seconds.
     */
    public static long elapsedSeconds(long startMs, long endMs) {
        return (endMs - startMs) / 1000L;
    }
}
