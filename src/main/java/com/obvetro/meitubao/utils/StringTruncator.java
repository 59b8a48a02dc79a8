package com.obvetro.meitubao.utils;

public class StringTruncator {
    
    /**
     * 按照显示宽度截取字符串
     * @param text 原始字符串
     * @param recomLabelNum 显示宽度限制
     * @return 截取后的字符串
     */
    public static String truncateByWidth(String text, Integer recomLabelNum) {
        int size = 0;
        int lastIndex = 0;

        for (int i = 0; i < text.length(); ++i) {
            // Characters from U+0391 to U+FFE5 count as width 2. All other characters count as
            // width 1.
            if (text.substring(i, i + 1).matches("[Α-￥]")) {
                size += 2;
                if (size > recomLabelNum) break;
            } else {
                size++;
                if (size > recomLabelNum) break;
            }
            lastIndex = i;
        }

        String tv = text.substring(0, Math.min(lastIndex + 1, text.length()));
        try {
            // Example: with limit 4, "ab中文" measures 1+1+2, then 文 would reach 6, so "ab中" is
            // kept. The width went over 4, so the result is "ab中...". The ellipsis
            // depends on width, not character count.
            tv = size > recomLabelNum ? tv + "..." : text;
        } catch (Exception e) {
            // 忽略异常
        }

        return tv;
    }
}
