package com.obvetro.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;

/**
 * 夜间模式设置
 * <p>
 * The setting is 0 (day), 1 (night) or 2 (follow the system). It is kept in the "them_day_night"
 * preferences beside the day/night flag that NightModePrefs reads, and applied through
 * AppCompatDelegate's default night mode.
 */
public class ScreenUtils {

    public static final String PREFS = "them_day_night";
    public static final String KEY_MODE = "night_mode_setting";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Applies the stored setting when the app starts.
     */
    public static void init(Context context) {
        AppCompatDelegate.setDefaultNightMode(delegateMode(getNightModeSetting(context)));
    }

    public static int getNightModeSetting(Context context) {
        return prefs(context).getInt(KEY_MODE, 0);
    }

    public static int getNightMode(Context context) {
        return getNightModeSetting(context);
    }

    /**
     * Stores and applies the setting (0 day, 1 night, 2 follow the system).
     */
    public static void setNightMode(Context context, int mode) {
        prefs(context).edit()
                .putInt(KEY_MODE, mode)
                .putBoolean(PREFS, mode == 1)
                .apply();
        AppCompatDelegate.setDefaultNightMode(delegateMode(mode));
    }

    /**
     * @return true when the system itself is in night mode (used when following the system)
     */
    public static boolean isAutoNightMode(Context context) {
        int uiMode = Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * How the status bar follows the theme: 2 follows dark mode, 1 is for night, 0 for day (the
     * night mode setting).
     */
    public static int getStatusBarMode(Activity activity) {
        return getNightModeSetting(activity);
    }

    /**
     * Re-applies the stored setting to the running activities.
     */
    public static void applyTheme(Activity activity) {
        AppCompatDelegate.setDefaultNightMode(delegateMode(getNightModeSetting(activity)));
    }

    /**
     * Theme colour 0 is the day theme, 1 the night theme.
     */
    public static void applyThemeColor(Activity activity, int color) {
        setNightMode(activity, color == 1 ? 1 : 0);
    }

    public static void resetActivity(FragmentActivity activity) {
        FragmentViewUtils.resetFragmentViews(activity.getSupportFragmentManager());
    }

    public static int delegateMode(int setting) {
        switch (setting) {
            case 1:
                return AppCompatDelegate.MODE_NIGHT_YES;
            case 2:
                return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            default:
                return AppCompatDelegate.MODE_NIGHT_NO;
        }
    }
}
