package com.obvetro.meitubao.connect;

/**
 * A screen that shows the message badge or the user's points: told when a message arrived and when
 * the user's data (points, VIP) may have changed. A screen overrides what it shows.
 */
public interface UserUpdateListener {

    default void onMessageReceived() {
    }

    default void onUserUpdated() {
    }
}
