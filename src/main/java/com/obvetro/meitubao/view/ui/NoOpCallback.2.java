package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

/**
 * Dialog callback whose two actions are both empty.
 */
public class NoOpCallback implements ActionCallback {
    private final CommunityPaintingsAdapter adapter;

    public NoOpCallback(CommunityPaintingsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onConfirm() {

    }
}
