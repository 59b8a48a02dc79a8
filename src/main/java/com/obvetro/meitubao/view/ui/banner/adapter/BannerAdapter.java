package com.obvetro.meitubao.view.ui.banner.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Banner page adapter that starts empty; pages come later through Banner.setDatas.
 */
public abstract class BannerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends com.youth.banner.adapter.BannerAdapter<T, VH> {

    public BannerAdapter() {
        super(null);
    }
}
