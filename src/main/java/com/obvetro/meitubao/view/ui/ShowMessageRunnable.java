/*
 * Shows a progress message from TaskCallback.onProgress on the UI thread, following the same steps
 * as ShowHintRunnable but with the given message instead of a fixed text.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.SessionState;

/**
 * 在主线程显示进度消息
 */
public class ShowMessageRunnable implements Runnable {

    public final TaskCallback taskCallback;
    public final String message;

    public ShowMessageRunnable(TaskCallback taskCallback, String message) {
        this.taskCallback = taskCallback;
        this.message = message;
    }

    @Override
    public void run() {
        if (UnlockPaintingsAdapter.getUnlockDialog(taskCallback.taskStarter.adapter) != null) {
            // In silent mode the message itself is dropped, yet the status line is still set to
            // the paintings_msg string.
            if (!taskCallback.taskStarter.adapter.isSilent) {
                UnlockPaintingsAdapter.getUnlockDialog(taskCallback.taskStarter.adapter).setProcessText(message);
            }
            UnlockPaintingsAdapter.getUnlockDialog(taskCallback.taskStarter.adapter).updateStatus(UnlockPaintingsAdapter.getActivity(taskCallback.taskStarter.adapter).getString(R.string.paintings_msg));
        }
        if (UnlockPaintingsAdapter.getListenerHolder(taskCallback.taskStarter.adapter) != null) {
            if (!taskCallback.taskStarter.adapter.isSilent) {
                UnlockPaintingsAdapter.getListenerHolder(taskCallback.taskStarter.adapter).setProcessText(message);
            }
            // The tip is chosen again for each message, so a change in
            // SessionState.isPendingRefresh shows up at the next progress update.
            if (SessionState.isPendingRefresh) {
                UnlockPaintingsAdapter.getListenerHolder(taskCallback.taskStarter.adapter).setTipText("看广告立即获得一次免费制作机会");
            } else {
                UnlockPaintingsAdapter.getListenerHolder(taskCallback.taskStarter.adapter).setTipText("成为会员畅享专属特权");
            }
        }
    }
}
