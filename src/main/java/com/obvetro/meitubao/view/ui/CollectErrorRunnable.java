/*
 * Undoes a community collect tap after the request fails, posted to the item view so that it runs
 * on the UI thread.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;

import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;

public class CollectErrorRunnable implements Runnable {
    public final CollectRequestRunnable requestRunnable;
    public final AppException exception;

    public CollectErrorRunnable(final CollectRequestRunnable requestRunnable, final AppException exception) {
        this.requestRunnable = requestRunnable;
        this.exception = exception;
    }

    // Rolls back the optimistic collect update after a failed request
    @Override
    public void run() {
        // originalCount is the count parsed before the tap, so this discards the optimistic plus
        // or minus one.
        requestRunnable.listener.pic.setCollectCount(String.valueOf(requestRunnable.originalCount));
        // Same display rule as CollectCountRunnable: only a positive count is shown, otherwise the
        // fixed label.
        if (!TextUtils.isEmpty(requestRunnable.listener.pic.getCollectCount()) &&
                Integer.valueOf(requestRunnable.listener.pic.getCollectCount()) > 0) {
            requestRunnable.listener.holder.collectText
                    .setText(requestRunnable.listener.pic.getCollectCount());
        } else {
            requestRunnable.listener.holder.collectText
                    .setText("收藏");
        }
        // The click flipped the icon once, so flipping it again returns it to its pre-tap state,
        // and the collect flag follows it.
        requestRunnable.listener.holder.connectIcon
                .setSelected(!requestRunnable.listener.holder.connectIcon.isSelected());
        requestRunnable.listener.pic.setCollect(
                requestRunnable.listener.holder.connectIcon.isSelected());
        // The server's error message is shown to the user.
        ToastUtils.showToastInApp(exception.getMessage());
    }
}
