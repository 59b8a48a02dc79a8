/*
 * Runs on the UI thread when ResultCallback reports packing. It sets a fixed process text on the
 * paintings dialog unless the fragment is polling, then refreshes the status line.
 */
package com.obvetro.meitubao.view.fragment;

import com.obvetro.meitubao.R;

public class ResultMessageRunnable implements Runnable {
    private final ResultCallback callback;

    ResultMessageRunnable(ResultCallback callback) {
        this.callback = callback;
    }

    public void run() {
        // Nothing happens while no dialog exists.
        if (this.callback.fragment.paintingsDialog != null) {
            if (!this.callback.fragment.isPolling) {
                this.callback.fragment.paintingsDialog.setProcessText("获取结果中");
            }

            this.callback.fragment.paintingsDialog.updateStatus(this.callback.fragment.getString(R.string.paintings_msg));
        }

    }
}
