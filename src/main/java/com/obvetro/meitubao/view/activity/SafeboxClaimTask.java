package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.Infos.CentersInfo;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.SessionState;

import java.util.List;

/**
 * Runs via ThreadPoolOperator, so views are changed only through runOnUiThread.
 */
public class SafeboxClaimTask implements Runnable {
    public final DownloadClickListener listener;

    public SafeboxClaimTask(DownloadClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // A null link in the centers data, or an empty list, ends the task without a request.
            if (SessionState.centersInfo != null && SessionState.centersInfo.getObj() != null && SessionState.centersInfo.getObj().getDownloadApp() != null) {
                List<CentersInfo.ObjDTO.DownloadAppDTO> appDTOList = SessionState.centersInfo.getObj().getDownloadApp();
                if (!appDTOList.isEmpty()) {
                    for (int i = 0; i < appDTOList.size(); i++) {
                        // Only the first entry with this welfare id counts; the loop stops there
                        // either way.
                        if (appDTOList.get(i).getWelfareId() == listener.app.getWelfareId()) {
                            if (appDTOList.get(i).getCanGet()) {
                                // Cleared before the request, so a later task for this id skips
                                // the claim unless the request fails.
                                appDTOList.get(i).setCanGet(false);
                                int newActivity;
                                try {
                                    newActivity = MeituApi.getInstance().claimWelfareReward(UserSessionManager.getCurrentUser().getId(), listener.app.getWelfareId());
                                } catch (Exception claimError) {
                                    appDTOList.get(i).setCanGet(true);
                                    throw claimError;
                                }
                                SessionState.centersInfo.getObj().setActivity(newActivity);
                                listener.adapter.activity.runOnUiThread(new SafeboxRewardUpdate(this, newActivity));
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            listener.adapter.activity.runOnUiThread(new SafeboxErrorToast(this, e));
            e.printStackTrace();
        }
    }
}
