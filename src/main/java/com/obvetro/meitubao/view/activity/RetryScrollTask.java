/*
 * Posted 300 ms after ScrollToPositionTask when the position is 3. It highlights the item if its
 * holder exists, and otherwise hands one more try to RetryScrollRunnable. Highlighting for that
 * position therefore gets at most two attempts.
 */
package com.obvetro.meitubao.view.activity;

import androidx.recyclerview.widget.RecyclerView;

public class RetryScrollTask
implements Runnable {
    public final ScrollToPositionTask outer;

    public RetryScrollTask(ScrollToPositionTask scrollToPositionTask) {
        this.outer = scrollToPositionTask;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder viewHolder = this.outer.recyclerView.findViewHolderForAdapterPosition(this.outer.position);
        if (viewHolder != null) {
            this.outer.activity.highlightItem(viewHolder, this.outer.listener, this.outer.model);
        } else {
            // The holder is not laid out yet, try once more later.
            this.outer.recyclerView.postDelayed(new RetryScrollRunnable(this), 300L);
        }
    }
}
