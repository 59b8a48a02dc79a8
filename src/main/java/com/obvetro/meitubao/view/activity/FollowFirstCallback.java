/*
 * Dialog callback bound to one RewardDetailActivity: confirm does nothing, and dismiss fires a
 * click on the view that RewardDetailActivity.getActionView returns.
 */
package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class FollowFirstCallback implements ActionCallback {
	public final RewardDetailActivity activity;

	public FollowFirstCallback(RewardDetailActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onConfirm() {

	}


	@Override
	public void onDismiss() {
		RewardDetailActivity.getActionView(this.activity).performClick();
	}
}
