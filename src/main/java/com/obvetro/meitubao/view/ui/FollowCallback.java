/*
 * Follow dialog callback for DescriptionListener: onDismiss performs a click on the row's follow
 * icon, so whatever that icon's click handler does runs as if the user had tapped it.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class FollowCallback implements ActionCallback {
    public final DescriptionListener outer;

    public FollowCallback(DescriptionListener outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm() {
        // 空闲
    }

    @Override
    public void onDismiss() {
        outer.holder.followIcon.performClick();
    }
}
