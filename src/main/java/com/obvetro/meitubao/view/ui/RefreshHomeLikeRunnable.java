package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.HomeActivity;

public class RefreshHomeLikeRunnable implements Runnable {
    public final DiamondPaySuccessRunnable diamondPaySuccessRunnable;

    public RefreshHomeLikeRunnable(final DiamondPaySuccessRunnable diamondPaySuccessRunnable) {
        this.diamondPaySuccessRunnable = diamondPaySuccessRunnable;
    }

    @Override
    public void run() {
        if (HomeActivity.getInstance() != null) {
            // Sends the picture's like count, the "0" tag, the like icon's selected state and the
            // flag true, and only to the home screen's new-painting list.
            HomeActivity.getInstance().updateHomeNewPaintingStatus(
                    diamondPaySuccessRunnable.runnable.callback.listener.pic.getLikeCount(), "0",
                    diamondPaySuccessRunnable.runnable.callback.listener.pic.getPaintingsId(),
                    diamondPaySuccessRunnable.runnable.callback.listener.holder.likeIcon.isSelected(),
                    true);
        }
    }
}
