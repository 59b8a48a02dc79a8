/*
 * Runs after a description purchase to push the clicked painting's like count, id and the row's
 * like-icon state into the home screen's list. The painting and row are reached back through the
 * chain PurchaseSuccessRunnable, PurchaseRunnable, PurchaseOrRechargeCallback and
 * PaidDescriptionClickListener.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.HomeActivity;

public class LikeUpdateRunnable implements Runnable {
    private final PurchaseSuccessRunnable purchaseSuccess;

    public LikeUpdateRunnable(PurchaseSuccessRunnable purchaseSuccess) {
        this.purchaseSuccess = purchaseSuccess;
    }

    @Override
    public void run() {
        // The home screen instance may be null when it is not alive, in which case there is
        // nothing to update.
        if (HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().updateHomeNewPaintingStatus(
                    purchaseSuccess.purchaseRunnable.purchaseOrRecharge.paidDescriptionClick.pic.getLikeCount(),
                    "0",
                    purchaseSuccess.purchaseRunnable.purchaseOrRecharge.paidDescriptionClick.pic.getPaintingsId(),
                    purchaseSuccess.purchaseRunnable.purchaseOrRecharge.paidDescriptionClick.holder.likeIcon.isSelected(),
                    true
            );
        }
    }
}
