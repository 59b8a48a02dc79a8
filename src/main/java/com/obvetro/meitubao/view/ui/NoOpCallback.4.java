package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.ui.dialog.CommonDialog;

/**
 * Callback for the info-only dialog. Both buttons do nothing.
 */
final class NoOpCallback implements CommonDialog.DialogCallback {
    private final UnlockClickListener2 owner;

    NoOpCallback(UnlockClickListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void onPositiveCallback() {
    }

    @Override
    public void onNegativeCallback() {
    }
}
