package com.obvetro.meitubao.view.ui.banner.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Banner page adapter over a data list, one page per entry.
 */
public abstract class BannerAdapter2<T, VH extends RecyclerView.ViewHolder>
        extends com.youth.banner.adapter.BannerAdapter<T, VH> {

    public BannerAdapter2(List<T> datas) {
        super(datas);
    }

    /**
     * The page data in order, without the looping copies.
     */
    public List<T> getData() {
        return mDatas;
    }

    public List<T> getDataList() {
        return mDatas;
    }
}
