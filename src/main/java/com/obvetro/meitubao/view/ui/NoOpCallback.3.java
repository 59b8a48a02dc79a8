package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

/**
 * Dialog callback that ignores both confirm and dismiss, for prompts that need no follow-up.
 */
public class NoOpCallback implements ActionCallback {
    public final UnlockClickListener2 unlockListener;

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
