package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.CommunityPaintingsAdapter.UnlockPaintingsHolder;

/**
 * Click handler shared by the like button and the bottom vote button. The view id selects the
 * path. In the community paths a null count ignores the click; an empty count counts as 0.
 */
public class LikeClickListener implements android.view.View.OnClickListener {
	public CommunityPaintingsAdapter adapter;

	public final RepairedPIC pic;

	public UnlockPaintingsHolder holder;

	HomePaintingsAdapter homeAdapter;

	HomePaintingsAdapter.UnlockPaintingsHolder homeHolder;

	public LikeClickListener(CommunityPaintingsAdapter communitypaintingsadapter,
			RepairedPIC repairedpic, UnlockPaintingsHolder unlockpaintingsholder) {

		adapter = communitypaintingsadapter;

		pic = repairedpic;
		holder = unlockpaintingsholder;
	}

	LikeClickListener(HomePaintingsAdapter adapter, RepairedPIC pic, HomePaintingsAdapter.UnlockPaintingsHolder holder) {
		this.homeAdapter = adapter;
		this.pic = pic;
		this.homeHolder = holder;
	}

	@Override
	public void onClick(View view) {
		if (homeAdapter != null) {
			// In match mode a vote cannot be withdrawn. A selected icon only shows a toast.
			if(pic.isMatch() && (homeHolder.likeIcon).isSelected()){
				ToastUtils.showToastInApp("已投票");
				return;
			}

			// This is an optimistic update. For example, an unselected icon with count 5 becomes
			// selected with 6, and 5 is kept for rollback.
			int update = !(homeHolder.likeIcon).isSelected() ? 1 : -1;
			pic.setLiked(!(homeHolder.likeIcon).isSelected());
			(homeHolder.likeIcon).setSelected(!(homeHolder.likeIcon).isSelected());
			// A null or empty count is shown as no likes and counts as 0 here.
			int oldCount = TextUtils.isEmpty(pic.getLikeCount()) ? 0 : Integer.valueOf(pic.getLikeCount());
			pic.setLikeCount(String.valueOf(oldCount + update));
			homeHolder.likeText.post(new LikeCountUpdater(this));
			ThreadPoolOperator.getInstance().execute(new LikeRequestTask(this, update, oldCount));
			return;
		}
		int i = view.getId();
		int j = -1;
		if (i == R.id.lin_like && pic.getLikeCount() != null) {
			// Toggle the like optimistically, the request rolls it back on failure
			holder.likeIcon.setSelected(!holder.likeIcon.isSelected());
			// The delta follows the new icon state: selected gives +1, unselected gives -1.
			// Example: with a count of "7", a fresh like shows "8", and the request carries 7 for
			// rollback.
			int likeDelta = holder.likeIcon.isSelected() ? 1: -1;
			i = TextUtils.isEmpty(pic.getLikeCount()) ? 0 : Integer.valueOf(pic.getLikeCount()).intValue();
			pic.setLikeCount(String.valueOf(i + likeDelta));
			holder.likeText.post(new ButtonLikeTextUpdater(this));
			ThreadPoolOperator.getInstance().execute(new ButtonLikeRequest(this, likeDelta, i));
		}
		if (view.getId() == R.id.tv_bottom_like && pic.getLikeCount() != null) {
			// A vote can only be cast once
			if (pic.isLiked() || holder.bottomLikeText.isSelected()) {
				ToastUtils.showToastInApp("已投票");
				return;
			}
			// After the guard the text is unselected, so this toggle selects it and voteDelta is
			// 1.
			holder.bottomLikeText.setSelected(!holder.bottomLikeText
							.isSelected());
			if (holder.bottomLikeText.isSelected()) {
				holder.bottomLikeText
						.setTextColor(
								adapter.activity
										.getResources()
										.getColor(R.color.tv_color));
			} else {
				holder.bottomLikeText
						.setTextColor(-1);
			}
			pic.setLiked(holder.bottomLikeText.isSelected());
			int voteDelta = holder.bottomLikeText.isSelected() ? 1: -1;
			// j keeps the count from before the vote so a failure can restore it.
			j = TextUtils.isEmpty(pic.getLikeCount()) ? 0 : Integer.valueOf(pic.getLikeCount());
			pic.setLikeCount(String.valueOf(j + voteDelta));
			ThreadPoolOperator.getInstance().execute(new VoteRequest(this, voteDelta, j));
		}
	}
}
