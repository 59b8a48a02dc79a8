package com.obvetro.meitubao.utils.networkutil;

/**
 * Receives a confirm or dismiss outcome. Implementers must supply both methods.
 */
public interface ActionCallback {
    void onConfirm();

    void onDismiss();
}
