package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smoothScrollToPosition brings the item to the middle of the list
 * instead of just into view. The four-argument forms get the index scrolled from as well: more
 * than FAR items away, the list first jumps next to the target so the smooth part stays short.
 */
public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    private static final int FAR = 10;

    public void smoothScrollToCenter(RecyclerView recyclerView, RecyclerView.State state, int from, int position) {
        if (Math.abs(position - from) > FAR) {
            scrollToPosition(position > from ? position - FAR : position + FAR);
        }
        smoothScrollToPosition(recyclerView, state, position);
    }

    public void centerItem(RecyclerView recyclerView, RecyclerView.State state, int from, int position) {
        smoothScrollToCenter(recyclerView, state, from, position);
    }

    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int from, int position) {
        smoothScrollToCenter(recyclerView, state, from, position);
    }

    /**
     * Puts the item in the middle at once.
     */
    public void scrollToCenter(RecyclerView recyclerView, RecyclerView.State state, int from, int position) {
        View view = findViewByPosition(position);
        View any = view != null ? view : getChildCount() > 0 ? getChildAt(0) : null;
        boolean horizontal = getOrientation() == HORIZONTAL;
        int box = horizontal ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        int size = any == null ? 0 : horizontal ? any.getWidth() : any.getHeight();
        scrollToPositionWithOffset(position, (box - size) / 2);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller scroller = new CenterSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * The distance that puts the item's centre on the list's centre.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
    }
}
