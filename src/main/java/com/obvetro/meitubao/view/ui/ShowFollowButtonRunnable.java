package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.R;

/**
 * Main-thread step after an unfollow: shows the follow button again with the white3 color and the
 * follow label, before the server call returns.
 */
public class ShowFollowButtonRunnable implements Runnable {
    public final FollowCheckRunnable checkRunnable;

    public ShowFollowButtonRunnable(final FollowCheckRunnable checkRunnable) {
        this.checkRunnable = checkRunnable;
    }

    @Override
    public void run() {
        CommunityPaintingsAdapter.UnlockPaintingsHolder.getFollowButton(checkRunnable.listener.holder)
                .setVisibility(View.VISIBLE);
        CommunityPaintingsAdapter.UnlockPaintingsHolder.getFollowButton(checkRunnable.listener.holder)
                .setTextColor(CommunityPaintingsAdapter.getActivity(checkRunnable.listener.adapter)
                .getResources().getColor(R.color.white3));
        CommunityPaintingsAdapter.UnlockPaintingsHolder.getFollowButton(checkRunnable.listener.holder).setText("关注");
    }
}
