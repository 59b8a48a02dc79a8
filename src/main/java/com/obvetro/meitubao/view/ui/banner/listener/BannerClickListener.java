package com.obvetro.meitubao.view.ui.banner.listener;

import com.youth.banner.listener.OnBannerListener;

/**
 * Page click callback of a banner: OnBannerClick gets the page data and its position.
 */
public interface BannerClickListener extends OnBannerListener<Object> {

    void onBannerEvent();
}
