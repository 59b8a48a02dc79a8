/*
 * Runs on the UI thread after PayRequestRunnable's charge call succeeds. It chooses its branch by
 * which source on the request is non-null, and each branch ends by scheduling a further UI
 * runnable.
 */
package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.ToastUtils;

/**
 * Main-thread step after payment: marks the painting bought and unmasked, hides its lock and
 * redraws that item.
 * For a PayUnlockCallback charge it also reports the list entry to the item listener.
 */
public class PaySuccessRunnable implements Runnable {
    public final PayRequestRunnable payRequest;

    public PaySuccessRunnable(final PayRequestRunnable payRequest) {
        this.payRequest = payRequest;
    }

    @Override
    public void run() {
        if (payRequest.payUnlock != null) {
            ToastUtils.showToastInApp("支付成功");
            payRequest.payUnlock.pic.setBuy(true);
            payRequest.payUnlock.holder.lockIcon.setVisibility(View.GONE);
            payRequest.payUnlock.pic.setBlurMask(false);
            PayUnlockCallback payUnlock = payRequest.payUnlock;
            // The item is redrawn before the click handler is called, so the handler sees the
            // unlocked state.
            payUnlock.adapter.notifyItemChanged(payUnlock.position);
            // Reads the entry back from the adapter's list at the stored position and casts it to
            // RepairedPIC.
            payRequest.payUnlock.adapter.itemListener.onPaintingClick((RepairedPIC) payRequest.payUnlock.adapter.pics.get(payRequest.payUnlock.position));
            payRequest.payUnlock.adapter.activity.runOnUiThread(new PaySuccessLikeRunnable(this));
            return;
        }
        ToastUtils.showToastInApp("支付成功");
        payRequest.payCallback.listener.pic.setBuy(true);
        payRequest.payCallback.listener.pic.setBlurMask(false);
        payRequest.payCallback.listener.holder.lockIcon
                .setVisibility(View.GONE);
        // For the PayCallback path, the unlock state is written to the picture before the redraw.
        payRequest.payCallback.listener.adapter.notifyItemChanged(payRequest.payCallback.listener.position);
        // The home screen's copy of this painting is updated afterwards.
        payRequest.payCallback.listener.adapter.activity
                .runOnUiThread(new RefreshHomeRunnable(this));
    }
}
