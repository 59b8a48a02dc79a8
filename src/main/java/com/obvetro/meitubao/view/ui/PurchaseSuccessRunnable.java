/*
 * Runs on the UI thread after a successful description purchase. It marks the painting bought and
 * unmasked, hides the row's lock icon and asks the adapter to rebind that row. Then it queues
 * LikeUpdateRunnable to sync the home list.
 */
package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.utils.ToastUtils;

public class PurchaseSuccessRunnable implements Runnable {
    final PurchaseRunnable purchaseRunnable;

    public PurchaseSuccessRunnable(PurchaseRunnable purchaseRunnable) {
        this.purchaseRunnable = purchaseRunnable;
    }

    @Override
    public void run() {
        ToastUtils.showToastInApp("支付成功");
        purchaseRunnable.purchaseOrRecharge.paidDescriptionClick.pic.setBuy(true);
        purchaseRunnable.purchaseOrRecharge.paidDescriptionClick.pic.setBlurMask(false);
        // The lock icon is hidden directly as well as through the rebind that follows.
        purchaseRunnable.purchaseOrRecharge.paidDescriptionClick.holder.lockIcon.setVisibility(View.GONE);
        PaidDescriptionClickListener paidDescriptionClick = purchaseRunnable.purchaseOrRecharge.paidDescriptionClick;
        // The rebind uses the position captured when the listener was built, so it assumes the
        // list has not shifted since.
        paidDescriptionClick.adapter.notifyItemChanged(paidDescriptionClick.position);
        // Called from the UI thread, runOnUiThread runs the home update at once, after the row
        // refresh.
        purchaseRunnable.purchaseOrRecharge.paidDescriptionClick.adapter.activity.runOnUiThread(new LikeUpdateRunnable(this));
    }
}
