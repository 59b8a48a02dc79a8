package com.obvetro.meitubao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvetro.meitubao.utils.networkutil.AppTu;

/**
 * Free uses and free days a distribution channel grants per function type (e.g. 65540 stylize).
 * Counts are kept per type in the "channel_free_time" preferences; a type with nothing stored has
 * no free use and no free day, so the VIP check applies.
 */
public class ChannelFreeTime {

    public static SharedPreferences prefs() {
        return AppTu.getInstance().getSharedPreferences("channel_free_time", Context.MODE_PRIVATE);
    }

    public static int getRemainingFreeTimes(int type) {
        return Math.max(0, prefs().getInt("times_" + type, 0));
    }

    public static int getFreeTimes(int type) {
        return getRemainingFreeTimes(type);
    }

    public static int getRemainingTimes(int type) {
        return getRemainingFreeTimes(type);
    }

    /**
     * Uses up one free use of type; nothing happens when none is left.
     */
    public static void consumeFreeTime(int type) {
        int left = getRemainingFreeTimes(type);
        if (left > 0) {
            prefs().edit().putInt("times_" + type, left - 1).apply();
        }
    }

    public static void useOnce(int type) {
        consumeFreeTime(type);
    }

    public static int getFreeDays(int type) {
        return Math.max(0, prefs().getInt("days_" + type, 0));
    }
}
