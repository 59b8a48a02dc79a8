/*
 * Exposes the inherited truncateByWidth under the name truncateToWidth.
 */
package com.obvetro.meitubao.utils;

public class StringUtils extends StringTruncator {

    public static String truncateToWidth(String text, int width) {
        return truncateByWidth(text, width);
    }
}
