package com.obvetro.meitubao.view.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Flow layout that places children left to right and wraps to a new row when the width runs out.
 * It lays out every item at once.
 */
public class MyLayoutManager extends RecyclerView.LayoutManager {
    public int lineCount = 1; //记录换行的数量

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams( RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int totalWidth = getWidth();
        lineCount = 1;
        int topOffset = 0, horizontalOffset = 0, currentLineMaxHeight = 0;
        for(int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int childWidth = getDecoratedMeasuredWidth(child);
            int childHeight = getDecoratedMeasuredHeight(child);
            horizontalOffset += childWidth; // 累加已布局子View宽度
            // For example, with a width of 300 and children of 120, 120 and 100, the third brings
            // the offset to 340, so it starts a new row at x = 0. A child that starts a row stays on
            // it even when it is wider than the layout.
            if(horizontalOffset <= totalWidth || horizontalOffset == childWidth) { // 若未超出父控件最大宽度
                // 不换行布局
                layoutDecorated(child, horizontalOffset - childWidth, topOffset, horizontalOffset, topOffset + childHeight);
                //记录当前行最大高度
                currentLineMaxHeight = Math.max(currentLineMaxHeight, childHeight);
            } else {
                // 换行布局
                lineCount++; // 记录换行数量
                // If nothing was measured on the current row yet, the row takes this child's height.
                if(currentLineMaxHeight == 0) currentLineMaxHeight = childHeight;
                // The new row starts below the tallest child of the previous row.
                topOffset += currentLineMaxHeight; //累加出换行后的top，即当前行的下一行
                // 新行的水平偏移从当前子View宽度开始累加
                horizontalOffset = childWidth;
                layoutDecorated(child, 0, topOffset, childWidth, topOffset + childHeight);
                //换新行，重置行最大高度
                currentLineMaxHeight = childHeight;
            }
        }
    }
}
