package com.obvetro.meitubao.utils;

/**
 * SharedPreferences工具类，与AppPrefs同一个实例和默认值表
 */
public class PrefsHelper extends AppPrefs {
}
