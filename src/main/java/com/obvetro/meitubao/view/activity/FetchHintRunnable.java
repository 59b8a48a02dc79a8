package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.SessionState;

/**
 * 正在获取数据时
 */
public class FetchHintRunnable implements Runnable {

    public final TaskCallback callback;

    public FetchHintRunnable(TaskCallback callback) {

        this.callback = callback;
    }

    @Override
    public void run() {

        // Runs on the UI thread through runOnUiThread. Each view is looked up again and skipped
        // when null, so either one may be absent.
        if (EditPaintingActivity.getProgressDialog(callback.starter.activity) != null) {
            EditPaintingActivity.getProgressDialog(callback.starter.activity).setStatusText("获取结果中");
            EditPaintingActivity.getProgressDialog(callback.starter.activity).setMessageText(callback.starter.activity.getString(R.string.paintings_msg));
        }
        if (EditPaintingActivity.getPopupView(callback.starter.activity) != null) {
            EditPaintingActivity.getPopupView(callback.starter.activity).setStatusText("获取结果中");

            // The hint depends on isPendingRefresh as read when this runs.
            if (SessionState.isPendingRefresh) {
                EditPaintingActivity.getPopupView(callback.starter.activity).setHintText("看广告立即获得一次免费制作机会");
            } else
                EditPaintingActivity.getPopupView(callback.starter.activity).setHintText("成为会员畅享专属特权");
        }
    }
}
