/*
 * Runs on the UI thread when ResultCallback2 reports packing. It sets a fixed process text on
 * HistoryFragment2's progress dialog unless a task is running, then refreshes the status line.
 */
package com.obvetro.meitubao.view.fragment;

import com.obvetro.meitubao.R;

public class WaitingMessageRunnable implements Runnable {
    private final ResultCallback2 callback;

    WaitingMessageRunnable(ResultCallback2 callback) {
        this.callback = callback;
    }

    public void run() {
        // Skipped entirely while no progress dialog exists.
        if (HistoryFragment2.getProgressDialog(this.callback.fragment) != null) {
            if (!this.callback.fragment.isTaskRunning) {
                HistoryFragment2.getProgressDialog(this.callback.fragment).setProcessText("获取结果中");
            }

            HistoryFragment2.getProgressDialog(this.callback.fragment).updateStatus(this.callback.fragment.getString(R.string.paintings_msg));
        }

    }
}
