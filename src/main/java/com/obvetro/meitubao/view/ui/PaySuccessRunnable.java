package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.utils.ToastUtils;

/**
 * Main-thread step after payment: marks the painting bought and unmasked, hides its lock and
 * redraws that item.
 */
public class PaySuccessRunnable implements Runnable {
    public final PayRequestRunnable payRequest;

    public PaySuccessRunnable(final PayRequestRunnable payRequest) {
        this.payRequest = payRequest;
    }

    @Override
    public void run() {
        ToastUtils.showToastInApp("支付成功");
        payRequest.payCallback.listener.pic.setBuy(true);
        payRequest.payCallback.listener.pic.setBlurMask(false);
        CommunityPaintingsAdapter.UnlockPaintingsHolder.getLockView(payRequest.payCallback.listener.holder)
                .setVisibility(View.GONE);
        payRequest.payCallback.listener.adapter.notifyItemChanged(payRequest.payCallback.listener.position);
        // This already runs on the main thread, so runOnUiThread runs the home refresh
        // immediately.
        CommunityPaintingsAdapter.getActivity(payRequest.payCallback.listener.adapter)
                .runOnUiThread(new RefreshHomeRunnable(this));
    }
}
