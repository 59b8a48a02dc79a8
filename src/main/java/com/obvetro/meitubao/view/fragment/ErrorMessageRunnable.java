/*
 * Runs on the UI thread with a progress message from ResultCallback. If the HistoryFragment
 * paintings dialog exists, it shows that message unless the fragment is polling, and it refreshes
 * the dialog's status line in both cases.
 */
package com.obvetro.meitubao.view.fragment;

import com.obvetro.meitubao.R;

public class ErrorMessageRunnable implements Runnable {
    private final ResultCallback callback;
    private final String message;

    ErrorMessageRunnable(ResultCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    public void run() {
        // With no dialog, the message is dropped.
        if (this.callback.fragment.paintingsDialog != null) {
            if (!this.callback.fragment.isPolling) {
                this.callback.fragment.paintingsDialog.setProcessText(this.message);
            }

            this.callback.fragment.paintingsDialog.updateStatus(this.callback.fragment.getString(R.string.paintings_msg));
        }

    }
}
