/*
 * Runs after a paid unlock to push the unlocked painting's like count, id and the row's like-icon
 * state into the home screen's list. It reaches them through PaySuccessRunnable,
 * PayRequestRunnable and PayUnlockCallback.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.HomeActivity;

public class PaySuccessLikeRunnable implements Runnable {
    private final PaySuccessRunnable paySuccess;

    public PaySuccessLikeRunnable(PaySuccessRunnable paySuccess) {
        this.paySuccess = paySuccess;
    }

    @Override
    public void run() {
        // Skipped when no home screen instance exists.
        if (HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().updateHomeNewPaintingStatus(paySuccess.payRequest.payUnlock.pic.getLikeCount(), "0", paySuccess.payRequest.payUnlock.pic.getPaintingsId(), paySuccess.payRequest.payUnlock.holder.likeIcon.isSelected(), true);
        }
    }
}
