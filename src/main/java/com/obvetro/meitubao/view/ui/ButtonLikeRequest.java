/*
 * Sends a like-button change to the server on a pool thread and hands the outcome back to the UI.
 * On success ButtonLikeSuccess runs through the activity; on an AppException ButtonLikeFailure is
 * posted on the count view.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.view.ui.CommunityPaintingsAdapter.UnlockPaintingsHolder;

public class ButtonLikeRequest implements Runnable {
	public final LikeClickListener listener;

	/**
	 * +1 for a like, -1 for an unlike.
	 */
	public final int delta;

	/**
	 * The count before the click, which ButtonLikeFailure restores.
	 */
	public final int previousCount;

	public ButtonLikeRequest(LikeClickListener likelicklistener, int delta, int previousCount) {
		
		listener = likelicklistener;
		
		this.delta = delta;
		this.previousCount = previousCount;
	}

	@Override
	public void run() {
		
		try {
			listener.pic
					.setLiked(listener.holder.likeIcon
									.isSelected());
			MeituApi.getInstance().updateLatestPaintingCount("like", delta,
					listener.pic.getPaintingsId());
			listener.adapter.activity.runOnUiThread(
					new ButtonLikeSuccess(this));
		} catch (AppException appexception) {
			listener.holder.likeText.post(
					new ButtonLikeFailure(this, appexception));
			return;
		}
	}
}
