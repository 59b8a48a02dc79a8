/*
 * Queued last by FollowLoadTask, after the follow toggle, whether or not the toggle succeeded.
 */
package com.obvetro.meitubao.view.ui;


import android.annotation.SuppressLint;

public class NotifyRangeChangedTask implements Runnable {
    public final FollowLoadTask followTask;

    public NotifyRangeChangedTask(FollowLoadTask followTask) {
        this.followTask = followTask;
    }

    // Refreshes every item except the clicked one
    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void run() {
        // For the first row it rebinds rows 1 to the end, skipped when that row is the only one.
        // For the last row it rebinds rows 0 up to it. Otherwise it uses two ranges: with size 5
        // and index 2 it calls (0, 2) and (3, 2), covering rows 0-1 and 3-4.
        if (followTask.listener.index == 0) {
            if (followTask.listener.adapter.pics.size() > 1)
                followTask.listener.adapter.notifyItemRangeChanged(1, followTask.listener.adapter.pics.size() - 1);
        } else if (followTask.listener.index == followTask.listener.adapter.pics.size() - 1) {
            followTask.listener.adapter.notifyItemRangeChanged(0, followTask.listener.adapter.pics.size() - 1);
        } else {
            followTask.listener.adapter.notifyItemRangeChanged(0, followTask.listener.index);
            followTask.listener.adapter.notifyItemRangeChanged(followTask.listener.index + 1, followTask.listener.adapter.pics.size() - followTask.listener.index - 1);
        }
    }
}
