/*
 * Runs on the UI thread after a successful double-tap like and sends the painting's count, id and
 * like icon state to the home, search, publish and user screens. Each screen is looked up through
 * its static getInstance() and is skipped when that returns null. The "0" and false arguments are
 * the same for all of them.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.activity.UserPageActivity;
import com.obvetro.meitubao.view.ui.CommunityPaintingsAdapter.UnlockPaintingsHolder;

public class TouchLikeSuccess implements Runnable {
	public final TouchLikeRequest request;

	public TouchLikeSuccess(TouchLikeRequest touchlikerequest) {
		
		request = touchlikerequest;
	}

	@Override
	public void run() {
		// Propagate the new like state to every open screen that lists this painting
		if (HomeActivity.getInstance() != null) {
			// The home screen is given the same values for both of its lists.
			HomeActivity.getInstance().updateHomePaintingStatus(
					request.listener.pic.getLikeCount(), "0",
					request.listener.pic.getPaintingsId(),
					request.listener.holder.likeIcon
							.isSelected(), false);
			HomeActivity.getInstance().updateHomeNewPaintingStatus(
					request.listener.pic.getLikeCount(), "0",
					request.listener.pic.getPaintingsId(),
					request.listener.holder.likeIcon
							.isSelected(), false);
		}
		// The icon state is read at this point, so it reflects the like set by TouchLikeListener.
		if (LoraSearchActivity.getInstance() != null) {
			LoraSearchActivity.getInstance().updatePaintingCounts(
					request.listener.pic.getLikeCount(), "0",
					request.listener.pic.getPaintingsId(),
					request.listener.holder.likeIcon
							.isSelected(), false);
		}
		if (PublishActivity.getInstance() != null) {
			PublishActivity.getInstance().updatePaintingState(
					request.listener.pic.getLikeCount(), "0",
					request.listener.pic.getPaintingsId(),
					request.listener.holder.likeIcon
							.isSelected(), false);
		}
		// The user page uses updateCollectState with the same arguments.
		if (UserPageActivity.getInstance() != null) {
			UserPageActivity.getInstance().updateCollectState(
					request.listener.pic.getLikeCount(), "0",
					request.listener.pic.getPaintingsId(),
					request.listener.holder.likeIcon
							.isSelected(), false);
		}
	}
}
