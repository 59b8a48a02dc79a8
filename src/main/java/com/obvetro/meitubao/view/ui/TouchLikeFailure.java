package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;

import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.view.ui.CommunityPaintingsAdapter.UnlockPaintingsHolder;

/**
 * Posted to the like text view when the double-tap request throws, so it runs on the UI thread.
 */
public class TouchLikeFailure implements Runnable {
	public final TouchLikeRequest request;

	public final AppException error;

	public TouchLikeFailure(TouchLikeRequest touchlikerequest, AppException appexception) {
		
		request = touchlikerequest;
		error = appexception;
	}

	@Override
	public void run() {
		// Roll back the optimistic like
		request.listener.pic.setLikeCount(String
				.valueOf(request.previousCount));
		// An empty or non-positive restored count shows the placeholder label instead of a number.
		if (TextUtils.isEmpty(request.listener.pic.getLikeCount())
				|| Integer.valueOf(
						request.listener.pic.getLikeCount())
						.intValue() <= 0) {
			UnlockPaintingsHolder
					.getLikeText(request.listener.holder)
					.setText("点赞");
		} else {
			UnlockPaintingsHolder
					.getLikeText(request.listener.holder)
					.setText(request.listener.pic.getLikeCount());
		}
		// The icon is flipped back rather than set to false. The liked flag is then taken from the
		// restored icon.
		UnlockPaintingsHolder.getLikeIcon(
				request.listener.holder).setSelected(
				!UnlockPaintingsHolder.getLikeIcon(
						request.listener.holder).isSelected());
		request.listener.pic.setLiked(UnlockPaintingsHolder
				.getLikeIcon(request.listener.holder)
				.isSelected());
		ToastUtils.showToastInApp(error.getMessage());
	}
}
