/*
 * Counterpart of FollowIconTask: sets the row's follow icon to the iv_delete_follow drawable,
 * reaching holder and activity through FollowLoadTask's listener.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.R;

public class UnfollowIconTask implements Runnable {
    public final FollowLoadTask outer;

    public UnfollowIconTask(FollowLoadTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.listener.holder.followIcon.setImageDrawable(outer.listener.adapter.activity.getDrawable(R.mipmap.iv_delete_follow));
    }
}
