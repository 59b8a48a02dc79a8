/*
 * Adds horizontal spacing around each item in a list, and gives adapter position 0 three times the
 * left gap.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class JointVipSpaceItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * No constructor sets it, so it stays 0 and adds no offset until it is assigned.
     */
    public int spacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (parent.getChildAdapterPosition(view) == 0){
            outRect.left = (spacing) * 3; // item of left
        }else {
            outRect.left = (spacing); // item of left
        }
        outRect.right = spacing; // item of right
    }
}
