/*
 * Runs onSafeClick for a tap only when more than 1000 ms have passed since the last accepted tap;
 * ignored taps do not reset the timer.
 */
package com.obvetro.meitubao.utils;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {

	public long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime - lastClickTime > 1 * 1000) {
			lastClickTime = currentTime;
			onSafeClick(v);
		}
	}

	public abstract void onSafeClick(View v);

}
