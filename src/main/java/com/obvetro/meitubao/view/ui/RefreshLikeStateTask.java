/*
 * Runs on the main thread after a successful double-tap like request and pushes the picture's new
 * state to each screen singleton that is present. Every call gets the like count after the
 * optimistic increment, the literal "0", the painting id, the like icon's selected state, and
 * false.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.CommunityPaintingsActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.activity.UserPageActivity;
import com.obvetro.meitubao.view.ui.HomePaintingsAdapter.UnlockPaintingsHolder;

public class RefreshLikeStateTask implements Runnable {
    public final LikeRequestTask likeRequest;

    public RefreshLikeStateTask(LikeRequestTask likeRequest) {
        this.likeRequest = likeRequest;
    }

    @Override
    public void run() {
        // A null instance skips that screen; only home gets two calls, one for each of its two
        // update methods.
        if (HomeActivity.getInstance() != null) {
            // Example: a count raised from 7 to 8 sends "8" with a selected icon to each screen.
            HomeActivity.getInstance().updateHomePaintingStatus(likeRequest.doubleTap.pic.getLikeCount(), "0",
                    likeRequest.doubleTap.pic.getPaintingsId(), likeRequest.doubleTap.holder.likeIcon.isSelected(), false);
            HomeActivity.getInstance()
                    .updateHomeNewPaintingStatus(likeRequest.doubleTap.pic.getLikeCount(), "0",
                            likeRequest.doubleTap.pic.getPaintingsId(), likeRequest.doubleTap.holder.likeIcon.isSelected(), false);
        }
        // Only doubleTap fields are read here; LikeRequestTask posts this runnable only on its
        // double-tap path, where doubleTap is set.
        if (LoraSearchActivity.getInstance() != null)
            LoraSearchActivity.getInstance().updatePaintingCounts(likeRequest.doubleTap.pic.getLikeCount(), "0",
                    likeRequest.doubleTap.pic.getPaintingsId(), likeRequest.doubleTap.holder.likeIcon.isSelected(), false);
        if (PublishActivity.getInstance() != null)
            PublishActivity.getInstance().updatePaintingState(likeRequest.doubleTap.pic.getLikeCount(), "0",
                    likeRequest.doubleTap.pic.getPaintingsId(), likeRequest.doubleTap.holder.likeIcon.isSelected(), false);
        if (UserPageActivity.getInstance() != null)
            UserPageActivity.getInstance().updateCollectState(likeRequest.doubleTap.pic.getLikeCount(), "0",
                    likeRequest.doubleTap.pic.getPaintingsId(), likeRequest.doubleTap.holder.likeIcon.isSelected(), false);
        if (CommunityPaintingsActivity.getInstance() != null)
            CommunityPaintingsActivity.getInstance().updatePaintingCount(likeRequest.doubleTap.pic.getLikeCount(), "0", likeRequest.doubleTap.pic.getPaintingsId(),
                    likeRequest.doubleTap.holder.likeIcon.isSelected(), false);
    }
}
