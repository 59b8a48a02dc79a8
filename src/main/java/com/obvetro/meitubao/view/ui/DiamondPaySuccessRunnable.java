/*
 * UI-thread unlock after a successful description-click charge. It sets the painting bought and
 * unblurred, hides the lock icon and redraws the row at the listener's position. It then queues
 * RefreshHomeLikeRunnable with itself as the back-reference.
 */
package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.utils.ToastUtils;

public class DiamondPaySuccessRunnable implements Runnable {

    public final DiamondPayRunnable runnable;

    public DiamondPaySuccessRunnable(DiamondPayRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        ToastUtils.showToastInApp("支付成功");
        runnable.callback.listener.pic.setBuy(true);
        runnable.callback.listener.pic.setBlurMask(false);
        runnable.callback.listener.holder.lockIcon.setVisibility(View.GONE);
        runnable.callback.listener.adapter.notifyItemChanged(runnable.callback.listener.position);
        runnable.callback.listener.adapter.activity.runOnUiThread(new RefreshHomeLikeRunnable(DiamondPaySuccessRunnable.this));
    }
}
