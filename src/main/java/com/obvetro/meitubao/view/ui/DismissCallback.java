/*
 * Callback for LockedClickListener's owner-only notice dialog; both methods are empty, so the
 * dialog only informs and closes.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class DismissCallback implements ActionCallback {
    public final LockedClickListener outer;

    public DismissCallback(LockedClickListener outer) {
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
