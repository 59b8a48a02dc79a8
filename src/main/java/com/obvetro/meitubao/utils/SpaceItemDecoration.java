/*
 * Adds a fixed left gap before every RecyclerView item except the one at adapter position 0, so
 * items in a row are separated without a leading gap.
 */
package com.obvetro.meitubao.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // 设置水平方向的间距
        if (parent.getChildAdapterPosition(view) != 0) {//保持左边第一项和左边没有间距
            // spacing is in pixels, like all Rect offsets; a view whose adapter position is
            // NO_POSITION (-1), for example while being removed, also gets the gap.
            outRect.left = spacing;
        } else {
            outRect.left = 0;
        }
    }
}
