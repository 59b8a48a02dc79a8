package com.obvetro.meitubao.view.ui.banner.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter for VideoImgBanner: subclasses make a holder that can show an image or play a video.
 */
public abstract class BannerImageVideoAdapter<T>
        extends com.youth.banner.adapter.BannerAdapter<T, RecyclerView.ViewHolder> {

    public BannerImageVideoAdapter(List<T> datas) {
        super(datas);
    }
}
