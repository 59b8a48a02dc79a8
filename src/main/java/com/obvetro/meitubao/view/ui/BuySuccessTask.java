/*
 * Applies a successful purchase to the painting's row: it shows a success toast, marks the picture
 * bought and unblurred, hides its lock icon and notifies the adapter. It then queues
 * RefreshAfterBuyTask on the main thread so the open screens receive this painting's state.
 */
package com.obvetro.meitubao.view.ui;


import android.view.View;

import com.obvetro.meitubao.utils.ToastUtils;

public class BuySuccessTask implements Runnable {
    public final PurchaseTask purchaseTask;

    public BuySuccessTask(PurchaseTask purchaseTask) {
        this.purchaseTask = purchaseTask;
    }

    @Override
    public void run() {
        ToastUtils.showToastInApp("支付成功");
        // The model flags are set before the notify calls so that the rebound row reads the
        // bought, unblurred state.
        purchaseTask.purchaseCallback.unlockListener.pic.setBuy(true);
        purchaseTask.purchaseCallback.unlockListener.pic.setBlurMask(false);
        purchaseTask.purchaseCallback.unlockListener.holder.lockIcon.setVisibility(View.GONE);
        purchaseTask.purchaseCallback.unlockListener.adapter.notifyItemChanged(purchaseTask.purchaseCallback.unlockListener.position);
        purchaseTask.purchaseCallback.unlockListener.adapter.notifyPicAt(purchaseTask.purchaseCallback.unlockListener.position);
        purchaseTask.purchaseCallback.unlockListener.adapter.activity.runOnUiThread(new RefreshAfterBuyTask(this));
    }
}
