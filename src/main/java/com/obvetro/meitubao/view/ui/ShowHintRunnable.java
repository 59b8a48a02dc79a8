/*
 * Shows the fixed "获取结果中" text on the UI thread when TaskCallback.onPacking posts it with
 * runOnUiThread. The unlock dialog and the listener holder are each updated only when the adapter
 * returns one. In silent mode the process text is skipped, while the dialog status and the
 * holder's tip still change.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.SessionState;

/**
 * 在主线程显示获取结果提示
 */
public class ShowHintRunnable implements Runnable {

    public final TaskCallback taskCallback;

    public ShowHintRunnable(TaskCallback taskCallback) {
        this.taskCallback = taskCallback;
    }

    @Override
    public void run() {
        if (UnlockPaintingsAdapter.getUnlockDialog(taskCallback.taskStarter.adapter) != null) {
            if (!taskCallback.taskStarter.adapter.isSilent) {
                UnlockPaintingsAdapter.getUnlockDialog(taskCallback.taskStarter.adapter).setProcessText("获取结果中");
            }
            UnlockPaintingsAdapter.getUnlockDialog(taskCallback.taskStarter.adapter).updateStatus(UnlockPaintingsAdapter.getActivity(taskCallback.taskStarter.adapter).getString(R.string.paintings_msg));
        }
        if (UnlockPaintingsAdapter.getListenerHolder(taskCallback.taskStarter.adapter) != null) {
            if (!taskCallback.taskStarter.adapter.isSilent) {
                UnlockPaintingsAdapter.getListenerHolder(taskCallback.taskStarter.adapter).setProcessText("获取结果中");
            }
            // SessionState.isPendingRefresh is read at run time: when true the tip offers a free
            // try for watching an ad, otherwise it promotes membership.
            if (SessionState.isPendingRefresh) {
                UnlockPaintingsAdapter.getListenerHolder(taskCallback.taskStarter.adapter).setTipText("看广告立即获得一次免费制作机会");
            } else {
                UnlockPaintingsAdapter.getListenerHolder(taskCallback.taskStarter.adapter).setTipText("成为会员畅享专属特权");
            }
        }
    }
}
