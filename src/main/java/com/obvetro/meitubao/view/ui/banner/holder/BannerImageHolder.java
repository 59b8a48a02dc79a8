package com.obvetro.meitubao.view.ui.banner.holder;

import android.view.View;

/**
 * Holder of one banner page; the page view must be an ImageView (imageView).
 */
public class BannerImageHolder extends com.youth.banner.holder.BannerImageHolder {

    public BannerImageHolder(View view) {
        super(view);
    }
}
