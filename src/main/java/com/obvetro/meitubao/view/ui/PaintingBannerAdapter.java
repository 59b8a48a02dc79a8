/*
 * Binds each banner page of a painting to its image view. For a non-empty path it refreshes the
 * adapter's cached bitmap, checks that a local file exists and is readable, then loads the path
 * with Glide at a capped size. ImageLoadListener lets a local file that Glide can't load fall back
 * to BitmapFactory. An ImageLongClickListener for the position is installed last, also for empty
 * paths.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.banner.holder.BannerImageHolder2;

import java.io.File;
import java.util.List;

/**
 * 画作Banner适配器
 */
public class PaintingBannerAdapter extends UnlockBannerImageAdapter<String> {

    public final UnlockPaintingsAdapter adapter;
    public final UnlockPaintingsAdapter.UnlockPaintingsHolder paintingsHolder;
    public final RepairedPIC pic;
    public final int index;

    public PaintingBannerAdapter(UnlockPaintingsAdapter adapter, List<String> path, UnlockPaintingsAdapter.UnlockPaintingsHolder paintingsHolder, RepairedPIC pic, int index) {
        super(path);
        this.adapter = adapter;
        this.paintingsHolder = paintingsHolder;
        this.pic = pic;
        this.index = index;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindView(BannerImageHolder2 holder, String path, int position, int size) {
        if (!TextUtils.isEmpty(path)) {
            DebugLog.info("显示图片" + path);

            // Page 0 reloads the cache every time it is bound; other pages load it only when
            // nothing is cached yet.
            if (UnlockPaintingsAdapter.getCachedBitmap(adapter) == null || position == 0) {
                UnlockPaintingsAdapter.setCachedBitmap(adapter, UnlockPaintingsAdapter.loadBitmap(adapter, path));
            }

            final int cardWidth = DeviceUtils.getScreenWidth();
            // Height follows a fixed width-to-height ratio of 0.68051946, e.g. a 1080 px wide
            // screen gives 1080 / 0.68051946 ≈ 1587 px.
            final int cardHeight = (int) (cardWidth / 0.68051946f);
            // Each side is capped at 2048 px on its own, e.g. width 1440 gives height 2116, which
            // is capped to 2048.
            final int safeWidth = Math.min(cardWidth, 2048);
            final int safeHeight = Math.min(cardHeight, 2048);

            // A leading slash marks an absolute file path; other paths, such as URLs, skip the
            // file checks.
            final boolean isLocalPath = path.startsWith("/");
            if (isLocalPath) {
                File file = new File(path);
                if (!file.exists()) {
                    DebugLog.error("文件不存在: " + path);
                    // Missing or unreadable files show the transparent placeholder and return
                    // early, so no long-click listener is set for that page.
                    holder.imageView.setImageResource(R.mipmap.bg_transp2);
                    return;
                }
                if (!file.canRead()) {
                    DebugLog.error("文件无法读取: " + path + ", 权限问题");
                    holder.imageView.setImageResource(R.mipmap.bg_transp2);
                    return;
                }
            }

            // Clearing first cancels any request still bound to a reused view, so an older load
            // can't land on this page.
            GlideHelper.withContext(AppTu.getInstance())
                    .clear(holder.imageView);
            
            // RGB_565 uses half the memory per pixel of ARGB_8888, and thumbnail(0.1f) shows a
            // version at 10% size while the full image loads.
            GlideHelper.withContext(AppTu.getInstance())
                    .load(path)
                    .override(safeWidth, safeHeight)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .skipMemoryCache(false)
                    .thumbnail(0.1f)
                    .listener(new ImageLoadListener(this, path, isLocalPath, holder, safeWidth, safeHeight))
                    .into(holder.imageView);
        }

        holder.imageView.setOnLongClickListener(new ImageLongClickListener(this, position));
    }
}
