/*
 * Dialog callback with both methods empty. It is handed to the information-only dialog, so closing
 * that dialog triggers no follow-up action.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class EmptyClickCallback implements ActionCallback {

    public final PaintingDescriptionListener listener;

    public EmptyClickCallback(final PaintingDescriptionListener paintingDescriptionListener) {
        this.listener = paintingDescriptionListener;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onDismiss() {

    }
}
