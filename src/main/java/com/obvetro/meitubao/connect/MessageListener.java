/*
 * Adds empty hooks for request completion and network errors.
 */
package com.obvetro.meitubao.connect;

/**
 * Listener registered with ConnectionManager.
 */
public interface MessageListener extends UserUpdateListener {

    default void onRequestFinished() {
    }

    default void onNetworkError() {
    }
}
