/*
 * Reads the night-mode flag from the private "them_day_night" preferences file, giving false when
 * nothing has been saved yet.
 */
package com.obvetro.meitubao.nightmodel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 夜间模式偏好设置工具类
 */
public class NightModePrefs {
	
	/**
	 * 检查是否启用夜间模式
	 */
	public static boolean isNightModeEnabled(Context mContext) {
	    SharedPreferences sharedPref = mContext.getSharedPreferences("them_day_night", Context.MODE_PRIVATE);
	    return sharedPref.getBoolean("them_day_night", false);
	}
}
