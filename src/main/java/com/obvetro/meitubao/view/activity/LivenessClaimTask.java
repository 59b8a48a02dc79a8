package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.Infos.CentersInfo;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.SessionState;

import java.util.List;

/**
 * Runs via ThreadPoolOperator; view updates are posted with runOnUiThread.
 */
public class LivenessClaimTask implements Runnable {
    public final LivenessClickListener listener;

    public LivenessClaimTask(LivenessClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Only centersInfo is null-checked; a null obj or box list throws here and ends as a
            // toast.
            if (SessionState.centersInfo != null) {
                List<CentersInfo.ObjDTO.TreasureBoxDTO> treasureBoxes = SessionState.centersInfo.getObj().getTreasureBox();
                if (!treasureBoxes.isEmpty()) {
                    for (int i = 0; i < treasureBoxes.size(); i++) {
                        // The first box with this welfare id decides; the loop stops there either
                        // way.
                        if (treasureBoxes.get(i).getWelfareId() == listener.box.getWelfareId()) {
                            if (treasureBoxes.get(i).isCanGet()) {
                                // Cleared before the request, so a later task for this box skips
                                // the claim.
                                treasureBoxes.get(i).setCanGet(false);
                                int newActivity;
                                try {
                                    newActivity = MeituApi.getInstance().claimWelfareReward(UserSessionManager.getCurrentUser().getId(), listener.box.getWelfareId());
                                } catch (Exception e) {
                                    // Restored on failure so the claim can be tried again.
                                    treasureBoxes.get(i).setCanGet(true);
                                    throw e;
                                }
                                SessionState.centersInfo.getObj().setActivity(newActivity);
                                listener.adapter.activity.runOnUiThread(new LivenessRewardUpdate(this, treasureBoxes, i, newActivity));
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            listener.adapter.activity.runOnUiThread(new LivenessErrorToast(this, e));
            e.printStackTrace();
        }
    }
}
