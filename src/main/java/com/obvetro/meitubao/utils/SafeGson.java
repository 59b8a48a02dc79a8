/*
 * Wraps one lazily built, shared Gson that serializes nulls and parses leniently, with parse and
 * serialize helpers. The helpers reject empty or oversized input and turn any failure, including
 * OutOfMemoryError, into a null return plus a log line. Callers therefore cannot tell invalid
 * JSON, an over-limit string and a JSON null apart, since all give null. releaseGson drops the
 * shared instance so the next getGson builds a new one.
 */
package com.obvetro.meitubao.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * JSON工具 - 带大小限制和异常保护的Gson封装
 */
public class SafeGson {

    private static final String TAG = "JsonMemoryOptimizer";

    // 使用Volatile保证线程安全的单例
    public volatile static Gson gson = null;

    /**
     * Takes the class lock so it cannot interleave with creation in getGson; code already holding
     * the old reference keeps using it, and System.gc only asks the VM to collect.
     */
    public static void releaseGson() {
        synchronized (SafeGson.class) {
            gson = null;
            System.gc();
        }
    }

    /**
     * 获取Gson实例 - 使用双重检查锁定优化
     */
    public static Gson getGson() {
        // The volatile field lets the unlocked first check see a fully built instance; only the
        // first creation, or one after releaseGson, takes the lock.
        if (gson == null) {
            synchronized (SafeGson.class) {
                if (gson == null) {
                    gson = new GsonBuilder()
                            .serializeNulls()
                            .setLenient()
                            .create();
                }
            }
        }
        return gson;
    }

    /**
     * JSON解析大小限制常量
     */
    private static final int MAX_JSON_SIZE = 5 * 1024 * 1024; // 5MB限制

    /**
     * 检查JSON字符串大小
     */
    public static boolean isJsonSizeValid(String json) {
        // Null or empty input counts as invalid, so both parse helpers return null for "".
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        // The size is counted in bytes of the default charset, UTF-8 on Android, not in
        // characters, so a CJK character usually counts 3. The limit is 5 * 1024 * 1024 =
        // 5,242,880 bytes, and a string of exactly that size still passes.
        int sizeInBytes = json.getBytes().length;
        if (sizeInBytes > MAX_JSON_SIZE) {
            Log.w(TAG, "JSON数据过大: " + sizeInBytes + " bytes，超过限制: " + MAX_JSON_SIZE + " bytes");
            return false;
        }

        return true;
    }

    /**
     * 使用Class类型安全解析JSON
     * 
     * @param json  JSON字符串
     * @param clazz 目标类型
     * @param <T>   泛型
     * @return 解析后的对象，失败时返回null
     */
    public static <T> T fromJsonWithClass(String json, Class<T> clazz) {
        if (!isJsonSizeValid(json)) {
            Log.w(TAG, "JSON数据过大，跳过解析");
            return null;
        }

        try {
            return getGson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "JSON解析语法错误: " + e.getMessage());
            return null;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "JSON解析内存不足: " + e.getMessage());
            System.gc(); // 尝试释放内存
            return null;
        } catch (Exception e) {
            Log.e(TAG, "JSON解析失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 使用Type类型安全解析JSON（用于泛型参数化类型）
     * 
     * @param json JSON字符串
     * @param type Type对象
     * @param <T>  泛型
     * @return 解析后的对象，失败时返回null
     */
    public static <T> T fromJsonWithType(String json, Type type) {
        if (!isJsonSizeValid(json)) {
            Log.w(TAG, "JSON数据过大，跳过解析");
            return null;
        }

        try {
            return getGson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "JSON解析语法错误: " + e.getMessage());
            return null;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "JSON解析内存不足: " + e.getMessage());
            System.gc(); // 尝试释放内存
            return null;
        } catch (Exception e) {
            Log.e(TAG, "JSON解析失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 安全的JSON序列化
     * 
     * @param object 要序列化的对象
     * @return JSON字符串，失败时返回null
     */
    public static String toJsonSafe(Object object) {
        // A null object gives null, the same as a failed serialization.
        if (object == null) {
            return null;
        }

        try {
            return getGson().toJson(object);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "JSON序列化内存不足: " + e.getMessage());
            System.gc();
            return null;
        } catch (Exception e) {
            Log.e(TAG, "JSON序列化失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 便捷方法：使用TypeToken进行类型安全解析（内部使用Type）
     * 
     * @param json     JSON字符串
     * @param typeToken TypeToken对象
     * @param <T>      泛型
     * @return 解析后的对象
     */
    public static <T> T fromJsonWithToken(String json, TypeToken<T> typeToken) {
        // A TypeToken keeps generic arguments, as in new TypeToken<List<User>>(){}, which a Class
        // cannot carry.
        return fromJsonWithType(json, typeToken.getType());
    }

}
