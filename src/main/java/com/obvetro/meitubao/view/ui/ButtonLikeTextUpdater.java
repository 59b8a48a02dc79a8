/*
 * Redraws the like count text after LikeClickListener's optimistic update, running later through a
 * post on the count view.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;

import com.obvetro.meitubao.view.ui.CommunityPaintingsAdapter.UnlockPaintingsHolder;

public class ButtonLikeTextUpdater implements Runnable {
	public final LikeClickListener listener;

	public ButtonLikeTextUpdater(LikeClickListener likeClicklistener) {
		
		listener = likeClicklistener;
	}

	@Override
	public void run() {
		// An empty count or one of 0 or less shows the fixed label instead. For example, "0" after
		// unliking from 1 shows the label.
		if (TextUtils.isEmpty(listener.pic.getLikeCount())
				|| Integer.valueOf(
						listener.pic.getLikeCount())
						.intValue() <= 0) {
			listener.holder.likeText
					.setText("点赞");
		} else {
			listener.holder.likeText
					.setText(listener.pic.getLikeCount());
		}
	}
}
