/*
 * Fans out a successful collect change to every open screen that shows painting cards.
 * CollectRequestTask posts it to the UI thread after the server update returns. run reads the
 * count and paintings id from the owner's picture and the collect icon's selected state at that
 * moment. It passes them, with the flag "1" and false, to each activity whose getInstance() is
 * non-null.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.CommunityPaintingsActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.activity.UserPageActivity;

final class CollectActivitiesRefresher implements Runnable {
    private final CollectRequestTask task;

    CollectActivitiesRefresher(CollectRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // An activity that is not alive returns null here and is skipped, so only screens
        // currently in memory get the new state.
        if (HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().updateHomePaintingStatus(task.owner.pic.getCollectCount(), "1", task.owner.pic.getPaintingsId(),
                    (task.owner.homeHolder.collectedIcon).isSelected(), false);
            // Home is updated through two separate methods, and both receive the same arguments.
            HomeActivity.getInstance().updateHomeNewPaintingStatus(task.owner.pic.getCollectCount(), "1", task.owner.pic.getPaintingsId(),
                    (task.owner.homeHolder.collectedIcon).isSelected(), false);
        }
        if (LoraSearchActivity.getInstance() != null) {
            LoraSearchActivity.getInstance().updatePaintingCounts(task.owner.pic.getCollectCount(), "1", task.owner.pic.getPaintingsId(),
                    (task.owner.homeHolder.collectedIcon).isSelected(), false);
        }

        if (PublishActivity.getInstance() != null) {
            PublishActivity.getInstance().updatePaintingState(task.owner.pic.getCollectCount(), "1", task.owner.pic.getPaintingsId(),
                    (task.owner.homeHolder.collectedIcon).isSelected(), false);
        }

        if (UserPageActivity.getInstance() != null) {
            UserPageActivity.getInstance().updateCollectState(task.owner.pic.getCollectCount(), "1", task.owner.pic.getPaintingsId(),
                    (task.owner.homeHolder.collectedIcon).isSelected(), false);
        }

        if (CommunityPaintingsActivity.getInstance() != null) {
            CommunityPaintingsActivity.getInstance().updatePaintingCount(task.owner.pic.getCollectCount(), "1", task.owner.pic.getPaintingsId(),
                    (task.owner.homeHolder.collectedIcon).isSelected(), false);
        }
    }
}
