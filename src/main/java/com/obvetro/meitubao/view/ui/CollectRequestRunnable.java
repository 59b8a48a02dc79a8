/*
 * Sends a community collect change to the server on a pool thread, then schedules either the
 * cross-screen refresh or the rollback.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;

public class CollectRequestRunnable implements Runnable {
    public final CollectClickListener listener;
    /**
     * Plus one for a new collect, minus one for a removal, sent to the server as is.
     */
    public final int delta;
    /**
     * The count from before the tap, kept so that CollectErrorRunnable can restore it.
     */
    public final int originalCount;

    public CollectRequestRunnable(final CollectClickListener listener, final int delta, final int originalCount) {
        this.listener = listener;
        this.delta = delta;
        this.originalCount = originalCount;
    }

    @Override
    public void run() {
        try {
            MeituApi.getInstance().updateLatestPaintingCount("collect", delta, listener.pic.getPaintingsId());
            // Success is pushed to the other open screens on the UI thread.
            listener.adapter.activity.runOnUiThread(new RefreshCollectStateRunnable(this));
        } catch (AppException e) {
            // Only an AppException triggers the rollback.
            listener.holder.itemView
                    .post(new CollectErrorRunnable(this, e));
        }
    }
}
