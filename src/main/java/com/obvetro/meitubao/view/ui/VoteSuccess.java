/*
 * After a successful vote, passes the painting's count and id to each open paintings screen. The
 * bottom vote button's selection is used as the liked state rather than the like icon. Screens are
 * found through their static getInstance() and are skipped when it returns null.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.activity.UserPageActivity;

public class VoteSuccess implements Runnable {
	public final VoteRequest request;

	public VoteSuccess(VoteRequest votereequest) {
		
		request = votereequest;
	}

	@Override
	public void run() {
		// Home gets the same values for both of its lists.
		if (HomeActivity.getInstance() != null) {
			HomeActivity.getInstance().updateHomePaintingStatus(
					request.listener.pic.getLikeCount(), "0",
					request.listener.pic.getPaintingsId(),
					request.listener.holder.bottomLikeText.isSelected(),
					false);
			HomeActivity.getInstance().updateHomeNewPaintingStatus(
					request.listener.pic.getLikeCount(), "0",
					request.listener.pic.getPaintingsId(),
					request.listener.holder.bottomLikeText.isSelected(),
					false);
		}
		// The search, publish and user screens each get the same five arguments, with "0" and
		// false unchanged.
		if (LoraSearchActivity.getInstance() != null) {
			LoraSearchActivity.getInstance().updatePaintingCounts(
					request.listener.pic.getLikeCount(), "0",
					request.listener.pic.getPaintingsId(),
					request.listener.holder.bottomLikeText.isSelected(),
					false);
		}
		if (PublishActivity.getInstance() != null) {
			PublishActivity.getInstance().updatePaintingState(
					request.listener.pic.getLikeCount(), "0",
					request.listener.pic.getPaintingsId(),
					request.listener.holder.bottomLikeText.isSelected(),
					false);
		}
		// The user page updates through updateCollectState.
		if (UserPageActivity.getInstance() != null) {
			UserPageActivity.getInstance().updateCollectState(
					request.listener.pic.getLikeCount(), "0",
					request.listener.pic.getPaintingsId(),
					request.listener.holder.bottomLikeText.isSelected(),
					false);
		}
	}
}
