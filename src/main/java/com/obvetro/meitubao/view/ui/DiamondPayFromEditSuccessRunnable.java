/*
 * Runs on the UI thread after a successful from-edit charge. It marks the painting bought and
 * unblurred and hides the row's lock icon. It then redraws only that adapter position and queues
 * the home-screen refresh.
 */
package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.utils.ToastUtils;

public class DiamondPayFromEditSuccessRunnable implements Runnable {

    public final DiamondPayFromEditRunnable runnable;

    public DiamondPayFromEditSuccessRunnable(DiamondPayFromEditRunnable paintingEditOptimization) {
        this.runnable = paintingEditOptimization;
    }

    @Override
    public void run() {
        ToastUtils.showToastInApp("支付成功");
        runnable.callback.listener.pic.setBuy(true);
        runnable.callback.listener.pic.setBlurMask(false);
        runnable.callback.listener.holder.lockIcon.setVisibility(View.GONE);
        // The position stored in the listener must still point to this painting, or a different
        // row gets redrawn.
        runnable.callback.listener.adapter.notifyItemChanged(runnable.callback.listener.position);
        runnable.callback.listener.adapter.activity.runOnUiThread(new DiamondPayFromEditRefreshRunnable(DiamondPayFromEditSuccessRunnable.this));
    }
}
