/*
 * Handles the three entries of the share popup for one painting. Details toggles the row's info
 * panel, rename opens a dialog whose result goes to RenameCallback, and top-up shows a loading
 * dialog and runs TitleSaveRunnable on the thread pool. Each branch dismisses the popup first.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

public class MoreActionsClickListener implements View.OnClickListener {
    final PaintingClickListener paintingClick;

    public MoreActionsClickListener(PaintingClickListener paintingClick) {
        this.paintingClick = paintingClick;
    }

    @Override
    public void onClick(View v) {
        // View ids other than these three fall through the switch without any effect.
        switch (v.getId()) {
            case R.id.tv_details:
                paintingClick.adapter.sharePopup.dismissIfShowing();
                if (paintingClick.holder.infoLayout.getVisibility() == View.VISIBLE) {
                    paintingClick.holder.infoLayout.setVisibility(View.GONE);
                } else {
                    paintingClick.holder.infoLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_rename:
                paintingClick.adapter.sharePopup.dismissIfShowing();
                // The current title seeds the dialog, and RenameCallback later compares the
                // entered title against it.
                PaintingRenameDialog paintingRenameDialog = new PaintingRenameDialog(paintingClick.adapter.activity, paintingClick.pic.getPaintingsTitle(), new RenameCallback(this));
                paintingRenameDialog.show();
                break;
            case R.id.tv_topup:
                paintingClick.adapter.sharePopup.dismissIfShowing();
                String message;
                String toastText;
                // A painting counts as pinned when user_show_order is non-empty and not the
                // literal text "null"; that picks the unpin message and toast, otherwise the pin
                // pair is used.
                if (!TextUtils.isEmpty(paintingClick.pic.getUser_show_order()) && !paintingClick.pic.getUser_show_order().equals("null")) {
                    message = "正在取消置顶,请稍后~";
                    toastText = "作品已取消置顶~";
                } else {
                    message = "正在置顶,请稍后~";
                    toastText = "作品已置顶~";
                }
                // The loading dialog is shown before the task is queued, and the same instance is
                // passed to TitleSaveRunnable along with the toast text.
                LoadingDialog2 loadingDialog2 = new LoadingDialog2(paintingClick.adapter.activity, message, false, false, false);
                loadingDialog2.showDialog();
                ThreadPoolOperator.getInstance().execute(new TitleSaveRunnable(this, toastText, loadingDialog2));
                break;
        }
    }
}
