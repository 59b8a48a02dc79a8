/*
 * Sets item offsets for a grid so that every gap between columns adds up to space, optionally also
 * adding space around the outer edges and below each row.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 九宫格
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;  //列数
    public int space;
    public boolean includeEdge;//是否存在上下左右间距

    public GridSpaceItemDecoration(int spanCount, int space, boolean includeEdge) {
        this.spanCount = spanCount;
        this.space = space;
        this.includeEdge = includeEdge;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // 获取view 在adapter中的位置。
        int column = position % spanCount; // view 所在的列

        // Each gap between columns totals space. For example, with spanCount 3 and space 30, the
        // left/right offsets for columns 0, 1 and 2 are 30/10, 20/20 and 10/30.
        if (includeEdge) {//注意列数和行数，都要从0开始
            //间隔 - 列数 * 间隔 / 总列数
            outRect.left = space - column * space / spanCount;
            //（列数+1） * 间隔 / 总列数
            outRect.right = (column + 1) * space / spanCount;

            //第一行都需要设置上面间隔
            if (position < spanCount) {
                outRect.top = space;
            }
            outRect.bottom = space; // item bottom

        } else {
            // Without edges, the outer sides get 0 and each gap still totals space. For example,
            // with spanCount 3 and space 30 the offsets are 0/20, 10/10 and 20/0. Rows after the
            // first get a top gap instead.
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
            if (position >= spanCount) {
                outRect.top = space;
            }
        }
    }
}
