/*
 * Sends one collect count change for a painting to the server, then hands the outcome back to the
 * UI thread. Success goes to CollectActivitiesRefresher, and a caught AppException goes to
 * CollectFailureUpdater.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;

final class CollectRequestTask implements Runnable {
    final CollectClickListener owner;
    private final int delta;
    /**
     * Count before the click, kept so the failure path can restore it.
     */
    final int previousCount;

    CollectRequestTask(CollectClickListener owner, int delta, int previousCount) {
        this.owner = owner;
        this.delta = delta;
        this.previousCount = previousCount;
    }

    @Override
    public void run() {
        try {
            // 更新数据
            MeituApi.getInstance().updateLatestPaintingCount("collect", delta, owner.pic.getPaintingsId());
            owner.homeAdapter.activity.runOnUiThread(new CollectActivitiesRefresher(this));
        } catch (AppException e) {
            // 恢复
            owner.homeHolder.likeText.post(new CollectFailureUpdater(this, e));
        }
    }
}
