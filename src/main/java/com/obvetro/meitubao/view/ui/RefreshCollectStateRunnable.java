/*
 * UI-thread step after a successful collect request. It pushes the picture's new count, its id and
 * the icon's selected state to each open screen that lists paintings.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.activity.UserPageActivity;

public class RefreshCollectStateRunnable implements Runnable {
    public final CollectRequestRunnable requestRunnable;

    public RefreshCollectStateRunnable(final CollectRequestRunnable requestRunnable) {
        this.requestRunnable = requestRunnable;
    }

    @Override
    public void run() {
        // Each screen is reached through its static instance and skipped when that is null.
        if (HomeActivity.getInstance() != null) {
            // The home screen keeps two lists, and both get the same update.
            HomeActivity.getInstance().updateHomePaintingStatus(requestRunnable.listener.pic.getCollectCount(), "1",
                    requestRunnable.listener.pic.getPaintingsId(),
                    requestRunnable.listener.holder.connectIcon.isSelected(),
                    false);
            HomeActivity.getInstance().updateHomeNewPaintingStatus(requestRunnable.listener.pic.getCollectCount(), "1",
                    requestRunnable.listener.pic.getPaintingsId(),
                    requestRunnable.listener.holder.connectIcon.isSelected(),
                    false);
        }
        // Every screen receives the same "1" tag and false flag, with the count string and
        // selection taken from the community row.
        if (LoraSearchActivity.getInstance() != null) {
            LoraSearchActivity.getInstance().updatePaintingCounts(requestRunnable.listener.pic.getCollectCount(), "1",
                    requestRunnable.listener.pic.getPaintingsId(),
                    requestRunnable.listener.holder.connectIcon.isSelected(),
                    false);
        }
        if (PublishActivity.getInstance() != null) {
            PublishActivity.getInstance().updatePaintingState(requestRunnable.listener.pic.getCollectCount(), "1",
                    requestRunnable.listener.pic.getPaintingsId(),
                    requestRunnable.listener.holder.connectIcon.isSelected(),
                    false);
        }
        if (UserPageActivity.getInstance() != null) {
            UserPageActivity.getInstance().updateCollectState(requestRunnable.listener.pic.getCollectCount(), "1",
                    requestRunnable.listener.pic.getPaintingsId(),
                    requestRunnable.listener.holder.connectIcon.isSelected(),
                    false);
        }
    }
}
