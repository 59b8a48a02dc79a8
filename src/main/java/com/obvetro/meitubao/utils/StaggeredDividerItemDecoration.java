/*
 * Spaces items of a StaggeredGridLayoutManager grid by converting a dp width to pixels and giving
 * each item half of it on the left and right and all of it below. Neighbouring columns therefore
 * meet with a full gap between them, while the grid's outer edges get half a gap.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 瀑布流（StaggeredGridLayoutManager）item 的分割线 通用分割线
 */

public class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {

    public Context context;

    public float dividerWidth;

    /**
     * 跨度
     */
    public int spanCount;

    /**
     * 构建瀑布流的item间间隔
     *
     * @param context
     * @param dividerWidth item间的距离（dp）
     * @param spanCount    列数
     */
    public StaggeredDividerItemDecoration(Context context, float dividerWidth, int spanCount) {
        this.context = context;
        this.dividerWidth = dividerWidth;
        this.spanCount = spanCount;
    }

    /**
     * The cast below requires a StaggeredGridLayoutManager; items laid out by another manager make
     * it throw ClassCastException.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // 获得ItemView的布局参数并强转为瀑布流布局参数
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        //左右间距 = 1/2宽
        //获取ItemPosition
        if (parent.getChildAdapterPosition(view) == 0) {
            //第一项 top 间距=0
            outRect.top = 0;
        }

        // Example: dividerWidth 8 at density 3.0 gives 24 px, so 12 px left, 12 px right and 24 px
        // below; an odd pixel count loses one pixel to integer division, as 25 gives 12 and 12.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, context.getResources().getDisplayMetrics());
        outRect.left = space / 2;
        outRect.right = space / 2;
        // 距底部间距
        outRect.bottom = space;
    }
}
