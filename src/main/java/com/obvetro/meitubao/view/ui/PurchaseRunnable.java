/*
 * Runs on a pool thread to charge the description cost through updateDiamonds, labelled with the
 * painting id. On success it posts PurchaseSuccessRunnable to the UI thread.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;

public class PurchaseRunnable implements Runnable {
    final PurchaseOrRechargeCallback purchaseOrRecharge;

    public PurchaseRunnable(PurchaseOrRechargeCallback purchaseOrRecharge) {
        this.purchaseOrRecharge = purchaseOrRecharge;
    }

    @Override
    public void run() {
        try {
            MeituApi.getInstance().updateDiamonds(purchaseOrRecharge.paidDescriptionClick.pic.getCost_point(), "查看描述词", purchaseOrRecharge.paidDescriptionClick.pic.getPaintingsId());
            // Reached only if updateDiamonds returns without throwing.
            purchaseOrRecharge.paidDescriptionClick.adapter.activity.runOnUiThread(new PurchaseSuccessRunnable(this));
        } catch (Exception e) {
            // Any exception skips the success runnable, so the painting stays masked and locked.
            ToastUtils.showToastInApp("支付失败");
        }
    }
}
