package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

/**
 * Callback with no action on confirm or dismiss; the listener is only stored.
 * Dialog callback whose two actions are both empty, for prompts that need no follow-up such as
 * the info-only dialog.
 */
public class NoOpCallback implements ActionCallback {
    public PaintingDescriptionListener listener;
    private CommunityPaintingsAdapter adapter;
    public UnlockClickListener2 unlockListener;

    public NoOpCallback(final PaintingDescriptionListener listener) {
        this.listener = listener;
    }

    public NoOpCallback(CommunityPaintingsAdapter adapter) {
        this.adapter = adapter;
    }

    public NoOpCallback(UnlockClickListener2 unlockListener) {
        this.unlockListener = unlockListener;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onDismiss() {
    }
}
