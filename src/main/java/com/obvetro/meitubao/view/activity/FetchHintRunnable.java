/*
 * Updates the activity's tip and ad dialogs, where they exist, with a fixed processing text once
 * the socket task reports it is packing results; TaskCallback.onPacking posts it to the UI thread.
 */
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

        if (callback.starter.activity.tipDialog != null) {
            callback.starter.activity.tipDialog.setProcessText("获取结果中");
            callback.starter.activity.tipDialog.updateStatus(callback.starter.activity.getString(R.string.paintings_msg));
        }
        if (callback.starter.activity.paintingsAdDialog != null) {
            callback.starter.activity.paintingsAdDialog.setProcessText("获取结果中");

            // The ad dialog's hint line depends on the shared SessionState.isPendingRefresh flag
            // as it stands when this runs.
            if (SessionState.isPendingRefresh) {
                callback.starter.activity.paintingsAdDialog.setHintText("看广告立即获得一次免费制作机会");
            } else
                callback.starter.activity.paintingsAdDialog.setHintText("成为会员畅享专属特权");
        }
    }
}
