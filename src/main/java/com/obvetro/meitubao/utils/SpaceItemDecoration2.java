/*
 * Gives every RecyclerView item except the one at adapter position 0 a top offset of topSpacing
 * pixels.
 */
package com.obvetro.meitubao.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {

    /**
     * No constructor sets this public field, so it stays 0, and no gap appears, until a caller
     * assigns it.
     */
    public int topSpacing;

    public SpaceItemDecoration2() {

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildAdapterPosition(view) != 0) {//保持顶部第一项和顶部没有间距
            outRect.top = topSpacing;
        } else {
            outRect.left = 0;
        }
    }
}
