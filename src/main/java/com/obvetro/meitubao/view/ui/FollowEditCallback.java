/*
 * Dialog callback that follows the author by simulating a tap on the row's concern button when
 * onDismiss is called.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class FollowEditCallback implements ActionCallback {

    public final PaintingDescriptionListener listener;

    public FollowEditCallback(PaintingDescriptionListener paintingDescriptionListener) {
        this.listener = paintingDescriptionListener;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onDismiss() {
        listener.holder.concernButton.performClick();
    }
}
