/*
 * Charges the current user's diamonds for a painting on a pool thread. It is built from either a
 * PayUnlockCallback or a PayCallback, and only the field for that source is set. On success it
 * hands off to PaySuccessRunnable on the UI thread.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;

public class PayRequestRunnable implements Runnable {
    public PayCallback payCallback;
    PayUnlockCallback payUnlock;

    public PayRequestRunnable(final PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public PayRequestRunnable(PayUnlockCallback payUnlock) {
        this.payUnlock = payUnlock;
    }

    @Override
    public void run() {
        // A PayUnlockCallback source takes priority; the branch returns so the PayCallback path
        // never runs for it.
        if (payUnlock != null) {
            try {
                // Sends the painting's cost, the fixed reason label and the painting id.
                MeituApi.getInstance().updateDiamonds(payUnlock.pic.getCost_point(), "查看描述词", payUnlock.pic.getPaintingsId());
                payUnlock.adapter.activity.runOnUiThread(new PaySuccessRunnable(this));
            } catch (Exception e) {
                // On failure only a toast is shown, and the painting stays locked.
                ToastUtils.showToastInApp("支付失败");
            }
            return;
        }
        try {
            MeituApi.getInstance().updateDiamonds(payCallback.listener.pic.getCost_point(),
                    "查看描述词", payCallback.listener.pic.getPaintingsId());
            // Marking the painting as bought waits until the charge call returns without throwing.
            payCallback.listener.adapter.activity.runOnUiThread(new PaySuccessRunnable(this));
        } catch (final Exception e) {
            ToastUtils.showToastInApp("支付失败");
        }
    }
}
