/*
 * Dialog callback for a community painting row whose dismiss action simulates a tap on the row's
 * concern button, so that button's own click handler runs. onConfirm does nothing.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class HolderClickCallback implements ActionCallback {
    private final CommunityPaintingsAdapter.UnlockPaintingsHolder holder;
    private final CommunityPaintingsAdapter adapter;

    public HolderClickCallback(CommunityPaintingsAdapter adapter, CommunityPaintingsAdapter.UnlockPaintingsHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onDismiss() {
        holder.concernButton.performClick();
    }

    @Override
    public void onConfirm() {
    }
}
