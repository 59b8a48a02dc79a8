/*
 * Sends a bottom vote to the server on a pool thread. On success VoteSuccess runs on the UI thread
 * and, for matched paintings, VoteTextUpdater rewrites the vote button. Any Exception logs
 * previousCount and posts VoteFailure.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;

public class VoteRequest implements Runnable {
	public final LikeClickListener listener;

	public final int delta;

	public final int previousCount;

	public VoteRequest(LikeClickListener likelistener, int delta, int previousCount) {
		
		listener = likelistener;
		
		this.delta = delta;
		this.previousCount = previousCount;
	}

	@Override
	public void run() {
		try {
			MeituApi.getInstance().updateLatestPaintingCount("like", delta,
					listener.pic.getPaintingsId());
			listener.adapter.activity
					.runOnUiThread(new VoteSuccess(this));
			// Only matched paintings get the voted label with the count.
			if (listener.pic.isMatch()) {
				listener.holder.bottomLikeText.post(new VoteTextUpdater(this));
			}
		} catch (Exception exception) {
			DebugLog.info((new StringBuilder())
					.append("MSGException").append(previousCount)
					.toString());
			listener.holder.bottomLikeText.post(new VoteFailure(this,
					exception));
			return;
		}
	}
}
