/*
 * UI-thread step after a PayCallback charge that tells an open home screen about the painting.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.HomeActivity;

public class RefreshHomeRunnable implements Runnable {
    public final PaySuccessRunnable paySuccessRunnable;

    public RefreshHomeRunnable(final PaySuccessRunnable paySuccessRunnable) {
        this.paySuccessRunnable = paySuccessRunnable;
    }

    @Override
    public void run() {
        if (HomeActivity.getInstance() != null) {
            // Passes the like count with the "0" tag, the like icon state and the flag true, all
            // reached through the payment chain, and only to the new-painting list.
            HomeActivity.getInstance().updateHomeNewPaintingStatus(paySuccessRunnable.payRequest.payCallback.listener.pic.getLikeCount(), "0",
                    paySuccessRunnable.payRequest.payCallback.listener.pic.getPaintingsId(),
                    paySuccessRunnable.payRequest.payCallback.listener.holder.likeIcon.isSelected(),
                    true);
        }
    }
}
