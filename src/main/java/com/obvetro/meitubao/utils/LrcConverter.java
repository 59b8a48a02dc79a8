/*
 * Converts a JSON array of objects, each holding a start_time in seconds and a text, into LRC
 * lyric lines. Each entry becomes one "[mm:ss.xx]text" line, in array order. Any JSON error
 * returns an empty string rather than the lines built so far.
 */
package com.obvetro.meitubao.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LRC字幕数据转换工具类
 * 负责将JSON格式的字幕数据转换为LRC格式
 */
public class LrcConverter {
    
    /**
     * 将JSON格式的字幕数据转换为LRC格式
     * @param jsonData JSON格式的字幕数据
     * @return LRC格式的字幕内容
     */
    public static String jsonToLrc(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return "";
        }
        
        StringBuilder lrc = new StringBuilder();
        
        try {
            JSONArray jsonArray = new JSONArray(jsonData);
            
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element, or a missing start_time or text, throws JSONException,
                // which discards every line built before it.
                JSONObject entry = jsonArray.getJSONObject(i);
                
                // 获取开始时间和文本内容
                double startTime = entry.getDouble("start_time");
                String text = entry.getString("text");
                
                // 转换为LRC时间格式 [mm:ss.xx]
                String timeTag = formatTime(startTime);
                
                // 添加到LRC内容
                lrc.append(timeTag).append(text).append("\n");
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        
        return lrc.toString();
    }
    
    /**
     * 将秒数转换为LRC时间格式 [mm:ss.xx]
     * @param seconds 秒数（可以包含小数部分）
     * @return 格式化的时间字符串，如 [00:05.91]
     */
    public static String formatTime(double seconds) {
        // For example, 125.5 seconds gives 2 minutes with 5.5 seconds left, formatted as
        // "[02:05.50]". %05.2f pads the seconds to five characters, and Locale.US keeps the
        // decimal separator a dot.
        int minutes = (int) (seconds / 60);
        double remainingSeconds = seconds % 60;
        
        // 格式化为 [mm:ss.xx]
        return String.format(java.util.Locale.US, "[%02d:%05.2f]", minutes, remainingSeconds);
    }
}
