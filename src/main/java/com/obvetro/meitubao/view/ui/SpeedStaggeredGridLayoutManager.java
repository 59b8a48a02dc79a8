/*
 * A staggered grid layout manager that turns off predictive item animations and catches exceptions
 * thrown while laying out children. It also smooth-scrolls at a fixed speed per pixel.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpeedStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    /**
     * Returning false lets RecyclerView animate changes without the extra pre-layout pass.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    public SpeedStaggeredGridLayoutManager(Context context, AttributeSet attrs,
                                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * A layout error is printed rather than crashing the app. The pass may stop part-way through.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        RecyclerView.SmoothScroller smoothScroller = new
                LinearSmoothScroller(recyclerView.getContext()) {
                    @Override public float
                    calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // 5 ms per inch, against the library's default of 25, makes the scroll
                        // five times faster. On a 480 dpi screen that is about 0.0104 ms per
                        // pixel, so 1000px takes about 10 ms.
                        return 5f / (float) displayMetrics.densityDpi;
                    }
                };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
