/*
 * Undoes a double-tap like on the UI thread when TouchLikeRequest's server call throws. It
 * restores the saved count, reverts the icon and liked flag, and shows the error message as a
 * toast.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;

import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.view.ui.CommunityPaintingsAdapter.UnlockPaintingsHolder;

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
		// The same rule as the other count views applies: an empty count or one of 0 or less shows
		// the label. For example, previousCount 7 shows "7".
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
		// TouchLikeListener selected the icon, so this flip deselects it.
		request.listener.holder.likeIcon.setSelected(
				!request.listener.holder.likeIcon.isSelected());
		request.listener.pic.setLiked(request.listener.holder.likeIcon
				.isSelected());
		ToastUtils.showToastInApp(error.getMessage());
	}
}
