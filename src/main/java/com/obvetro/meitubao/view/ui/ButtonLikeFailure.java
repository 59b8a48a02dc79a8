/*
 * Undoes the like-button toggle on the UI thread after ButtonLikeRequest's server call throws. It
 * restores the saved count, flips the icon and liked flag back, and shows the error message as a
 * toast.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;

import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.view.ui.CommunityPaintingsAdapter.UnlockPaintingsHolder;

public class ButtonLikeFailure implements Runnable {
	public final ButtonLikeRequest request;
	public final AppException error;
	public ButtonLikeFailure(ButtonLikeRequest buttonlikerequest, AppException appexception) {
		
		request = buttonlikerequest;
		error = appexception;
	}

	@Override
	public void run() {
		// Roll back the optimistic like
		request.listener.pic.setLikeCount(String
				.valueOf(request.previousCount));
		// An empty count or one of 0 or less shows the fixed label instead of a number. For
		// example, previousCount 0 after a failed like from 0 shows the label.
		if (TextUtils.isEmpty(request.listener.pic.getLikeCount())
				|| Integer.valueOf(
						request.listener.pic.getLikeCount())
						.intValue() <= 0) {
			request.listener.holder.likeText
					.setText("点赞");
		} else {
			request.listener.holder.likeText
					.setText(request.listener.pic.getLikeCount());
		}
		// Flipping again reverses the toggle made on click, and liked is then copied from the icon
		// so the two agree.
		request.listener.holder.likeIcon.setSelected(
				!request.listener.holder.likeIcon.isSelected());
		request.listener.pic.setLiked(request.listener.holder.likeIcon
				.isSelected());
		ToastUtils.showToastInApp(error.getMessage());
	}
}
