/*
 * Follows a painting's author by simulating a tap on the concern button of whichever holder it was
 * built with. It has one constructor for the description listener and one for the paid-description
 * listener.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class FollowClickCallback implements ActionCallback {

    public PaintingDescriptionListener listener;
    private PaidDescriptionClickListener paidDescriptionClick;

    public FollowClickCallback(PaintingDescriptionListener listener) {
        this.listener = listener;
    }

    public FollowClickCallback(PaidDescriptionClickListener paidDescriptionClick) {
        this.paidDescriptionClick = paidDescriptionClick;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onDismiss() {
        // Each constructor sets only one of the two fields. The paid-description holder is used
        // when it is present; otherwise the description listener's holder is used.
        if (paidDescriptionClick != null) {
            paidDescriptionClick.holder.concernButton.performClick();
            return;
        }
        listener.holder.concernButton.performClick();
    }
}
