/*
 * Swaps the layout manager inside a ViewPager2 for one whose smooth scrolls end in the Banner's
 * configured scroll time. applyScrollSpeed finds the RecyclerView inside the banner's ViewPager2
 * and installs a new instance on it. It then uses reflection to point ViewPager2 and its
 * page-transformer and scroll-event helpers at that same instance. Each later
 * smoothScrollToPosition call builds a LinearSmoothScroller that reads the time back from the
 * banner through the stored reference.
 */
package com.obvetro.meitubao.view.ui.banner.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obvetro.meitubao.view.ui.banner.Banner;

import java.lang.reflect.Field;

/**
 * <pre>
 *     desc   : Banner 专用 LayoutManager，控制 ViewPager2 滚动速度
 * </pre>
 */
public class ScrollSpeedManger extends LinearLayoutManager {

    /**
     * Read on every smooth scroll, so a changed scroll time on the banner takes effect without
     * reinstalling the manager.
     */
    public Banner banner;

    public ScrollSpeedManger(Banner banner, LinearLayoutManager manger) {
        // Copies only the orientation of the manager being replaced; reverse layout is always
        // false.
        super(banner.getContext(), manger.getOrientation(), false);
        this.banner = banner;
    }

    /**
     * 给 RecyclerView 设置自定义 LayoutManager，
     * 不用处理复杂逻辑，那点下拉弹力不要也罢
     * <p>
     * 注意，这种方式仅用于 {@link ViewPager2} 与 {@link Banner}
     */
    public static void applyScrollSpeed(Banner banner) {
        // Scroll times below 100 leave the default layout manager and its timing untouched.
        if (banner.getScrollTime() < 100) return;

        try {
            ViewGroup viewPager2 = banner.getViewPager2();
            // Assumes the RecyclerView is the first child of ViewPager2; a failed cast lands in
            // the outer catch, and nothing is changed.
            RecyclerView recyclerView = (RecyclerView) viewPager2.getChildAt(0);

            // 禁用 recyclerView 的 OverScroll 下拉弹力效果，以达到无需自定义 RecyclerView 替换到源码中的效果
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            ScrollSpeedManger layoutManager = new ScrollSpeedManger(banner, manager);
            recyclerView.setLayoutManager(layoutManager);

            try {
                // The RecyclerView already uses the new manager at this point. These writes
                // replace the reference ViewPager2 keeps for itself, and a missing field skips the
                // remaining writes through the inner catch.
                Field layout = ViewPager2.class.getDeclaredField("mLayoutManager");
                layout.setAccessible(true);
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
                        // The deceleration time is fixed whatever dx is: with a scroll time of
                        // 800, the final approach to the target lasts 800 ms, whether the
                        // remaining distance is short or long.
                        return getBanner(ScrollSpeedManger.this).getScrollTime();
                    }
                };

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public static Banner getBanner(ScrollSpeedManger manger) {
        return manger.banner;
    }
}
