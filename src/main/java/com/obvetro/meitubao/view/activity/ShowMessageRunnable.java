package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.SessionState;

/**
 * Works like FetchHintRunnable, but the status line shows the progress message passed in instead
 * of a fixed text.
 */
public class ShowMessageRunnable implements Runnable {

    public final TaskCallback callback;
    public final String message;

    public ShowMessageRunnable(TaskCallback callback, String message) {

        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        if (EditPaintingActivity.getProgressDialog(callback.starter.activity) != null) {
            EditPaintingActivity.getProgressDialog(callback.starter.activity).setStatusText(message);
            EditPaintingActivity.getProgressDialog(callback.starter.activity).setMessageText(callback.starter.activity.getString(R.string.paintings_msg));
        }
        if (EditPaintingActivity.getPopupView(callback.starter.activity) != null) {
            EditPaintingActivity.getPopupView(callback.starter.activity).setStatusText(message);

            // The flag is read when this runs, not when the message arrived, so it may have
            // changed in between.
            if (SessionState.isPendingRefresh) {
                EditPaintingActivity.getPopupView(callback.starter.activity).setHintText("看广告立即获得一次免费制作机会");
            } else
                EditPaintingActivity.getPopupView(callback.starter.activity).setHintText("成为会员畅享专属特权");
        }
    }
}
