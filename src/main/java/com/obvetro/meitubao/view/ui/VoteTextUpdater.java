/*
 * Rewrites the vote button as the voted label, a separator and the count, for example "已投票 | 12".
 */
package com.obvetro.meitubao.view.ui;

public class VoteTextUpdater implements Runnable {
	public final VoteRequest request;

	public VoteTextUpdater(VoteRequest votereequest) {
		
		request = votereequest;
	}

	@Override
	public void run() {
		request.listener.holder.bottomLikeText.setText("已投票"
				+ " | " + request.listener.pic.getLikeCount());
	}
}
