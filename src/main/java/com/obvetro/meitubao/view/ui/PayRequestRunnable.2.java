package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;

/**
 * Background charge for PayUnlockCallback. Any exception shows a failure toast and skips the
 * success step.
 */
public class PayRequestRunnable implements Runnable {
    final PayUnlockCallback payUnlock;

    public PayRequestRunnable(PayUnlockCallback payUnlock) {
        this.payUnlock = payUnlock;
    }

    @Override
    public void run() {
        try {
            MeituApi.getInstance().updateDiamonds(payUnlock.pic.getCost_point(), "查看描述词", payUnlock.pic.getPaintingsId());
            CommunityPaintingsAdapter.getActivity(payUnlock.adapter).runOnUiThread(new PaySuccessRunnable(this));
        } catch (Exception e) {
            ToastUtils.showToastInApp("支付失败");
        }
    }
}
