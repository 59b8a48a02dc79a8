package com.obvetro.meitubao.view.fragment;

import com.obvetro.meitubao.R;

/**
 * Runs on the UI thread during the packing stage and does nothing once the paintings dialog is
 * gone.
 */
public class ResultMessageRunnable implements Runnable {
    private final ResultCallback callback;

    ResultMessageRunnable(ResultCallback callback) {
        this.callback = callback;
    }

    public void run() {
        if (HistoryFragment.getPaintingsDialog(this.callback.fragment) != null) {
            // While isPolling is set, the status text is left as it is and only the message is
            // reset.
            if (!this.callback.fragment.isPolling) {
                HistoryFragment.getPaintingsDialog(this.callback.fragment).setProcessText("获取结果中");
            }

            HistoryFragment.getPaintingsDialog(this.callback.fragment).updateStatus(this.callback.fragment.getString(R.string.paintings_msg));
        }

    }
}
