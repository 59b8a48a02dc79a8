/*
 * Mirrors CollectActivitiesRefresher for likes. After LikeRequestTask's server update succeeds,
 * run sends the like count, the flag "0", the paintings id, the like icon's selected state and
 * false to each open screen. Only activities whose getInstance() is non-null are called, so
 * screens not in memory are skipped.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.CommunityPaintingsActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.activity.UserPageActivity;

final class LikeActivitiesRefresher implements Runnable {
    private final LikeRequestTask task;

    LikeActivitiesRefresher(LikeRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Values are read when run executes, so any change made to the icon or picture before this
        // point is what gets sent.
        if (HomeActivity.getInstance() != null) {
            // Home is updated through two methods with identical arguments.
            HomeActivity.getInstance().updateHomePaintingStatus(task.owner.pic.getLikeCount(), "0", task.owner.pic.getPaintingsId(),
                    (task.owner.homeHolder.likeIcon).isSelected(), false);
            HomeActivity.getInstance().updateHomeNewPaintingStatus(task.owner.pic.getLikeCount(), "0", task.owner.pic.getPaintingsId(),
                    (task.owner.homeHolder.likeIcon).isSelected(), false);
        }
        if (LoraSearchActivity.getInstance() != null)
            LoraSearchActivity.getInstance().updatePaintingCounts(task.owner.pic.getLikeCount(), "0", task.owner.pic.getPaintingsId(),
                    (task.owner.homeHolder.likeIcon).isSelected(), false);

        if (PublishActivity.getInstance() != null) {
            PublishActivity.getInstance().updatePaintingState(task.owner.pic.getLikeCount(), "0", task.owner.pic.getPaintingsId(),
                    (task.owner.homeHolder.likeIcon).isSelected(), false);
        }

        if (UserPageActivity.getInstance() != null) {
            // The user page receives likes through updateCollectState, the same method the collect
            // path calls, here with "0" instead of "1".
            UserPageActivity.getInstance().updateCollectState(task.owner.pic.getLikeCount(), "0", task.owner.pic.getPaintingsId(),
                    (task.owner.homeHolder.likeIcon).isSelected(), false);
        }

        if (CommunityPaintingsActivity.getInstance() != null) {
            CommunityPaintingsActivity.getInstance().updatePaintingCount(task.owner.pic.getLikeCount(), "0", task.owner.pic.getPaintingsId(),
                    (task.owner.homeHolder.likeIcon).isSelected(), false);
        }

    }
}
