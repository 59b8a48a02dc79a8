/*
 * Charges the painting's cost_point through MeituApi.updateDiamonds on a worker thread, tagged
 * with the painting id. It then posts DiamondPayFromEditSuccessRunnable to the adapter's activity
 * so the unlock is applied on the UI thread.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;

public class DiamondPayFromEditRunnable implements Runnable {

    public final DiamondPayFromEditCallback callback;

    public DiamondPayFromEditRunnable(DiamondPayFromEditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            MeituApi.getInstance().updateDiamonds(callback.listener.pic.getCost_point(), "查看描述词", callback.listener.pic.getPaintingsId());
            callback.listener.adapter.activity.runOnUiThread(new DiamondPayFromEditSuccessRunnable(DiamondPayFromEditRunnable.this));
        } catch (Exception e) {
            ToastUtils.showToastInApp("支付失败");
        }
    }
}
