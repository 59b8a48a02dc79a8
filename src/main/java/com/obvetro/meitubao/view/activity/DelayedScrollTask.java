/*
 * Runs 200 ms after ScrollToPositionTask found no view holder. It looks the holder up again for
 * the same position and highlights it through the activity, or does nothing if it is still
 * missing.
 */
package com.obvetro.meitubao.view.activity;

import androidx.recyclerview.widget.RecyclerView;

public class DelayedScrollTask
implements Runnable {
    public final ScrollToPositionTask outer;

    public DelayedScrollTask(ScrollToPositionTask scrollToPositionTask) {
        this.outer = scrollToPositionTask;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder viewHolder = this.outer.recyclerView.findViewHolderForAdapterPosition(this.outer.position);
        if (viewHolder != null) {
            this.outer.activity.highlightItem(viewHolder, this.outer.listener, this.outer.model);
        }
    }
}
