/*
 * Reads and writes single values in the private SharedPreferences file share_data, obtained
 * through AppTu.getInstance(), choosing the typed getter or putter by the runtime type of the
 * value given. Writes go through EditorCompat, which looks up Editor.apply by reflection once and
 * uses it when present, and falls back to commit otherwise.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;

public class PreferenceHelper {

    public static Object getPreference(String name, Object defaultValue) {
        SharedPreferences pref;
        try {
            pref = AppTu.getInstance().getSharedPreferences("share_data", Context.MODE_PRIVATE);
            // The default value decides which type is read, so it must match the stored type; a
            // default of any other type, or null, returns null.
            if (defaultValue instanceof String) {
                return pref.getString(name, (String) defaultValue);
            } else if (defaultValue instanceof Integer) {
                return pref.getInt(name, (Integer) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                return pref.getBoolean(name, (Boolean) defaultValue);
            } else if (defaultValue instanceof Float) {
                return pref.getFloat(name, (Float) defaultValue);
            } else if (defaultValue instanceof Long) {
                return pref.getLong(name, (Long) defaultValue);
            } else if (defaultValue instanceof HashSet) {
                return pref.getStringSet(name, (HashSet<String>) defaultValue);
            }
        } catch (Exception e) { }
        return null;
    }

    public static void putPreference(String name, Object value) {
        SharedPreferences pref = AppTu.getInstance().getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (value instanceof String) {
            editor.putString(name, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (int) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (float) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (long) value);
        } else if (value instanceof HashSet) {
            editor.putStringSet(name, (HashSet<String>) value);
        } else {
            // Other types are stored as their toString text, so they read back only with a String
            // default.
            editor.putString(name, value.toString());
        }
        EditorCompat.applyOrCommit(editor);
    }

    public static class EditorCompat {

        /**
         * Resolved once when EditorCompat is initialized, and null if Editor has no apply method.
         */
        public static final Method applyMethod = findApplyMethod();

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            if (applyMethod != null) {
                try {
                    // apply updates memory at once and writes to disk asynchronously, while commit
                    // writes synchronously.
                    applyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException
                        | IllegalAccessException
                        | InvocationTargetException ignored) {
                }
            }
            // Reached when apply is missing or its invocation threw one of the caught exceptions.
            editor.commit();
        }

        public static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }
    }
}
