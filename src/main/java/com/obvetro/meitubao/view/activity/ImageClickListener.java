/*
 * Handles a click on the item at position in AIPaintingActivity's source list. When the activity
 * already has a doodleView, it only opens a confirmation dialog, and ReplaceConfirmCallback makes
 * the change. Otherwise a click on a different item smooth-scrolls extendRecycler to centre it,
 * makes it firstIndex and rebinds every item.
 */
package com.obvetro.meitubao.view.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.view.ui.dialog.CommonDialog;

public class ImageClickListener
implements View.OnClickListener {
    public final AIPaintingActivity.SourceHolderAdapter outer;
    public final int position;

    public ImageClickListener(AIPaintingActivity.SourceHolderAdapter sourceHolderAdapter, int position) {
        this.outer = sourceHolderAdapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (this.outer.activity.doodleView != null) {
            CommonDialog dialog = new CommonDialog(this.outer.activity, "", "\u5f53\u524d\u5df2\u5bfc\u5165\u672c\u5730\u56fe\u7247 \uff0c\u662f\u5426\u62e9\u9884\u89c8\u56fe\u66ff\u6362\uff1f", "\u786e\u8ba4\u66ff\u6362", "\u518d\u786e\u8ba4\u4e0b", new ReplaceConfirmCallback(this));
            dialog.show();
            return;
        }
        int selectedIndex = this.outer.activity.firstIndex;
        int clickedIndex = this.position;
        // Clicking the item that is already firstIndex changes nothing.
        if (selectedIndex != clickedIndex) {
            AIPaintingActivity activity = this.outer.activity;
            // The scroll receives the old firstIndex, so it must run before firstIndex is
            // overwritten.
            activity.centerLayoutManager.smoothScrollToCenter(activity.extendRecycler, new RecyclerView.State(), this.outer.activity.firstIndex, clickedIndex);
            this.outer.activity.firstIndex = clickedIndex;
            this.outer.notifyDataSetChanged();
        }
    }
}
