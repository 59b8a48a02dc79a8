/*
 * A checked exception that only passes its message string to Exception.
 */
package com.obvetro.meitubao.utils;

/**
 * 自定义异常类
 */

public class UtilException extends Exception {

    public UtilException(String e) {
        super(e);
    }
}
