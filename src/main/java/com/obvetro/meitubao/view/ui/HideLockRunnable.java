/*
 * UI-thread step that hides the row's follow button once FollowCheckRunnable decides to create a
 * follow.
 */
package com.obvetro.meitubao.view.ui;

import android.view.View;

public class HideLockRunnable implements Runnable {
    public final FollowCheckRunnable checkRunnable;

    public HideLockRunnable(final FollowCheckRunnable checkRunnable) {
        this.checkRunnable = checkRunnable;
    }

    @Override
    public void run() {
        checkRunnable.listener.holder.concernButton
                .setVisibility(View.GONE);
    }
}
