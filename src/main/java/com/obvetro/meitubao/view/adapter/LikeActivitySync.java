/*
 * Runs on the UI thread after a like request succeeds and pushes the painting's new like count and
 * liked state to the other screens that list paintings, so they match the screen where the like
 * was tapped. HomeActivity is updated through two static methods. Each other activity is updated
 * only when its getInstance() returns an instance.
 */
package com.obvetro.meitubao.view.adapter;

import com.obvetro.meitubao.view.activity.CommunityPaintingsActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.activity.UserPageActivity;

/**
 * Holds the finished request task only to reach the clicked painting and its holder through the
 * task's listener.
 */
class LikeActivitySync implements Runnable {
    private final LikeRequestTask requestTask;

    public LikeActivitySync(LikeRequestTask requestTask) {
        this.requestTask = requestTask;
    }

    /**
     * The liked state is read from the icon when this runs, not when the click happened, so a
     * second tap before the reply arrives sends the newer state to every screen.
     */
    @Override
    public void run() {
        // 成功后同步更新UI状态
        HomeActivity.safeUpdateHomePaintingStatus(
                requestTask.likeClickListener.pic.getLikeCount(), "0",
                requestTask.likeClickListener.pic.getPaintingsId(),
                requestTask.likeClickListener.holder.likeIcon.isSelected(), false);
        // Both home methods and every activity below get the same five arguments; only the
        // receiving method differs.
        HomeActivity.safeUpdateHomeNewPaintingStatus(
                requestTask.likeClickListener.pic.getLikeCount(), "0",
                requestTask.likeClickListener.pic.getPaintingsId(),
                requestTask.likeClickListener.holder.likeIcon.isSelected(), false);

        // 更新LoraSearchActivity的图片状态
        if (LoraSearchActivity.getInstance() != null) {
            LoraSearchActivity.getInstance().updatePaintingCounts(
                    requestTask.likeClickListener.pic.getLikeCount(),
                    "0",
                    requestTask.likeClickListener.pic.getPaintingsId(),
                    requestTask.likeClickListener.holder.likeIcon.isSelected(), false);
        }
        // 更新PublishActivity的图片状态
        if (PublishActivity.getInstance() != null) {
            PublishActivity.getInstance().updatePaintingState(
                    requestTask.likeClickListener.pic.getLikeCount(),
                    "0",
                    requestTask.likeClickListener.pic.getPaintingsId(),
                    requestTask.likeClickListener.holder.likeIcon.isSelected(), false);
        }
        // 更新UserPageActivity的图片状态
        if (UserPageActivity.getInstance() != null) {
            UserPageActivity.getInstance().updateCollectState(
                    requestTask.likeClickListener.pic.getLikeCount(),
                    "0",
                    requestTask.likeClickListener.pic.getPaintingsId(),
                    requestTask.likeClickListener.holder.likeIcon.isSelected(), false);
        }
        // 更新CommunityPaintingsActivity的图片状态
        if (CommunityPaintingsActivity.getInstance() != null) {
            CommunityPaintingsActivity.getInstance().updatePaintingCount(
                    requestTask.likeClickListener.pic.getLikeCount(),
                    "0",
                    requestTask.likeClickListener.pic.getPaintingsId(),
                    requestTask.likeClickListener.holder.likeIcon.isSelected(), false);
        }
    }
}
