package com.obvetro.meitubao.view.ui;

import static com.obvetro.meitubao.view.ui.HomePaintingsAdapter.getActivity;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;

/**
 * Spends the painting's cost from a pool thread to reveal its description. Success continues on
 * the UI thread, and any exception shows the payment-failed toast.
 */
public class PurchaseTask implements Runnable {
    public final PurchaseCallback purchaseCallback;

    public PurchaseTask(PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    @Override
    public void run() {
        try {
            MeituApi.getInstance().updateDiamonds(purchaseCallback.unlockListener.pic.getCost_point(), "查看描述词", purchaseCallback.unlockListener.pic.getPaintingsId());
            getActivity(purchaseCallback.unlockListener.adapter).runOnUiThread(new BuySuccessTask(this));
        } catch (Exception e) {
            ToastUtils.showToastInApp("支付失败");
        }
    }
}
