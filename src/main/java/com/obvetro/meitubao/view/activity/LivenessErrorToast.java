package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.utils.ToastUtils;

/**
 * Posted to the UI thread when claiming throws; shows only the exception's message.
 */
public class LivenessErrorToast implements Runnable {
    public final LivenessClaimTask claimTask;
    public final Exception error;

    public LivenessErrorToast(LivenessClaimTask claimTask, Exception error) {
        this.claimTask = claimTask;
        this.error = error;
    }

    @Override
    public void run() {
        ToastUtils.showToastInApp(error.getMessage());
    }
}
