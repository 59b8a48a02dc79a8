/*
 * Rolls back an optimistic bottom vote on the UI thread after VoteRequest fails. It restores the
 * count, flips the vote button's selection and colour back, and toasts the error.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.view.ui.CommunityPaintingsAdapter.UnlockPaintingsHolder;

public class VoteFailure implements Runnable {
	public final VoteRequest request;

	public final Exception error;

	public VoteFailure(VoteRequest votereequest, Exception exception) {
		
		request = votereequest;
		error = exception;
	}

	@Override
	public void run() {
		// Roll back the optimistic vote
		request.listener.holder.likeText
				.setText("" + (request).previousCount);
		request.listener.pic.setLikeCount(String.valueOf((request).previousCount));
		// The selection is flipped rather than cleared, and liked is then copied from it.
		request.listener.holder.bottomLikeText.setSelected(!request
				.listener.holder.bottomLikeText.isSelected());
		request.listener.pic.setLiked(request.listener.holder.bottomLikeText
				.isSelected());
		// A selected button uses the tv_color resource; otherwise it uses -1, the ARGB int for
		// opaque white.
		if (request.listener.holder.bottomLikeText.isSelected()) {
			request.listener.holder.bottomLikeText.setTextColor(request.listener.adapter.activity.getResources()
							.getColor(R.color.tv_color));
		} else {
			request.listener.holder.bottomLikeText
					.setTextColor(-1);
		}
		ToastUtils.showToastInApp(error.getMessage() + "");
	}
}
