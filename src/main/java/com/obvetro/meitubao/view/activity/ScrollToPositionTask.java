/*
 * Scrolls a model item into view, then highlights it through AIPaintingActivity.highlightItem. The
 * holder is looked up once, before any scrolling. The activity's scroll view moves down by whole
 * recycler heights for rows past the first, and the recycler itself scrolls only for positions
 * above 2. Position 3 always hands highlighting to RetryScrollTask; other positions use the holder
 * found up front or, failing that, DelayedScrollTask 200 ms later.
 */
package com.obvetro.meitubao.view.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;

public class ScrollToPositionTask
implements Runnable {
    public final AIPaintingActivity activity;
    public final AIPaintingActivity.ModelClickListener listener;
    public final ModelInfo model;
    public final int position;
    public final RecyclerView recyclerView;
    /**
     * Row 1 or below leaves the outer scroll view where it is.
     */
    public final int row;

    public ScrollToPositionTask(AIPaintingActivity aIPaintingActivity, RecyclerView recyclerView, int n, int n2, AIPaintingActivity.ModelClickListener modelClickListener, ModelInfo modelInfo) {
        this.activity = aIPaintingActivity;
        this.recyclerView = recyclerView;
        this.position = n;
        this.row = n2;
        this.listener = modelClickListener;
        this.model = modelInfo;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder viewHolder = this.recyclerView.findViewHolderForAdapterPosition(this.position);
        if (this.row > 1) {
            // Example: row 3 with a recycler 400 px tall scrolls to y = 400 * 2 = 800.
            AIPaintingActivity.getScrollView(this.activity).scrollTo(0, this.recyclerView.getHeight() * (this.row - 1));
        }
        if (this.position > 2) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            // CenterLayoutManager is tested before LinearLayoutManager, so it uses its own
            // smoothScrollToPosition. A plain LinearLayoutManager gets CenterSmoothScroller, and
            // any other layout manager jumps without animation.
            if (layoutManager instanceof CenterLayoutManager) {
                ((CenterLayoutManager)layoutManager).smoothScrollToPosition(this.recyclerView, null, this.position);
            } else if (layoutManager instanceof LinearLayoutManager) {
                RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(this, this.recyclerView.getContext());
                scroller.setTargetPosition(this.position);
                layoutManager.startSmoothScroll(scroller);
            } else {
                this.recyclerView.scrollToPosition(this.position);
            }
        }
        // For position 3, a holder found before scrolling is not used, and the highlight waits 300
        // ms.
        if (this.position == 3) {
            this.recyclerView.postDelayed(new RetryScrollTask(this), 300L);
        } else if (viewHolder != null) {
            this.activity.highlightItem(viewHolder, this.listener, this.model);
        } else {
            this.recyclerView.postDelayed(new DelayedScrollTask(this), 200L);
        }
    }
}
