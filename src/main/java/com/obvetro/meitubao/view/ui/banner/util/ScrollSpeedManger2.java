/*
 * Swaps the layout manager inside a Banner2's ViewPager2 for one whose smooth scrolls end in the
 * banner's scroll time. applyScrollSpeed installs a new instance on the inner RecyclerView. It
 * then rewrites, by reflection, the layout-manager references held by ViewPager2, its
 * page-transformer adapter and its scroll-event adapter, so all of them share that instance.
 * smoothScrollToPosition later asks the stored Banner2 for the duration each time it runs.
 */
package com.obvetro.meitubao.view.ui.banner.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.obvetro.meitubao.view.ui.banner.Banner2;

import java.lang.reflect.Field;

/**
 * <pre>
 *     desc   : 控制 ViewPager2 滚动速度的 LayoutManager
 * </pre>
 */
public class ScrollSpeedManger2 extends LinearLayoutManager {

    /**
     * Kept so every smooth scroll reads the current scroll time, not a copy taken at install time.
     */
    public Banner2 banner;

    public ScrollSpeedManger2(Banner2 banner, LinearLayoutManager manger) {
        // Only the orientation is carried over from the replaced manager; reverse layout is fixed
        // to false.
        super(banner.getContext(), manger.getOrientation(), false);
        this.banner = banner;
    }

    /**
     * 给 RecyclerView 设置自定义 LayoutManager，
     * 不用处理复杂逻辑，那点下拉弹力不要也罢
     * <p>
     * 注意，这种方式仅用于 {@link ViewPager2} 与 {@link Banner2}
     */
    public static void applyScrollSpeed(Banner2 banner) {
        // Any value under 100, for example 50, returns at once and keeps ViewPager2's stock
        // scrolling.
        if (banner.getScrollTime() < 100) return;

        try {
            ViewGroup viewPager2 = banner.getViewPager2();
            // Relies on child 0 being the RecyclerView; any other view type throws and is caught
            // by the outer catch.
            RecyclerView recyclerView = (RecyclerView) viewPager2.getChildAt(0);

            // 禁用 recyclerView 的 OverScroll 下拉弹力效果，以达到无需自定义 RecyclerView 替换到源码中的效果
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            ScrollSpeedManger2 layoutManager = new ScrollSpeedManger2(banner, manager);
            recyclerView.setLayoutManager(layoutManager);

            try {
                Field layout = ViewPager2.class.getDeclaredField("mLayoutManager");
                layout.setAccessible(true);
                // Runs only after setLayoutManager, so ViewPager2 and both helpers end up holding
                // the manager the RecyclerView actually uses. If a field lookup fails, the later
                // assignments are skipped.
                layout.set(viewPager2, layoutManager);

                Field pageTransformerAdapterField = ViewPager2.class.getDeclaredField("mPageTransformerAdapter");
                pageTransformerAdapterField.setAccessible(true);

                Object mPageTransformerAdapter = pageTransformerAdapterField.get(viewPager2);
                // A null helper is left alone, and its mLayoutManager is not written.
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
                        // Returns the banner's scroll time for any distance, so a scroll time of
                        // 500 gives a 500 ms deceleration to the target page.
                        return getBanner(ScrollSpeedManger2.this).getScrollTime();
                    }
                };

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    public static Banner2 getBanner(ScrollSpeedManger2 manger) {
        return manger.banner;
    }
}
