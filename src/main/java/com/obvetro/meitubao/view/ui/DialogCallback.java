/*
 * Implements the PaintingStatusDialog confirm listener and keeps the PaintingClickListener passed
 * in; its onConfirm body is empty, so confirming triggers nothing here.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;

/**
 * 对话框的回调
 */
public class DialogCallback implements PaintingStatusDialog.OnConfirmListener {

    public final PaintingClickListener clickListener;

    public DialogCallback(PaintingClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onConfirm() {
    }

}
