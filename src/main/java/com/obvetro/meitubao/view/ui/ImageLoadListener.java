/*
 * Watches a Glide request for one banner image: on success it only logs the data source, and on
 * failure it logs the error and each root cause. When the failed path is a local file, it hands
 * the load to UnlockPaintingsAdapter.loadImageWithBitmapFactory with the same target size.
 * Returning true then tells Glide the failure is handled, so the target's own failure handling is
 * skipped.
 */
package com.obvetro.meitubao.view.ui;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.view.ui.banner.holder.BannerImageHolder2;

/**
 * Banner图片加载监听器，处理localPath加载失败降级
 */
public class ImageLoadListener implements RequestListener<Drawable> {

    public final PaintingBannerAdapter bannerAdapter;
    public final String imagePath;
    public final boolean isLocalPath;
    public final BannerImageHolder2 holder;
    /**
     * Decode bounds already capped at 2048 by PaintingBannerAdapter, passed on unchanged to the
     * BitmapFactory fallback.
     */
    public final int targetWidth;
    public final int targetHeight;

    public ImageLoadListener(PaintingBannerAdapter bannerAdapter, String imagePath, boolean isLocalPath,
                      BannerImageHolder2 holder, int targetWidth, int targetHeight) {
        this.bannerAdapter = bannerAdapter;
        this.imagePath = imagePath;
        this.isLocalPath = isLocalPath;
        this.holder = holder;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (e != null) {
            DebugLog.error("图片加载失败: " + imagePath + ", 错误: " + e.getMessage());
            if (e.getRootCauses() != null) {
                for (Throwable throwable : e.getRootCauses()) {
                    DebugLog.error("根本原因: " + throwable.getMessage());
                }
            }

            if (isLocalPath) {
                DebugLog.info("Glide 失败，切换到 BitmapFactory 降级加载");
                UnlockPaintingsAdapter.loadImageWithBitmapFactory(bannerAdapter.adapter, imagePath, holder.imageView, targetWidth, targetHeight);
                return true;
            }
        }
        // Remote paths, and failures with no exception, return false so Glide runs its normal
        // failure handling.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        DebugLog.info("图片加载成功: " + imagePath + ", 数据源: " + dataSource.name());
        // false lets Glide set the drawable on the target as usual.
        return false;
    }
}
