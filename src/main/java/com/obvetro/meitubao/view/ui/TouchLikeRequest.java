/*
 * Sends a double-tap like to the server on a pool thread. It then runs TouchLikeSuccess through
 * the activity, or posts TouchLikeFailure on the count view if an AppException is thrown.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.view.ui.CommunityPaintingsAdapter.UnlockPaintingsHolder;

public class TouchLikeRequest implements Runnable {
	public final TouchLikeListener listener;

	/**
	 * TouchLikeListener passes 1, since a double tap only adds a like.
	 */
	public final int delta;

	/**
	 * The count before the like, which TouchLikeFailure restores.
	 */
	public final int previousCount;

	public TouchLikeRequest(TouchLikeListener touchlikelistener, int delta, int previousCount) {
		
		listener = touchlikelistener;
		
		this.delta = delta;
		this.previousCount = previousCount;
	}

	@Override
	public void run() {
		try {
			MeituApi.getInstance().updateLatestPaintingCount("like", delta,
					listener.pic.getPaintingsId());
			listener.adapter.activity.runOnUiThread(
					new TouchLikeSuccess(this));
		} catch (AppException appexception) {
			listener.holder.likeText.post(
					new TouchLikeFailure(this, appexception));
			return;
		}
	}
}
