/*
 * Handles a tap on a painting's collect icon, for either a community row or a home feed row,
 * depending on which constructor built the listener. A tap flips the icon and the picture's
 * collect flag and moves the stored count by one. It then posts a runnable that redraws the count
 * text and hands the server request to the shared thread pool.
 */
package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

public class CollectClickListener implements View.OnClickListener {
    /**
     * Community-row state, set only by the public constructor; CollectCountRunnable,
     * CollectRequestRunnable and CollectErrorRunnable read these fields directly.
     */
    public CommunityPaintingsAdapter adapter;
    public final RepairedPIC pic;
    public CommunityPaintingsAdapter.UnlockPaintingsHolder holder;
    HomePaintingsAdapter homeAdapter;
    HomePaintingsAdapter.UnlockPaintingsHolder homeHolder;

    public CollectClickListener(final CommunityPaintingsAdapter adapter, final RepairedPIC pic,
                                final CommunityPaintingsAdapter.UnlockPaintingsHolder holder) {
        this.adapter = adapter;
        this.pic = pic;
        this.holder = holder;
    }

    /**
     * Home feed row: toggles a painting's collect state optimistically and syncs it with the
     * server off the UI thread.
     */
    CollectClickListener(HomePaintingsAdapter adapter, HomePaintingsAdapter.UnlockPaintingsHolder holder, RepairedPIC pic) {
        this.homeAdapter = adapter;
        this.homeHolder = holder;
        this.pic = pic;
    }

    @Override
    public void onClick(final View v) {
        // A non-null home adapter means the home constructor ran, so adapter and holder are null
        // here.
        if (homeAdapter != null) {
            // Taken from the state before the flip: an unselected icon becomes collected and adds
            // one.
            int update = !(homeHolder.collectedIcon).isSelected() ? 1 : -1;
            (homeHolder.collectedIcon).setSelected(!(homeHolder.collectedIcon).isSelected());
            pic.setCollect(homeHolder.collectedIcon.isSelected());
            // The count is stored as a string; Integer.valueOf throws on a non-numeric value
            // before any request is queued.
            int oldCount = Integer.valueOf(pic.getCollectCount());
            pic.setCollectCount(String.valueOf(oldCount + update));
            homeHolder.collectedText.post(new CollectCountUpdater(this));
            ThreadPoolOperator.getInstance().execute(new CollectRequestTask(this, update, oldCount));
            return;
        }
        // A community row without a count is left untouched.
        if (pic.getCollectCount() != null) {
            holder.connectIcon
                    .setSelected(!holder.connectIcon.isSelected());
            pic.setCollect(holder.connectIcon.isSelected());
            final int state = holder.connectIcon.isSelected() ? 1 : -1;
            // Example: count "5" on an unselected icon gives state 1 and count "6", while
            // likeCount keeps 5 for a rollback.
            final int likeCount = Integer.valueOf(pic.getCollectCount());
            pic.setCollectCount(String.valueOf(likeCount + state));
            holder.collectText
                    .post(new CollectCountRunnable(this));
            ThreadPoolOperator.getInstance().execute(new CollectRequestRunnable(this, state, likeCount));
        }
    }
}
