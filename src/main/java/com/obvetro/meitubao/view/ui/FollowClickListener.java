/*
 * Click handler for a community row's follow button. It bundles everything FollowCheckRunnable
 * needs and runs that work on the thread pool, because the lookup and the follow request block.
 * The fields are public and final, and the runnables it starts read them directly.
 */
package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

import java.util.List;

public class FollowClickListener implements View.OnClickListener {
    public final CommunityPaintingsAdapter adapter;
    public final RepairedPIC pic;
    public final CommunityPaintingsAdapter.UnlockPaintingsHolder holder;
    /**
     * Description text; FollowCheckRunnable passes it to setContent with a trailing space
     * appended.
     */
    public final StringBuffer buffer;
    public final List list;
    /**
     * Adapter index of this row, which NotifyRangeChangedRunnable excludes from its refresh.
     */
    public final int position;

    public FollowClickListener(final CommunityPaintingsAdapter adapter, final RepairedPIC pic,
                               final CommunityPaintingsAdapter.UnlockPaintingsHolder holder, final StringBuffer buffer,
                               final List list, final int position) {
        this.adapter = adapter;
        this.pic = pic;
        this.holder = holder;
        this.buffer = buffer;
        this.list = list;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        ThreadPoolOperator.getInstance().execute(new FollowCheckRunnable(this));
    }
}
