/*
 * UI-thread step run after every follow attempt. It redraws the other rows, which may show the
 * same author and therefore depend on the new following state, and leaves the tapped row alone.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;

public class NotifyRangeChangedRunnable implements Runnable {
    public final FollowCheckRunnable checkRunnable;

    public NotifyRangeChangedRunnable(final FollowCheckRunnable checkRunnable) {
        this.checkRunnable = checkRunnable;
    }

    // Refreshes every item except the clicked one
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void run() {
        // A tap on the first row refreshes indices 1 onward; with one row there is nothing else to
        // refresh.
        if (checkRunnable.listener.position == 0) {
            if (checkRunnable.listener.adapter.pics.size() > 1) {
                checkRunnable.listener.adapter.notifyItemRangeChanged(1,
                        checkRunnable.listener.adapter.pics.size() - 1);
            }
        } else if (checkRunnable.listener.position
                == checkRunnable.listener.adapter.pics.size() - 1) {
            checkRunnable.listener.adapter.notifyItemRangeChanged(0,
                    checkRunnable.listener.adapter.pics.size() - 1);
        } else {
            // Example: with 5 items and position 2, this refreshes range (0, 2) and then range (3,
            // 2), skipping index 2.
            checkRunnable.listener.adapter.notifyItemRangeChanged(0, checkRunnable.listener.position);
            checkRunnable.listener.adapter.notifyItemRangeChanged(checkRunnable.listener.position + 1,
                    checkRunnable.listener.adapter.pics.size()
                            - checkRunnable.listener.position - 1);
        }
    }
}
