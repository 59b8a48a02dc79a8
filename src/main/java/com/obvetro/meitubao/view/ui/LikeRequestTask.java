package com.obvetro.meitubao.view.ui;

import static com.obvetro.meitubao.view.ui.HomePaintingsAdapter.getActivity;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;

/**
 * Sends a like change to the server from a pool thread. delta is the change, and previousLikes is
 * the count restored on failure.
 */
public class LikeRequestTask implements Runnable {
    public final DoubleTapLikeListener doubleTap;
    public final int delta;
    public final int previousLikes;

    public LikeRequestTask(DoubleTapLikeListener doubleTap, int delta, int previousLikes) {
        this.doubleTap = doubleTap;
        this.delta = delta;
        this.previousLikes = previousLikes;
    }

    @Override
    public void run() {
        try {
            MeituApi.getInstance().updateLatestPaintingCount("like", delta, doubleTap.pic.getPaintingsId());
            getActivity(doubleTap.adapter).runOnUiThread(new RefreshLikeStateTask(this));
        } catch (AppException e) {
            // Failures are posted through the like text view, so the rollback runs on the UI
            // thread.
            doubleTap.holder.likeText.post(new LikeFailureHandler(this, e));
        }
    }
}
