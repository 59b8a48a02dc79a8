/*
 * Creates each banner page as a TouchImageView that fills its parent and wraps it in
 * BannerImageHolder. The class is abstract, so a concrete subclass is needed before it can back a
 * banner.
 */
package com.obvetro.meitubao.view.ui;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.view.ui.banner.adapter.BannerAdapter;
import com.obvetro.meitubao.view.ui.banner.holder.BannerImageHolder;
import com.obvetro.meitubao.view.ui.touchview.TouchImageView;

public abstract class UnlockBannerImage2Adapter<T> extends BannerAdapter<T, BannerImageHolder> {
    @NonNull
    @Override
    public BannerImageHolder onCreateHolder(@NonNull ViewGroup parent, int viewType) {
        TouchImageView imageView = new TouchImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new BannerImageHolder(imageView);
    }


}
