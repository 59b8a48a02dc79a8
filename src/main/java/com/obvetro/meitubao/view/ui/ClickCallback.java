package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

/**
 * Dialog callback whose dismiss clicks the row's follow icon, reusing that icon's click handler.
 * Confirm does nothing.
 */
public class ClickCallback implements ActionCallback {
    public final UnlockClickListener2 unlockListener;

    public ClickCallback(UnlockClickListener2 unlockListener) {
        this.unlockListener = unlockListener;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onDismiss() {
        // Confirming simulates a click on the holder's follow view, which runs whatever listener
        // it has.
        unlockListener.holder.followIcon.performClick();
    }
}
