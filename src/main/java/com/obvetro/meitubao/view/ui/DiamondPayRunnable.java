/*
 * Worker-thread charge for the description-click path. It debits cost_point through
 * MeituApi.updateDiamonds using the painting id, then posts DiamondPaySuccessRunnable to the
 * adapter's activity.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;

public class DiamondPayRunnable implements Runnable {

    public final DiamondPayCallback callback;

    public DiamondPayRunnable(DiamondPayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            MeituApi.getInstance().updateDiamonds(callback.listener.pic.getCost_point(), "查看描述词", callback.listener.pic.getPaintingsId());
            callback.listener.adapter.activity.runOnUiThread(new DiamondPaySuccessRunnable(DiamondPayRunnable.this));
        } catch (Exception e) {
            ToastUtils.showToastInApp("支付失败");
        }
    }
}
