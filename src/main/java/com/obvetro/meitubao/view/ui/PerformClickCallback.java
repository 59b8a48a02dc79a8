/*
 * Dialog callback whose dismiss action taps the row's follow button programmatically, which reruns
 * that button's click handler; confirm does nothing.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class PerformClickCallback implements ActionCallback {
    public final PaintingDescriptionListener listener;

    public PerformClickCallback(final PaintingDescriptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onDismiss() {
        // performClick only calls the button's click listener.
        listener.holder.concernButton.performClick();
    }
}
