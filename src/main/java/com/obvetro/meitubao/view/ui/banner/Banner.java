package com.obvetro.meitubao.view.ui.banner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.view.ui.banner.adapter.BannerAdapter;

/**
 * Paging banner over the served com.youth.banner.Banner: ViewPager2 pages, auto-turn, indicator and
 * click/page callbacks all come from there; this type fixes the adapter to the app's BannerAdapter.
 */
public class Banner<T, BA extends BannerAdapter<T, ? extends RecyclerView.ViewHolder>>
        extends com.youth.banner.Banner<T, BA> {

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
