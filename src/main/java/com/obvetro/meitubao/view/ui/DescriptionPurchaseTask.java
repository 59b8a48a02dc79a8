/*
 * Started on the thread pool by DescriptionPayCallback; charges the painting's cost through
 * MeituApi.updateDiamonds, tagged with "查看描述词" and the painting id.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;

// 在后台线程扣除积分购买描述词
public class DescriptionPurchaseTask implements Runnable {
    public final DescriptionPayCallback outer;

    public DescriptionPurchaseTask(DescriptionPayCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        try {
            MeituApi.getInstance().updateDiamonds(outer.outer.pic.getCost_point(), "查看描述词", outer.outer.pic.getPaintingsId());
            // Posted only if updateDiamonds returns without throwing; any exception shows a
            // failure toast and leaves the painting and row unchanged.
            outer.outer.adapter.activity.runOnUiThread(new DescriptionPurchaseSuccessTask(DescriptionPurchaseTask.this));
        } catch (Exception e) {
            ToastUtils.showToastInApp("支付失败");
        }
    }
}
