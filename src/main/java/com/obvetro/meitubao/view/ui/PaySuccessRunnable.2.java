package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.ToastUtils;

/**
 * Runs after the charge. It updates the painting locally, hides the lock, redraws the row and
 * reports the list entry to the item listener.
 */
public class PaySuccessRunnable implements Runnable {
    final PayRequestRunnable payRequest;

    public PaySuccessRunnable(PayRequestRunnable payRequest) {
        this.payRequest = payRequest;
    }

    @Override
    public void run() {
        ToastUtils.showToastInApp("支付成功");
        payRequest.payUnlock.pic.setBuy(true);
        CommunityPaintingsAdapter.UnlockPaintingsHolder.getLockIcon(payRequest.payUnlock.holder).setVisibility(View.GONE);
        payRequest.payUnlock.pic.setBlurMask(false);
        PayUnlockCallback payUnlock = payRequest.payUnlock;
        payUnlock.adapter.notifyItemChanged(payUnlock.position);
        // Reads the list entry at the stored position, so the list must still hold this painting
        // at that index.
        CommunityPaintingsAdapter.getItemListener(payRequest.payUnlock.adapter).onPaintingUpdated((RepairedPIC) CommunityPaintingsAdapter.getPicList(payRequest.payUnlock.adapter).get(payRequest.payUnlock.position));
        CommunityPaintingsAdapter.getActivity(payRequest.payUnlock.adapter).runOnUiThread(new PaySuccessLikeRunnable(this));
    }
}
