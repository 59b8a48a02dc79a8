package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class FollowClickCallback implements ActionCallback {

    public final PaintingDescriptionListener listener;

    public FollowClickCallback(PaintingDescriptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onDismiss() {
        // Follow goes through the row's own follow button, so the same click handling runs as for
        // a manual tap.
        CommunityPaintingsAdapter.UnlockPaintingsHolder.getConcernButton(listener.holder).performClick();
    }
}
