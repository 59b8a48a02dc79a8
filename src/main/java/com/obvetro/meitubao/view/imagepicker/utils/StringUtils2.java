package com.obvetro.meitubao.view.imagepicker.utils;

public class StringUtils2 {

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
