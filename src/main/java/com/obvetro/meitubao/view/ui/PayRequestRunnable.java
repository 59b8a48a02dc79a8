package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;

/**
 * Pool-thread diamond payment. On success PaySuccessRunnable continues on the main thread.
 */
public class PayRequestRunnable implements Runnable {
    public final PayCallback payCallback;

    public PayRequestRunnable(final PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public void run() {
        try {
            MeituApi.getInstance().updateDiamonds(payCallback.listener.pic.getCost_point(),
                    "查看描述词", payCallback.listener.pic.getPaintingsId());
            CommunityPaintingsAdapter.getActivity(payCallback.listener.adapter).runOnUiThread(new PaySuccessRunnable(this));
        } catch (final Exception e) {
            ToastUtils.showToastInApp("支付失败");
        }
    }
}
