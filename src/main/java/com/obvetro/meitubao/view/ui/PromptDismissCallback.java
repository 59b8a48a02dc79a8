/*
 * Callback for the dialog telling a viewer that the author hid the description; both handlers are
 * empty, so closing the dialog changes nothing.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class PromptDismissCallback implements ActionCallback {
    private final PaidDescriptionClickListener paidDescriptionClick;

    public PromptDismissCallback(PaidDescriptionClickListener paidDescriptionClick) {
        this.paidDescriptionClick = paidDescriptionClick;
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onConfirm() {

    }
}
