/*
 * Sends one like or unlike for a painting from a pool thread, then returns to the UI thread. On
 * success, LikeActivitySync syncs the other screens; on an AppException, LikeResultApplier
 * restores the old count and icon.
 */
package com.obvetro.meitubao.view.adapter;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;

class LikeRequestTask implements Runnable {
    final LikeClickListener likeClickListener;
    /**
     * isLike is +1 for a like and -1 for an unlike; previousLikeCount is the count before the
     * optimistic change and is used only for rollback.
     */
    private final int isLike;
    final int previousLikeCount;

    public LikeRequestTask(LikeClickListener likeClickListener, int isLike, int previousLikeCount) {
        this.likeClickListener = likeClickListener;
        this.isLike = isLike;
        this.previousLikeCount = previousLikeCount;
    }

    @Override
    public void run() {
        try {
            MeituApi.getInstance().updateLatestPaintingCount(
                    "like",
                    isLike,
                    likeClickListener.pic.getPaintingsId());

            // 返回主线程更新UI
            likeClickListener.adapter.activity.runOnUiThread(new LikeActivitySync(this));
        } catch (AppException e) {
            // 发生错误，恢复UI状态
            likeClickListener.holder.likeCountText.post(
                    new LikeResultApplier(this, e));
        }
    }

}
