package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.ui.dialog.CommonDialog;

final class ClickCallback implements CommonDialog.DialogCallback {
    private final UnlockClickListener2 owner;

    ClickCallback(UnlockClickListener2 owner) {
        this.owner = owner;
    }

    @Override
    public void onPositiveCallback() {
        // Confirming simulates a click on the holder's unlock view, which runs whatever listener
        // it has.
        owner.holder.unlock.performClick();
    }

    @Override
    public void onNegativeCallback() {
    }
}
