/*
 * Callback for DescriptionListener's owner-only notice dialog; both methods are empty, so closing
 * the dialog is its only effect.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class HiddenDescriptionCallback implements ActionCallback {
    public final DescriptionListener outer;

    public HiddenDescriptionCallback(DescriptionListener outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm() {
        // 空闲
    }

    @Override
    public void onDismiss() {
        // 空闲
    }
}
