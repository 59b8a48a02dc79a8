package com.obvetro.meitubao.view.fragment;

import com.obvetro.meitubao.R;

/**
 * Runs on the UI thread and shows a progress text from the task socket as the dialog status.
 */
public class ErrorMessageRunnable implements Runnable {
    private final ResultCallback callback;
    private final String message;

    ErrorMessageRunnable(ResultCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    public void run() {
        if (HistoryFragment.getPaintingsDialog(this.callback.fragment) != null) {
            // While isPolling is set, the status keeps its current text, but the message line is
            // always reset.
            if (!this.callback.fragment.isPolling) {
                HistoryFragment.getPaintingsDialog(this.callback.fragment).setProcessText(this.message);
            }

            HistoryFragment.getPaintingsDialog(this.callback.fragment).updateStatus(this.callback.fragment.getString(R.string.paintings_msg));
        }

    }
}
