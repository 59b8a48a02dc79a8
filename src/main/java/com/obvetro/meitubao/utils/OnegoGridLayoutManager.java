/*
 * GridLayoutManager whose vertical scrolling follows a flag set at construction.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * GridLayoutManager whose vertical scrolling can be switched off.
 */
public class OnegoGridLayoutManager extends GridLayoutManager {

    /**
     * Public and read on each scroll query, so changing it takes effect at the next scroll.
     */
    public boolean scrollEnabled;

    public OnegoGridLayoutManager(Context context, int spanCount, boolean scrollEnabled) {
        super(context, spanCount);
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both must hold, so a horizontal grid stays unscrollable vertically even when enabled.
        return scrollEnabled && super.canScrollVertically();
    }
}
