/*
 * Handles taps on a community painting card. A double tap adds a like with an animation and an
 * optimistic count, then sends it through TouchLikeRequest on the thread pool. A single tap either
 * opens the video player or boosts the current banner image. The static
 * CommunityPaintingsAdapter.currentHolder is shared between cards so that another card's playback
 * can be paused first.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.VideoViewActivity;
import com.obvetro.meitubao.view.ui.CommunityPaintingsAdapter.UnlockPaintingsHolder;
import com.obvetro.meitubao.view.ui.view.LoveEventListener;

public class TouchLikeListener implements LoveEventListener {
	public final CommunityPaintingsAdapter adapter;

	public final RepairedPIC pic;

	public final CommunityPaintingsAdapter.UnlockPaintingsHolder holder;

	public TouchLikeListener(CommunityPaintingsAdapter communitypaintingsadapter,
			RepairedPIC repairedpic, UnlockPaintingsHolder upholder) {
		
		adapter = communitypaintingsadapter;
		
		pic = repairedpic;
		holder = upholder;
	}

	@Override
	public void onDoubleTap(MotionEvent motionevent) {
		if (adapter.itemListener != null) {
			adapter.itemListener.onHideDoubleLike();
		}
		// Matched paintings return before the animation and before any like.
		if (pic.isMatch()) {
			return;
		}
		holder.loveView.showLikeAnimation(motionevent);
		// A double tap only likes, it never removes an existing like
		if (pic.getLikeCount() == null
				|| TextUtils.isEmpty(pic.getLikeCount())
				|| holder.likeIcon.isSelected()) {
			return;
		}
		pic.setLiked(true);
		// For example, count "7" becomes "8" here, and 7 is kept as previousCount for rollback.
		int i = Integer.valueOf(pic.getLikeCount()).intValue();
		pic.setLikeCount(String.valueOf(i + 1));
		if (TextUtils.isEmpty(pic.getLikeCount())
				|| Integer.valueOf(pic.getLikeCount()).intValue() <= 0) {
			holder.likeText.setText("点赞");
		} else {
			holder.likeText.setText(
					pic.getLikeCount());
		}
		// The guard above returned if the icon was selected, so this flip always selects it.
		holder.likeIcon.setSelected(
				!holder.likeIcon.isSelected());
		ThreadPoolOperator.getInstance().execute(
				new TouchLikeRequest(this, 1, i));
	}

	@Override
	public void onSingleTap() {
		// Anything other than a video release with resultText selected boosts the banner item at
		// the adapter's current index.
		if (TextUtils.isEmpty(pic.getRelease_type())
				|| !pic.getRelease_type().equals("视频")
				|| !holder.resultText.isSelected()) {
			adapter.boostImage(String.valueOf(holder.banner
					.getAdapter()
					.getData(adapter.currentBannerIndex)),
					holder.banner, pic);
			return;
		}
		// Pauses another card's video before this holder becomes currentHolder.
		if (CommunityPaintingsAdapter.currentHolder != null
				&& CommunityPaintingsAdapter.currentHolder != holder) {
			CommunityPaintingsAdapter.currentHolder.pausePlayback();
			DebugLog.info("暂停其他视频播放，准备跳转到VideoViewActivity");
		}
		CommunityPaintingsAdapter.currentHolder = holder;
		Intent intent = new Intent(adapter.activity,
				VideoViewActivity.class);
		intent.putExtra("mRatioWidth", pic.getBitmap_width());
		intent.putExtra("mRatioHeight", pic.getBitmap_height());
		intent.putExtra("VideoName", pic.getPaintingsTitle());
		intent.putExtra("VideoData", pic.getVideoPath());
		adapter.activity
				.startActivity(intent);
	}
}
