/*
 * Runs on the UI thread once the points deduction has returned. It marks the painting bought and
 * unblurred, hides the row's lock icon, redraws the row, then queues DescriptionLikeSyncTask for
 * the other screens.
 */
package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.utils.ToastUtils;

public class DescriptionPurchaseSuccessTask implements Runnable {
    public final DescriptionPurchaseTask outer;

    public DescriptionPurchaseSuccessTask(DescriptionPurchaseTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ToastUtils.showToastInApp("支付成功");

        // 更新 RepairedPIC 数据实体
        outer.outer.outer.pic.setBuy(true);
        // With the blur cleared, the next locked tap in DescriptionListener takes the copyDescribe
        // path instead of opening a dialog.
        outer.outer.outer.pic.setBlurMask(false);

        // 隐藏锁按钮
        outer.outer.outer.holder.lockIcon.setVisibility(View.GONE);

        // 刷新当前项
        outer.outer.outer.adapter.notifyItemChanged(outer.outer.outer.position);

        // 同步点赞等状态
        outer.outer.outer.adapter.activity.runOnUiThread(new DescriptionLikeSyncTask(DescriptionPurchaseSuccessTask.this));
    }
}
