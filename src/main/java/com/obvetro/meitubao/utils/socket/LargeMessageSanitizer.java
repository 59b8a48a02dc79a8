/*
 * Shrinks oversized WebSocket text so it can still be parsed as JSON. handleLargeMessage is the
 * entry point: it rejects null or empty input, counts repeat attempts for messages over 2,000,000
 * characters, and asks JsonSafeParser whether there is room for the text. When there is not,
 * processLowMemory picks a reducer by the first non-blank character: trimJsonObject for objects,
 * chunkJsonArray for arrays, truncateMiddle for anything else. The static counters map is shared
 * by every call on every thread.
 */
package com.obvetro.meitubao.utils.socket;

import android.text.TextUtils;

import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.JsonSafeParser;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专门用于处理大型WebSocket消息的类
 * 提供安全解析和处理大型JSON的方法
 */
public class LargeMessageSanitizer {
    
    // 静态计数器Map，按消息hash记录大型消息的处理次数
    public static ConcurrentHashMap<String, AtomicInteger> counters = new ConcurrentHashMap<>();
    
    /**
     * 安全提取JSON数组的前N个元素
     * 适用于处理image_list等过大的数组
     */
    public static String chunkJsonArray(String largeJsonArray) {
        // Keeps at most the first 100 string elements that JsonSafeParser reads. Any Exception or
        // OutOfMemoryError gives "[]", so callers still receive array text that parses.
        try {
            // 仅提取前100个元素，防止字符串内存溢出
            List<String> strings = JsonSafeParser.readJsonStringArray(largeJsonArray, 100);
            
            // 使用JSONArray构建JSON数组字符串
            JSONArray safeArray = new JSONArray();
            for (String s : strings) {
                safeArray.put(s);
            }
            
            return safeArray.toString();
        } catch (Exception | OutOfMemoryError e) {
            DebugLog.error("处理大型JSON数组失败: " + e.getMessage());
            // 释放内存
            System.gc();
            // 返回空数组
            return "[]";
        }
    }
    
    /**
     * 安全提取JSON对象中关键字段
     */
    public static String trimJsonObject(String largeJsonObject) {
        // Rebuilds the object with only image_list and midjourney_info. A field that is missing or
        // empty is left out, and any outer failure gives "{}".
        try {
            // 仅提取需要的字段
            String imageList = JsonSafeParser.readJsonStringField(largeJsonObject, "image_list");
            String midjourneyInfo = JsonSafeParser.readJsonStringField(largeJsonObject, "midjourney_info");
            
            // 构建一个新的精简对象
            JSONObject safeObject = new JSONObject();
            
            // 安全处理image_list字段
            if (!TextUtils.isEmpty(imageList)) {
                try {
                    // The extracted text must parse as a JSON array. If it does not, an empty
                    // array is stored, so the key is still present.
                    safeObject.put("image_list", new JSONArray(imageList));
                } catch (OutOfMemoryError | JSONException e) {
                    DebugLog.error("处理image_list出错: " + e.getMessage());
                    // 如果image_list过大，直接添加空数组
                    safeObject.put("image_list", new JSONArray());
                }
            }
            
            // 安全处理midjourney_info字段
            if (!TextUtils.isEmpty(midjourneyInfo)) {
                try {
                    // The value is stored as a plain string, not as a nested object.
                    safeObject.put("midjourney_info", midjourneyInfo);
                } catch (OutOfMemoryError | JSONException e) {
                    DebugLog.error("处理midjourney_info出错: " + e.getMessage());
                    // 如果字段过大，不添加此字段
                }
            }
            
            return safeObject.toString();
        } catch (Exception | OutOfMemoryError e) {
            DebugLog.error("处理大型JSON对象失败: " + e.getMessage());
            System.gc();
            return "{}";
        }
    }
    
    /**
     * 在低内存情况下处理消息的备用方法
     */
    public static String processLowMemory(String largeMessage) {
        // 在内存严重不足时，采用最简单的方法
        DebugLog.warn("采用低内存处理模式处理WebSocket消息");
        // Only OutOfMemoryError is caught here, because the three reducers catch their own
        // failures. Null from this method means the message was given up.
        try {
            // 1. 如果是JSON对象，直接尝试截取关键字段
            if (largeMessage.trim().startsWith("{")) {
                // The trim is used only for the check. The original, untrimmed text is what gets
                // passed on.
                return trimJsonObject(largeMessage);
            } else if (largeMessage.trim().startsWith("[")) {
                // 2. 如果是JSON数组，采用分块处理策略
                return chunkJsonArray(largeMessage);
            } else {
                // 3. 对于其他消息，可能只需要截取部分
                return truncateMiddle(largeMessage);
            }
        } catch (OutOfMemoryError e) {
            DebugLog.error("低内存处理模式也OOM: " + e.getMessage());
            System.gc();
            return null; // 完全放弃处理
        }
    }
    
    /**
     * 安全处理大型WebSocket消息
     * 采用分段读取和内存优化策略
     */
    public static String handleLargeMessage(String message) {
        // Callers must treat null as "drop this message", not as an error.
        if (message == null || message.isEmpty()) {
            return null;
        }
        
        // 如果消息过大，记录处理次数
        if (message.length() > 2000000) {
            // 生成消息hash作为计数器key
            String messageKey = String.valueOf(message.hashCode());
            
            // 确保 counters Map 不为空
            if (counters == null) {
                counters = new ConcurrentHashMap<>();
            }
            
            try {
                // The key is the String hash, so two different messages with the same hash share
                // one counter.
                AtomicInteger count = counters.get(messageKey);
                if (count == null) {
                    count = new AtomicInteger(0);
                    counters.put(messageKey, count);
                }
                
                // The same large text arriving a fourth time gives a count of 4, which is above 3,
                // so null is returned. The key is then removed, so a fifth arrival starts again at
                // 1.
                int attemptCount = count.incrementAndGet();
                if (attemptCount > 3) {
                    // 超过3次处理失败，返回null表示不再处理
                    DebugLog.error("消息过大且多次处理失败，跳过处理: " + messageKey);
                    counters.remove(messageKey); // 清理完成的键
                    return null;
                }
                
                DebugLog.warn("处理大型WebSocket消息: " + message.length() + " 字符，尝试次数: " + attemptCount);
                
            } catch (NullPointerException e) {
                // 捕获可能的NPE
                DebugLog.error("计数器操作异常: " + e.getMessage());
                // 创建新的计数器，避免后续处理异常
                AtomicInteger newCount = new AtomicInteger(1);
                counters.put(messageKey, newCount);
                DebugLog.warn("处理大型WebSocket消息: " + message.length() + " 字符，尝试次数: 1 (重置)");
            }
        }
        
        // 检查内存状况
        if (!JsonSafeParser.hasEnoughMemory(message.length() * 2)) {
            // 内存不足，使用最小化处理
            return processLowMemory(message);
        }
        // With enough memory the text is returned unchanged, even when it is very large.
        return message;
    }
    
    /**
     * 对于非JSON消息的安全截取，只保留首尾各500个字符
     */
    public static String truncateMiddle(String message) {
        // A 1,500-character input gives its first 500 characters, then "...", then its last 500
        // characters, 1,003 in all. Input of 1,000 characters or fewer is returned as it is.
        if (message.length() > 1000) {
            return message.substring(0, 500) + "..." + message.substring(message.length() - 500);
        }
        return message;
    }
}
