package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.utils.ToastUtils;

/**
 * Posted to the UI thread when claiming throws; shows only the exception's message.
 */
public class RetouchErrorToast implements Runnable {
    public final RetouchClaimTask claimTask;
    public final Exception error;

    public RetouchErrorToast(RetouchClaimTask claimTask, Exception error) {
        this.claimTask = claimTask;
        this.error = error;
    }

    @Override
    public void run() {
        ToastUtils.showToastInApp(error.getMessage());
    }
}
