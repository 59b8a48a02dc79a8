/*
 * Reads typed column values from a Cursor by name and returns the caller's default when a column
 * is missing, null or unreadable, instead of throwing. String reads also check MemoryMonitor first
 * and shorten oversized values. getLimitByMemory lowers a requested row count as the memory-usage
 * ratio rises. Every failure is logged under one tag and replaced by the default.
 */
package com.obvetro.meitubao.utils;

import android.database.Cursor;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Cursor值读取器
 * 提供安全的数据库Cursor读取方法，防止内存溢出
 */
public class CursorValueReader {

    /**
     * This limit counts characters, not bytes: getString cuts down any string longer than
     * 1,048,576 characters.
     */
    private static final int MAX_FIELD_SIZE = 1024 * 1024;
    private static final String TAG = "DatabaseMemoryOptimizer";

    /**
     * 根据当前内存使用情况获取安全的查询限制
     * @param requestedLimit 请求的限制数量
     * @return 调整后的安全限制
     */
    public static String getLimitByMemory(int requestedLimit) {
        // The thresholds are checked from highest to lowest. With requestedLimit 100, a ratio of
        // 0.9 gives "10", 0.75 gives "30", 0.6 gives "50" and 0.4 gives "100". A request already
        // below the cap stays as it is, so 5 at 0.9 gives "5".
        double memUsage = MemoryMonitor.getMemoryUsageRatio();

        if (memUsage > 0.85) {
            return String.valueOf(Math.min(requestedLimit, 10));
        } else if (memUsage > 0.7) {
            return String.valueOf(Math.min(requestedLimit, 30));
        } else if (memUsage > 0.5) {
            return String.valueOf(Math.min(requestedLimit, 50));
        } else {
            return String.valueOf(requestedLimit);
        }
    }

    /**
     * 安全地获取Cursor中的浮点数值
     */
    public static float getFloat(Cursor cursor, String columnName, float defaultValue) {
        try {
            // getColumnIndexOrThrow throws for an unknown column, and the catch turns that into
            // defaultValue, so a misspelled name also yields the default.
            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
            return cursor.isNull(columnIndex) ? defaultValue : cursor.getFloat(columnIndex);
        } catch (Exception e) {
            Log.e(TAG, "获取浮点数时发生异常: " + columnName, e);
            return defaultValue;
        }
    }

    /**
     * 安全地获取Cursor中的整数值
     */
    public static int getInt(Cursor cursor, String columnName, int defaultValue) {
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
            return cursor.isNull(columnIndex) ? defaultValue : cursor.getInt(columnIndex);
        } catch (Exception e) {
            Log.e(TAG, "获取整数时发生异常: " + columnName, e);
            return defaultValue;
        }
    }

    /**
     * 安全地获取Cursor中的长整数值
     */
    public static long getLong(Cursor cursor, String columnName, long defaultValue) {
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
            return cursor.isNull(columnIndex) ? defaultValue : cursor.getLong(columnIndex);
        } catch (Exception e) {
            Log.e(TAG, "获取长整数时发生异常: " + columnName, e);
            return defaultValue;
        }
    }

    /**
     * 安全地获取Cursor中的字符串值
     * 在读取前检查内存状态，防止内存不足
     */
    public static String getString(Cursor cursor, String columnName, String defaultValue) {
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
            if (cursor.isNull(columnIndex)) {
                return defaultValue;
            }

            // The memory check runs only after the null check, so null columns never trigger it.
            // When memory is low, the value is not read at all and a GC is requested.
            if (!hasEnoughMemory()) {
                Log.w(TAG, "内存不足，跳过大字段读取: " + columnName);
                System.gc();
                return defaultValue;
            }

            String value = cursor.getString(columnIndex);
            if (value != null && value.length() > MAX_FIELD_SIZE) {
                Log.w(TAG, "字段过大，已截断: " + columnName + ", 大小: " + value.length());
                // If an oversized image_list value is a JSON array with more than 20 entries, only
                // the first 20 are re-serialized and returned. A list of 20 or fewer entries, or a
                // parse failure, falls through to plain truncation.
                if (columnName.equals("image_list") && value.startsWith("[")) {
                    try {
                        List<String> list = SafeGson.fromJsonWithToken(value,
                                new TypeToken<List<String>>(){});
                        if (list != null && list.size() > 20) {
                            return SafeGson.toJsonSafe(list.subList(0, 20));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "处理JSON数组时发生异常: " + e.getMessage());
                    }
                }
                // Plain truncation keeps the first 1000 characters and appends "...".
                return value.substring(0, Math.min(value.length(), 1000)) + "...";
            }
            return value;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "获取字符串时内存溢出: " + columnName, e);
            MemoryMonitor.checkMemory();
            System.gc();
            return defaultValue;
        } catch (Exception e) {
            Log.e(TAG, "获取字符串时发生异常: " + columnName, e);
            return defaultValue;
        }
    }

    /**
     * 检查是否有足够内存
     */
    public static boolean hasEnoughMemory() {
        return !MemoryMonitor.isMemoryDanger();
    }

    /**
     * 记录内存使用情况
     */
    public static void logMemoryEvent(String event) {
        MemoryMonitor.logMemoryUsage(event);
    }
}
