package com.obvetro.meitubao.utils.networkutil;

/**
 * Receives a confirm or dismiss outcome. An implementer that handles the dismissal as onCancel
 * gets it there.
 */
public interface ActionCallback {
    void onConfirm();

    default void onDismiss() {
        onCancel();
    }

    default void onCancel() {
    }
}
