/*
 * Runs after a successful like-button request and pushes the painting's current count, its id and
 * the like icon's selection to each open screen that lists paintings. Each screen is reached
 * through its static getInstance() and is skipped when that returns null.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.activity.UserPageActivity;
import com.obvetro.meitubao.view.ui.CommunityPaintingsAdapter.UnlockPaintingsHolder;

public class ButtonLikeSuccess implements Runnable {
	public final ButtonLikeRequest request;
	public ButtonLikeSuccess(ButtonLikeRequest buttonlikerequest) {
		
		request = buttonlikerequest;
	}

	@Override
	public void run() {
		// The home screen keeps two lists, so both are given the same values.
		if (HomeActivity.getInstance() != null) {
			HomeActivity.getInstance()
					.updateHomePaintingStatus(
							request.listener.pic
									.getLikeCount(),
							"0",
							request.listener.pic
									.getPaintingsId(),
							request
													.listener.holder.likeIcon
									.isSelected(), false);
			HomeActivity.getInstance().updateHomeNewPaintingStatus(
					request.listener.pic
					.getLikeCount(),
					"0",
					request.listener.pic
							.getPaintingsId(),
					request
											.listener.holder.likeIcon
							.isSelected(), false);
		}
		// The search screen gets the same count, id and icon state. The "0" and false arguments
		// are passed unchanged to every screen.
		if (LoraSearchActivity.getInstance() != null) {
			LoraSearchActivity.getInstance()
					.updatePaintingCounts(
							request.listener.pic.getLikeCount(),
							"0",
							request.listener.pic
							.getPaintingsId(),
							request.listener.holder.likeIcon
							.isSelected(), false);
		}
		if (PublishActivity.getInstance() != null) {
			PublishActivity.getInstance().updatePaintingState(
					request.listener.pic.getLikeCount(),
					"0",
					request.listener.pic.getPaintingsId(),
					request.listener.holder.likeIcon
							.isSelected(), false);
		}
		// The user page takes the same arguments through updateCollectState.
		if (UserPageActivity.getInstance() != null) {
			UserPageActivity.getInstance().updateCollectState(
					request.listener.pic.getLikeCount(),
					"0",
					request.listener.pic.getPaintingsId(),
					request.listener.holder.likeIcon
							.isSelected(), false);
		}
	}
}
