/*
 * Sets the row's follow icon to the iv_create_follow drawable, reaching holder and activity
 * through FollowLoadTask's listener field.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.R;

public class FollowIconTask implements Runnable {
    public final FollowLoadTask outer;

    public FollowIconTask(FollowLoadTask outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.listener.holder.followIcon.setImageDrawable(outer.listener.adapter.activity.getDrawable(R.mipmap.iv_create_follow));
    }
}
