/*
 * Banner adapter over the list passed to its constructor. It builds each page as a plain ImageView
 * that fills its parent and wraps it in BannerImageHolder2.
 */
package com.obvetro.meitubao.view.ui;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.view.ui.banner.adapter.BannerAdapter2;
import com.obvetro.meitubao.view.ui.banner.holder.BannerImageHolder2;

import java.util.List;

public abstract class UnlockBannerImageAdapter<T> extends BannerAdapter2<T, BannerImageHolder2> {

    public UnlockBannerImageAdapter(List<T> datas) {
        super(datas);
    }

    @NonNull
    @Override
    public BannerImageHolder2 onCreateHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER shows the whole image at its own aspect ratio, leaving empty bands when the
        // image's shape differs from the page's.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new BannerImageHolder2(imageView);
    }

}
