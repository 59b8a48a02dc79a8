/*
 * UI-thread step run before FollowCheckRunnable removes a follow, which turns the row's button
 * back into a follow prompt.
 */
package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.R;

public class ShowFollowButtonRunnable implements Runnable {
    public final FollowCheckRunnable checkRunnable;

    public ShowFollowButtonRunnable(final FollowCheckRunnable checkRunnable) {
        this.checkRunnable = checkRunnable;
    }

    @Override
    public void run() {
        checkRunnable.listener.holder.concernButton
                .setVisibility(View.VISIBLE);
        // The colour is taken from the activity's resources, and the fixed label is set below.
        checkRunnable.listener.holder.concernButton
                .setTextColor(checkRunnable.listener.adapter.activity
                .getResources().getColor(R.color.white3));
        checkRunnable.listener.holder.concernButton.setText("关注");
    }
}
