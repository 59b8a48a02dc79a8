/*
 * Counts ads watched per day in preferences and decides whether another may be shown against the
 * AppConfig.batchSize limit.
 */
package com.obvetro.meitubao.utils;

import com.obvetro.meitubao.utils.networkutil.AppConfig;

//广告策略控制

public class AdDisplayPolicy {
    

    /**
     * 累计观看广告+1
     */
    public static void incrementAdShowCount() {
        // The count is not reset here; the daily reset happens only inside shouldShowAd, so that
        // check must run before this on a new day.
        int numcount = PrefsHelper.getInstance().getInt("KEY_AD_NUMBER");
        PrefsHelper.getInstance().putInt("KEY_AD_NUMBER", numcount + 1);
        DebugLog.info("已经观看的广告" + numcount + "-------" + PrefsHelper.getInstance().getInt("KEY_AD_NUMBER"));
    }

    /**
     * 是否应该播放广告
     */
    public static boolean shouldShowAd() {
        String ad_time = DateUtils.getTodayDate();
        int numcount = PrefsHelper.getInstance().getInt("KEY_AD_NUMBER");

//不限制次数
        if (AppConfig.batchSize < 0) {
            return true;
        }
//不展示
        if (AppConfig.batchSize == 0) {
            return false;
        }
        // On the first check of a new date, the date is stored and the count reset to 0.
        if (!PrefsHelper.getInstance().getString("KEY_AD_TIME").equals(ad_time)) {
            PrefsHelper.getInstance().putString("KEY_AD_TIME", ad_time);
            PrefsHelper.getInstance().putInt("KEY_AD_NUMBER", 0);
        }

        DebugLog.info("已经观看的广告" + PrefsHelper.getInstance().getInt("KEY_AD_NUMBER"));


        // Example: with batchSize 3, counts 0, 1 and 2 allow an ad and 3 blocks it.
        return AppConfig.batchSize > PrefsHelper.getInstance().getInt("KEY_AD_NUMBER");

    }
}
