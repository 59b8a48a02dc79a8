/*
 * Sends a like count change for a painting on a pool thread and routes the outcome back to the UI.
 * The constructor used decides whether it serves a LikeClickListener or a DoubleTapLikeListener,
 * and run checks owner to choose the path.
 */
package com.obvetro.meitubao.view.ui;


import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;

public class LikeRequestTask implements Runnable {
    public DoubleTapLikeListener doubleTap;
    public final int delta;
    /**
     * The count before the optimistic change; LikeFailureHandler reads it to restore the label.
     */
    public int previousLikes;
    LikeClickListener owner;
    int previousCount;

    public LikeRequestTask(DoubleTapLikeListener doubleTap, int delta, int previousLikes) {
        this.doubleTap = doubleTap;
        this.delta = delta;
        this.previousLikes = previousLikes;
    }

    LikeRequestTask(LikeClickListener owner, int delta, int previousCount) {
        this.owner = owner;
        this.delta = delta;
        this.previousCount = previousCount;
    }

    @Override
    public void run() {
        if (owner != null) {
            try {
                // 更新数据
                MeituApi.getInstance().updateLatestPaintingCount("like", delta, owner.pic.getPaintingsId());
                owner.homeAdapter.activity.runOnUiThread(new LikeActivitiesRefresher(this));

            } catch (AppException e) {
                // 恢复
                owner.homeHolder.likeText.post(new LikeFailureUpdater(this, e));
            }
            return;
        }
        try {
            MeituApi.getInstance().updateLatestPaintingCount("like", delta, doubleTap.pic.getPaintingsId());
            // On success the open screens are refreshed on the main thread; on AppException the
            // rollback is posted to the label view instead.
            doubleTap.adapter.activity.runOnUiThread(new RefreshLikeStateTask(this));
        } catch (AppException e) {
            doubleTap.holder.likeText.post(new LikeFailureHandler(this, e));
        }
    }
}
