/*
 * Reads values out of JSON text with a streaming android.util.JsonReader instead of building a
 * full tree, and offers a heap check before large data is handled. Both readers catch parse and
 * memory errors, log them, request a garbage collection and return null or a partial list. Each
 * reader is closed in a finally block.
 */
package com.obvetro.meitubao.utils;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON安全解析的工具类，以流式方式读取JSON，减少内存占用
 */
public class JsonSafeParser {

    /**
     * 检查是否有足够内存可用
     *
     * @param sizeHint 期望处理的数据大小
     * @return 是否有足够内存
     */
    public static boolean hasEnoughMemory(long sizeHint) {
        Runtime runtime = Runtime.getRuntime();
        // Free heap is the maximum heap minus what is in use: max 256 MB with 100 MB used leaves
        // 156 MB, which passes for any sizeHint below 104 MB.
        long availableMemory = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());

        // 需要有超过1.5倍于数据大小的可用内存
        boolean hasEnough = availableMemory > (sizeHint * 1.5);

        if (!hasEnough) {
            Log.w("JSONSafeHandler", "内存不足，可能导致OOM。可用: " + availableMemory +
                    "字节, 估计需要: " + (sizeHint * 1.5) + "字节");
        }

        return hasEnough;
    }

    /**
     * 安全地从大型JSON字符串中提取单个字符串字段
     *
     * @param jsonString JSON字符串
     * @param fieldName 要提取的字段名
     * @return 找到的字段值，未找到则返回null
     */
    public static String readJsonStringField(String jsonString, String fieldName) {
        if (jsonString == null || jsonString.isEmpty() || fieldName == null) {
            return null;
        }

        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(jsonString));
            // Only a top-level object is searched, and nested fields with the same name are
            // skipped along with their parent value, so the first top-level match wins.
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                if (fieldName.equals(name)) {
                    if (reader.peek() == JsonToken.STRING) {
                        return reader.nextString();
                    } else {
                        // 不是字符串类型，跳过并结束查找
                        reader.skipValue();
                        // A matching name with a non-string value ends the search, so the method
                        // returns null even if a later field has that name.
                        break;
                    }
                } else {
                    // 跳过不需要的字段
                    reader.skipValue();
                }
            }
        } catch (IOException | IllegalStateException | OutOfMemoryError e) {
            Log.e("JSONSafeHandler", "流式解析JSON错误", e);
            // 强制触发垃圾回收
            System.gc();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // 忽略关闭异常
            }
        }

        return null;
    }

    /**
     * 安全地从JSON数组中提取字符串数组
     *
     * @param jsonString JSON字符串
     * @param maxItems 最大提取项数，防止一次性加载过多数据
     * @return 提取的字符串数组
     */
    public static List<String> readJsonStringArray(String jsonString, int maxItems) {
        List<String> result = new ArrayList<>();
        if (jsonString == null || jsonString.isEmpty()) {
            return result;
        }

        // 检查是否是简单数组格式
        if (!jsonString.trim().startsWith("[")) {
            return result;
        }

        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(jsonString));
            reader.beginArray();

            int count = 0;
            while (reader.hasNext() && count < maxItems) {
                if (reader.peek() == JsonToken.STRING) {
                    result.add(reader.nextString());
                } else {
                    // 非字符串类型，跳过
                    reader.skipValue();
                }
                // Non-string items are skipped but still count, so ["a",1,"b"] with maxItems 2
                // returns only ["a"], and maxItems of 0 or less returns an empty list.
                count++;
            }

            if (reader.hasNext()) {
                // 如果还有更多数据，跳过它们
                Log.w("JSONSafeHandler", "流式解析JSON数组已达到最大项数限制: " + maxItems);
                // The remaining elements are read through so the rest of the array is consumed.
                while (reader.hasNext()) {
                    reader.skipValue();
                }
            }
        } catch (IOException | OutOfMemoryError e) {
            // Strings added before the error stay in the returned list.
            Log.e("JSONSafeHandler", "流式解析JSON数组错误", e);
            System.gc();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                // 忽略关闭异常
            }
        }

        return result;
    }

}
