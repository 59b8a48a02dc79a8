package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

/**
 * Callback with no action on confirm or dismiss; the listener is only stored.
 */
public class NoOpCallback implements ActionCallback {
    public final PaintingDescriptionListener listener;

    public NoOpCallback(final PaintingDescriptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onDismiss() {
    }
}
