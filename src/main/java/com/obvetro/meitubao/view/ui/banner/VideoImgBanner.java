package com.obvetro.meitubao.view.ui.banner;

import android.content.Context;
import android.util.AttributeSet;

import com.obvetro.meitubao.view.ui.banner.adapter.BannerImageVideoAdapter;

/**
 * Banner whose pages are images or videos (BannerImageVideoAdapter). The page holders play their
 * own video; paging, auto-turn and the indicator come from the served com.youth.banner.Banner.
 */
public class VideoImgBanner<T, BA extends BannerImageVideoAdapter<T>> extends com.youth.banner.Banner<T, BA> {

    public VideoImgBanner(Context context) {
        super(context);
    }

    public VideoImgBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoImgBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
