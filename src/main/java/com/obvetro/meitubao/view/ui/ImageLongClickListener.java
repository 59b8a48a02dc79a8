/*
 * Handles a long press on a banner image. It records the holder's banner as the adapter's current
 * one, then, unless the painting's ControlNet type is "Video", passes the banner's item count, the
 * pressed position, the picture and its index to UnlockPaintingsAdapter.handleImageLongClick.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.meitubao.utils.DebugLog;

/**
 * 图片长按监听器
 */
public class ImageLongClickListener implements View.OnLongClickListener {

    public final PaintingBannerAdapter bannerAdapter;
    public final int position;

    public ImageLongClickListener(PaintingBannerAdapter bannerAdapter, int position) {
        this.bannerAdapter = bannerAdapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // Runs before the Video check, so a long press on a video still updates the current
        // banner.
        UnlockPaintingsAdapter.setCurrentBanner(bannerAdapter.adapter, UnlockPaintingsAdapter.UnlockPaintingsHolder.getBanner(bannerAdapter.paintingsHolder));
        if (!TextUtils.isEmpty(bannerAdapter.pic.getControlNetType()) && bannerAdapter.pic.getControlNetType().equals("Video")) {
            // Returning false leaves the long press unconsumed for videos.
            return false;
        }
        DebugLog.info("当前画作数量" + UnlockPaintingsAdapter.UnlockPaintingsHolder.getBanner(bannerAdapter.paintingsHolder).getAdapter().getDataList().size() + "------" + position);
        UnlockPaintingsAdapter.handleImageLongClick(bannerAdapter.adapter, UnlockPaintingsAdapter.UnlockPaintingsHolder.getBanner(bannerAdapter.paintingsHolder).getAdapter().getDataList().size(),
                position, bannerAdapter.pic, bannerAdapter.index);
        return true;
    }
}
