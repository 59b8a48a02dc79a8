/*
 * Swaps the layout manager inside a VideoImgBanner's ViewPager2 so that smooth page changes use
 * the banner's scroll time. applyScrollSpeed puts a new instance on the RecyclerView found inside
 * ViewPager2. It then uses reflection to set the same instance into ViewPager2's own field and
 * into its page-transformer and scroll-event adapters. Each smoothScrollToPosition builds a
 * scroller whose deceleration time comes from the VideoImgBanner stored here.
 */
package com.obvetro.meitubao.view.ui.banner.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obvetro.meitubao.view.ui.banner.VideoImgBanner;

import java.lang.reflect.Field;

/**
 * <pre>
 *     desc   : VideoImgBanner 专用 LinearLayoutManager
 * </pre>
 */
public class ScrollSpeedManger3 extends LinearLayoutManager {

    /**
     * Queried on each smooth scroll, so the duration follows the banner's current scroll time.
     */
    public VideoImgBanner banner;

    public ScrollSpeedManger3(VideoImgBanner banner, LinearLayoutManager manger) {
        // Reuses the replaced manager's orientation only; reverse layout is always false.
        super(banner.getContext(), manger.getOrientation(), false);
        this.banner = banner;
    }

    /**
     * 给 RecyclerView 设置自定义 LayoutManager，
     * 不用处理复杂逻辑，那点下拉弹力不要也罢
     * <p>
     * 注意，这种方式仅用于 {@link ViewPager2} 与 {@link VideoImgBanner}
     */
    public static void applyScrollSpeed(VideoImgBanner banner) {
        // A scroll time under 100 keeps the default manager; for example, 99 returns here and 100
        // proceeds.
        if (banner.getScrollTime() < 100) return;

        try {
            ViewGroup viewPager2 = banner.getViewPager2();
            // Expects ViewPager2's first child to be its RecyclerView; otherwise the cast throws
            // and the outer catch ends the call.
            RecyclerView recyclerView = (RecyclerView) viewPager2.getChildAt(0);

            // 禁用 recyclerView 的 OverScroll 下拉弹力效果，以达到无需自定义 RecyclerView 替换到源码中的效果
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            ScrollSpeedManger3 layoutManager = new ScrollSpeedManger3(banner, manager);
            recyclerView.setLayoutManager(layoutManager);

            try {
                Field layout = ViewPager2.class.getDeclaredField("mLayoutManager");
                layout.setAccessible(true);
                // Reflection runs after the RecyclerView has switched managers. ViewPager2's own
                // field and both helpers are then pointed at the new instance, and any reflective
                // failure prints and stops the remaining writes.
                layout.set(viewPager2, layoutManager);

                Field pageTransformerAdapterField = ViewPager2.class.getDeclaredField("mPageTransformerAdapter");
                pageTransformerAdapterField.setAccessible(true);

                Object mPageTransformerAdapter = pageTransformerAdapterField.get(viewPager2);
                if (mPageTransformerAdapter != null) {
                    Class<?> aClass = mPageTransformerAdapter.getClass();
                    Field adapterLayoutManager = aClass.getDeclaredField("mLayoutManager");
                    adapterLayoutManager.setAccessible(true);
                    adapterLayoutManager.set(mPageTransformerAdapter, layoutManager);
                }

                Field scrollEventAdapterField = ViewPager2.class.getDeclaredField("mScrollEventAdapter");
                scrollEventAdapterField.setAccessible(true);
                Object mScrollEventAdapter = scrollEventAdapterField.get(viewPager2);
                // Skipped when this helper object is null.
                if (mScrollEventAdapter != null) {
                    Class<?> aClass = mScrollEventAdapter.getClass();
                    Field adapterLayoutManager = aClass.getDeclaredField("mLayoutManager");
                    adapterLayoutManager.setAccessible(true);
                    adapterLayoutManager.set(mScrollEventAdapter, layoutManager);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public int calculateTimeForDeceleration(int dx) {
                        // Ignores dx: with a scroll time of 1000, the deceleration onto the target
                        // always takes 1000 ms.
                        return getBanner(ScrollSpeedManger3.this).getScrollTime();
                    }
                };

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public static VideoImgBanner getBanner(ScrollSpeedManger3 manger) {
        return manger.banner;
    }
}
