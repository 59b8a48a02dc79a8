/*
 * Runs on the UI thread with a progress message from ResultCallback2. If HistoryFragment2 has a
 * progress dialog, it shows the message unless a task is running, and it refreshes the dialog's
 * status line in both cases.
 */
package com.obvetro.meitubao.view.fragment;

import com.obvetro.meitubao.R;

public class ErrorMessageRunnable2 implements Runnable {
    private final ResultCallback2 callback;
    private final String message;

    ErrorMessageRunnable2(ResultCallback2 callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    public void run() {
        // If getProgressDialog returns null, nothing is shown and the message is lost.
        if (HistoryFragment2.getProgressDialog(this.callback.fragment) != null) {
            if (!this.callback.fragment.isTaskRunning) {
                HistoryFragment2.getProgressDialog(this.callback.fragment).setProcessText(this.message);
            }

            HistoryFragment2.getProgressDialog(this.callback.fragment).updateStatus(this.callback.fragment.getString(R.string.paintings_msg));
        }

    }
}
