package com.obvetro.meitubao.view.activity;

import android.view.View;

import com.obvetro.meitubao.Infos.CentersInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;

import java.util.List;

/**
 * Posted by LivenessClaimTask on the UI thread; index is the claimed box's position in
 * treasureBoxes.
 */
public class LivenessRewardUpdate implements Runnable {
    public final LivenessClaimTask claimTask;
    public final List treasureBoxes;
    public final int index;
    public final int newActivity;

    public LivenessRewardUpdate(LivenessClaimTask claimTask, List treasureBoxes, int index, int newActivity) {
        this.claimTask = claimTask;
        this.treasureBoxes = treasureBoxes;
        this.index = index;
        this.newActivity = newActivity;
    }

    @Override
    public void run() {
        // A positive raffle count shows as "(N次)", e.g. 2 gives "(2次)"; otherwise the label is
        // hidden.
        if (UserSessionManager.getCurrentUser().getRaffleCount() > 0) {
            claimTask.listener.adapter.activity.mTvNumber.setVisibility(View.VISIBLE);
            claimTask.listener.adapter.activity.mTvNumber.setText(String.format("(%s次)", UserSessionManager.getCurrentUser().getRaffleCount()));
        } else {
            claimTask.listener.adapter.activity.mTvNumber.setVisibility(View.GONE);
        }
        // Stops the box's animation and swaps in the completed image before the rewards appear.
        claimTask.listener.animator.cancel();
        claimTask.listener.holder.imageView.setImageDrawable(claimTask.listener.adapter.activity.getResources().getDrawable(R.mipmap.iv_complete));
        // Rewards come from the list entry, cast from the raw List, not from the clicked box.
        claimTask.listener.adapter.activity.addRewards(((CentersInfo.ObjDTO.TreasureBoxDTO) treasureBoxes.get(index)).getRewardRaffle(), ((CentersInfo.ObjDTO.TreasureBoxDTO) treasureBoxes.get(index)).getRewardPoints(), ((CentersInfo.ObjDTO.TreasureBoxDTO) treasureBoxes.get(index)).getRewardActivity(), 6000);
        claimTask.listener.adapter.activity.refreshData(newActivity);
    }
}
