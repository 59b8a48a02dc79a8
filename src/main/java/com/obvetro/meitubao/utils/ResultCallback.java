/*
 * A single-method callback that hands one result of type T back to its caller.
 */
package com.obvetro.meitubao.utils;

public interface ResultCallback<T>{
    void onResult(T result);
}
