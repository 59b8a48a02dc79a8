/*
 * Dialog callback holding a RewardDetailActivity reference, with both its confirm and dismiss
 * handlers left empty.
 */
package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class RewardEndedCallback implements ActionCallback {
	public final RewardDetailActivity activity;

	public RewardEndedCallback(RewardDetailActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onConfirm() {

	}


	@Override
	public void onDismiss() {

	}
}
