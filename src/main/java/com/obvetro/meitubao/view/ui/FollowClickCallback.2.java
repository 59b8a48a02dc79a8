package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

/**
 * Follow prompt callback. Acting on the dialog replays the holder's concern button click, so
 * following goes through that button's own handler.
 */
public class FollowClickCallback implements ActionCallback {
    private final PaidDescriptionClickListener paidDescriptionClick;

    public FollowClickCallback(PaidDescriptionClickListener paidDescriptionClick) {
        this.paidDescriptionClick = paidDescriptionClick;
    }

    @Override
    public void onDismiss() {
        CommunityPaintingsAdapter.UnlockPaintingsHolder.getConcernButton(paidDescriptionClick.holder).performClick();
    }

    @Override
    public void onConfirm() {

    }
}
