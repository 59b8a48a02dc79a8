/*
 * Pushes one progress message from the socket task into whichever of the activity's tip and ad
 * dialogs exist, and resets the ad dialog's hint; TaskCallback.onProgress builds one per message
 * and posts it to the UI thread.
 */
package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.SessionState;

public class ShowMessageRunnable implements Runnable {

    public final TaskCallback callback;
    /**
     * Shown unchanged as process text in both dialogs; held per instance so each posted update
     * keeps its own message.
     */
    public final String message;

    public ShowMessageRunnable(TaskCallback callback, String message) {

        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        if (callback.starter.activity.tipDialog != null) {
            callback.starter.activity.tipDialog.setProcessText(message);
            callback.starter.activity.tipDialog.updateStatus(callback.starter.activity.getString(R.string.paintings_msg));
        }
        if (callback.starter.activity.paintingsAdDialog != null) {
            callback.starter.activity.paintingsAdDialog.setProcessText(message);

            if (SessionState.isPendingRefresh) {
                callback.starter.activity.paintingsAdDialog.setHintText("看广告立即获得一次免费制作机会");
            } else
                callback.starter.activity.paintingsAdDialog.setHintText("成为会员畅享专属特权");
        }
    }
}
