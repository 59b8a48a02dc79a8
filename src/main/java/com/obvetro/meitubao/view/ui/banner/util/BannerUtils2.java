package com.obvetro.meitubao.view.ui.banner.util;

import com.youth.banner.util.BannerUtils;

/**
 * Banner helpers (dp2px) for the app's banners.
 */
public class BannerUtils2 extends BannerUtils {
}
