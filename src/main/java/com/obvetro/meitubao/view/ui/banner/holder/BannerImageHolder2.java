package com.obvetro.meitubao.view.ui.banner.holder;

import android.view.View;

/**
 * Holder of one painting banner page; the page view must be an ImageView (imageView).
 */
public class BannerImageHolder2 extends com.youth.banner.holder.BannerImageHolder {

    public BannerImageHolder2(View view) {
        super(view);
    }
}
