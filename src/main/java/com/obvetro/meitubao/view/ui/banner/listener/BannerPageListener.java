package com.obvetro.meitubao.view.ui.banner.listener;

import com.youth.banner.listener.OnPageChangeListener;

/**
 * Page change callback of a banner; positions are page positions without the looping copies.
 */
public interface BannerPageListener extends OnPageChangeListener {
}
