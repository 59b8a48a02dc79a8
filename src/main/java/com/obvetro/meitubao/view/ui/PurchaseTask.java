/*
 * Charges a painting's cost via MeituApi.updateDiamonds on a worker thread for one of two callers,
 * chosen by the constructor used. With a PurchaseCallback it reads the painting through
 * unlockListener and posts BuySuccessTask. With a PayConfirmCallback it reads through outer.outer
 * and posts PurchaseSuccessTask.
 */
package com.obvetro.meitubao.view.ui;


import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;

// 在后台线程扣除积分购买描述词
public class PurchaseTask implements Runnable {
    /**
     * Each constructor sets only one of these two fields; the other stays null.
     */
    public PayConfirmCallback outer;
    public PurchaseCallback purchaseCallback;

    public PurchaseTask(PayConfirmCallback outer) {
        this.outer = outer;
    }

    public PurchaseTask(PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    @Override
    public void run() {
        if (purchaseCallback != null) {
            try {
                MeituApi.getInstance().updateDiamonds(purchaseCallback.unlockListener.pic.getCost_point(), "查看描述词", purchaseCallback.unlockListener.pic.getPaintingsId());
                purchaseCallback.unlockListener.adapter.activity.runOnUiThread(new BuySuccessTask(this));
            } catch (Exception e) {
                ToastUtils.showToastInApp("支付失败");
            }
            // This return keeps the PayConfirmCallback branch, whose outer is null here, from
            // running.
            return;
        }
        try {
            MeituApi.getInstance().updateDiamonds(outer.outer.pic.getCost_point(), "查看描述词", outer.outer.pic.getPaintingsId());
            outer.outer.adapter.activity.runOnUiThread(new PurchaseSuccessTask(PurchaseTask.this));
        } catch (Exception e) {
            ToastUtils.showToastInApp("支付失败");
        }
    }
}
