/*
 * Pushes the like state of a painting whose description was just bought to every open screen that
 * shows paintings. The painting and its row holder are reached through four outer links:
 * purchase-success task, purchase task, pay callback, DescriptionListener. Each screen is looked
 * up through its static getInstance and skipped when that returns null, so screens that are not
 * alive get no update.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.CommunityPaintingsActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.activity.UserPageActivity;

// 支付成功后把画作状态同步到各个页面
public class DescriptionLikeSyncTask implements Runnable {
    /**
     * Success task that posted this runnable; following its outer fields three more steps ends at
     * the DescriptionListener whose pic and holder are read below.
     */
    public final DescriptionPurchaseSuccessTask outer;

    public DescriptionLikeSyncTask(DescriptionPurchaseSuccessTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if (HomeActivity.getInstance() != null) {
            // Every call passes the same five arguments: the painting's like count, the constant
            // "0", the painting id, whether the row's like icon is selected, and true. The
            // selection is read from the view when this runs, not when the purchase started.
            HomeActivity.getInstance().updateHomePaintingStatus(
                    outer.outer.outer.outer.pic.getLikeCount(), "0",
                    outer.outer.outer.outer.pic.getPaintingsId(),
                    outer.outer.outer.outer.holder.likeIcon.isSelected(),
                    true
            );
            HomeActivity.getInstance().updateHomeNewPaintingStatus(
                    outer.outer.outer.outer.pic.getLikeCount(), "0",
                    outer.outer.outer.outer.pic.getPaintingsId(),
                    outer.outer.outer.outer.holder.likeIcon.isSelected(),
                    true
            );
        }
        if (LoraSearchActivity.getInstance() != null) {
            LoraSearchActivity.getInstance().updatePaintingCounts(
                    outer.outer.outer.outer.pic.getLikeCount(), "0",
                    outer.outer.outer.outer.pic.getPaintingsId(),
                    outer.outer.outer.outer.holder.likeIcon.isSelected(),
                    true
            );
        }
        if (PublishActivity.getInstance() != null) {
            PublishActivity.getInstance().updatePaintingState(
                    outer.outer.outer.outer.pic.getLikeCount(), "0",
                    outer.outer.outer.outer.pic.getPaintingsId(),
                    outer.outer.outer.outer.holder.likeIcon.isSelected(),
                    true
            );
        }
        if (UserPageActivity.getInstance() != null) {
            UserPageActivity.getInstance().updateCollectState(
                    outer.outer.outer.outer.pic.getLikeCount(), "0",
                    outer.outer.outer.outer.pic.getPaintingsId(),
                    outer.outer.outer.outer.holder.likeIcon.isSelected(),
                    true
            );
        }
        if (CommunityPaintingsActivity.getInstance() != null) {
            CommunityPaintingsActivity.getInstance().updatePaintingCount(
                    outer.outer.outer.outer.pic.getLikeCount(), "0",
                    outer.outer.outer.outer.pic.getPaintingsId(),
                    outer.outer.outer.outer.holder.likeIcon.isSelected(),
                    true
            );
        }
    }
}
