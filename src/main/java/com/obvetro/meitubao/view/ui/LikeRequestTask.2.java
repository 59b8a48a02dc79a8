package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;

final class LikeRequestTask implements Runnable {
    final LikeClickListener owner;
    private final int delta;
    final int previousCount;

    LikeRequestTask(LikeClickListener owner, int delta, int previousCount) {
        this.owner = owner;
        this.delta = delta;
        this.previousCount = previousCount;
    }

    /**
     * Runs on a pool thread. Success is handed to the UI thread through the activity, and an
     * AppException through the like text view. Other exceptions are not caught.
     */
    @Override
    public void run() {
        try {
            // 更新数据
            MeituApi.getInstance().updateLatestPaintingCount("like", delta, owner.pic.getPaintingsId());
            HomePaintingsAdapter.getActivity(owner.adapter).runOnUiThread(new LikeActivitiesRefresher(this));

        } catch (AppException e) {
            // 恢复
            owner.holder.likeText.post(new LikeFailureUpdater(this, e));
        }
    }
}
