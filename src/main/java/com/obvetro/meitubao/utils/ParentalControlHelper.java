/*
 * Parental mode state is kept in "parental_control" preferences: the "enabled" flag, which
 * defaults to false, and the stored "password" string, which this helper reads but never writes.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 未成年人（家长）模式：开关和4位密码，存在 "parental_control" 里，与 ParentalPasswordActivity 写入的一致
 */
public class ParentalControlHelper {

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("parental_control", Context.MODE_PRIVATE);
    }

    public static boolean isParentalModeEnabled(Context context) {
        return prefs(context).getBoolean("enabled", false);
    }

    public static void setParentalModeEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("enabled", enabled).apply();
    }

    /**
     * @return true only when a password was set and input equals it
     */
    public static boolean checkPassword(Context context, String input) {
        // getString returns null when no password was stored, and equals returns false for a null
        // input.
        String password = prefs(context).getString("password", null);
        return password != null && password.equals(input);
    }
}
