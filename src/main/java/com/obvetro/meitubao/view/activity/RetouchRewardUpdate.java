package com.obvetro.meitubao.view.activity;

import android.view.View;

import com.obvetro.meitubao.userlogic.UserSessionManager;

/**
 * Posted by RetouchClaimTask through runOnUiThread, so every view change here runs on the UI
 * thread.
 */
public class RetouchRewardUpdate implements Runnable {
    public final RetouchClaimTask claimTask;
    public final int newActivity;

    public RetouchRewardUpdate(RetouchClaimTask claimTask, int newActivity) {
        this.claimTask = claimTask;
        this.newActivity = newActivity;
    }

    @Override
    public void run() {
        // A positive raffle count shows as "(N次)", e.g. 3 gives "(3次)"; zero or less hides the
        // label.
        if (UserSessionManager.getCurrentUser().getRaffleCount() > 0) {
            claimTask.listener.adapter.activity.mTvNumber.setVisibility(View.VISIBLE);
            claimTask.listener.adapter.activity.mTvNumber.setText(String.format("(%s次)", UserSessionManager.getCurrentUser().getRaffleCount()));
        } else {
            claimTask.listener.adapter.activity.mTvNumber.setVisibility(View.GONE);
        }
        claimTask.listener.adapter.activity.addRewards(claimTask.listener.app.getRewardRaffle(), claimTask.listener.app.getRewardPoints(), claimTask.listener.app.getRewardActivity(), 6000);
        claimTask.listener.adapter.activity.refreshData(newActivity);
    }
}
