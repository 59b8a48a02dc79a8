/*
 * Last retry from RetryScrollTask, run 300 ms after it. It reaches the original
 * ScrollToPositionTask through two outer links, looks up the holder at its position and highlights
 * it. If the holder is still absent, nothing more is posted.
 */
package com.obvetro.meitubao.view.activity;

import androidx.recyclerview.widget.RecyclerView;

public class RetryScrollRunnable
implements Runnable {
    public final RetryScrollTask outer;

    public RetryScrollRunnable(RetryScrollTask retryScrollTask) {
        this.outer = retryScrollTask;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder viewHolder = this.outer.outer.recyclerView.findViewHolderForAdapterPosition(this.outer.outer.position);
        if (viewHolder != null) {
            this.outer.outer.activity.highlightItem(viewHolder, this.outer.outer.listener, this.outer.outer.model);
        }
    }
}
