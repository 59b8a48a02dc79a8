package com.obvetro.meitubao.view.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

/**
 * Dialog callback for a source click made while a local image is loaded. onConfirm does nothing,
 * so the selection change happens only when the dialog is dismissed.
 */
public class ReplaceConfirmCallback
implements ActionCallback {
    public final ImageClickListener outer;

    public ReplaceConfirmCallback(ImageClickListener imageClickListener) {
        this.outer = imageClickListener;
    }

    @Override
    public void onDismiss() {
        AIPaintingActivity.getClearImageButton(this.outer.outer.activity).performClick();
        // The scroll starts from the old selected index, so it must be read before
        // setSelectedPosition overwrites it.
        if (AIPaintingActivity.getSelectedPosition(this.outer.outer.activity) != this.outer.position) {
            AIPaintingActivity activity = this.outer.outer.activity;
            activity.sourceLayoutManager.smoothScrollToCenter(AIPaintingActivity.getSourceRecyclerView(activity), new RecyclerView.State(), AIPaintingActivity.getSelectedPosition(this.outer.outer.activity), this.outer.position);
            AIPaintingActivity.setSelectedPosition(this.outer.outer.activity, this.outer.position);
            this.outer.outer.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfirm() {
    }
}
