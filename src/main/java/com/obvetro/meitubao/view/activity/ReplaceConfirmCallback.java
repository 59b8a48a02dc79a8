/*
 * Continues ImageClickListener once its confirmation dialog is dismissed. It clicks colorPanel
 * programmatically, then, if the clicked item is not firstIndex, centres it in extendRecycler,
 * stores it as firstIndex and rebinds the adapter. onConfirm does nothing.
 */
package com.obvetro.meitubao.view.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class ReplaceConfirmCallback
implements ActionCallback {
    public final ImageClickListener outer;

    public ReplaceConfirmCallback(ImageClickListener imageClickListener) {
        this.outer = imageClickListener;
    }

    @Override
    public void onDismiss() {
        // performClick runs colorPanel's own click handler as a tap would, before the selection
        // moves.
        this.outer.outer.activity.colorPanel.performClick();
        if (this.outer.outer.activity.firstIndex != this.outer.position) {
            AIPaintingActivity activity = this.outer.outer.activity;
            activity.centerLayoutManager.smoothScrollToCenter(activity.extendRecycler, new RecyclerView.State(), this.outer.outer.activity.firstIndex, this.outer.position);
            this.outer.outer.activity.firstIndex = this.outer.position;
            this.outer.outer.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfirm() {
    }
}
