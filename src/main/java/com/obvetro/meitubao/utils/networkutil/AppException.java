/*
 * A checked exception that carries only a message string, so code that throws it must declare it.
 */
package com.obvetro.meitubao.utils.networkutil;

public class AppException extends Exception {
    public AppException(String msg) {
        super(msg);
    }
}
