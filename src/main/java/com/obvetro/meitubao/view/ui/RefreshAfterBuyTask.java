/*
 * Runs on the main thread after a purchase and pushes the bought painting's state to each screen
 * singleton that is present: home, search, publish, user page and community. Every call gets the
 * same five arguments: the picture's like count, the literal "0", the painting id, the like icon's
 * selected state, and true. A null getInstance skips that screen, so any subset of the screens may
 * be updated.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.CommunityPaintingsActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.activity.UserPageActivity;
import com.obvetro.meitubao.view.ui.HomePaintingsAdapter.UnlockPaintingsHolder;

public class RefreshAfterBuyTask implements Runnable {
    public final BuySuccessTask buySuccessTask;

    public RefreshAfterBuyTask(BuySuccessTask buySuccessTask) {
        this.buySuccessTask = buySuccessTask;
    }

    @Override
    public void run() {
        // Home takes two calls with the same arguments, one for each of its two update methods.
        if (HomeActivity.getInstance() != null) {
            // The values are read at run time from the shared pic and holder, so they reflect any
            // change made before this runnable ran.
            HomeActivity.getInstance()
                    .updateHomePaintingStatus(buySuccessTask.purchaseTask.purchaseCallback.unlockListener.pic.getLikeCount(),
                            "0",
                            buySuccessTask.purchaseTask.purchaseCallback.unlockListener.pic.getPaintingsId(), buySuccessTask.purchaseTask.purchaseCallback.unlockListener.holder.likeIcon.isSelected(), true);
            HomeActivity.getInstance().updateHomeNewPaintingStatus(buySuccessTask.purchaseTask.purchaseCallback.unlockListener.pic.getLikeCount()
                    , "0"
                    , buySuccessTask.purchaseTask.purchaseCallback.unlockListener.pic.getPaintingsId(), buySuccessTask.purchaseTask.purchaseCallback.unlockListener.holder.likeIcon.isSelected(), true);
        }
        if (LoraSearchActivity.getInstance() != null)
            LoraSearchActivity.getInstance().updatePaintingCounts(buySuccessTask.purchaseTask.purchaseCallback.unlockListener.pic.getLikeCount(),
                    "0"
                    , buySuccessTask.purchaseTask.purchaseCallback.unlockListener.pic.getPaintingsId(), buySuccessTask.purchaseTask.purchaseCallback.unlockListener.holder.likeIcon.isSelected(), true);
        if (PublishActivity.getInstance() != null)
            PublishActivity.getInstance().updatePaintingState(buySuccessTask.purchaseTask.purchaseCallback.unlockListener.pic.getLikeCount(),
                    "0"
                    , buySuccessTask.purchaseTask.purchaseCallback.unlockListener.pic.getPaintingsId(), buySuccessTask.purchaseTask.purchaseCallback.unlockListener.holder.likeIcon.isSelected(), true);
        if (UserPageActivity.getInstance() != null)
            UserPageActivity.getInstance().updateCollectState(buySuccessTask.purchaseTask.purchaseCallback.unlockListener.pic.getLikeCount(),
                    "0"
                    , buySuccessTask.purchaseTask.purchaseCallback.unlockListener.pic.getPaintingsId(), buySuccessTask.purchaseTask.purchaseCallback.unlockListener.holder.likeIcon.isSelected(), true);
        // Passing true as the last argument is what sets this apart from RefreshLikeStateTask,
        // which makes the same calls with false.
        if (CommunityPaintingsActivity.getInstance() != null)
            CommunityPaintingsActivity.getInstance().updatePaintingCount(buySuccessTask.purchaseTask.purchaseCallback.unlockListener.pic.getLikeCount(),
                    "0", buySuccessTask.purchaseTask.purchaseCallback.unlockListener.pic.getPaintingsId(),
                    buySuccessTask.purchaseTask.purchaseCallback.unlockListener.holder.likeIcon.isSelected(), true);
    }
}
