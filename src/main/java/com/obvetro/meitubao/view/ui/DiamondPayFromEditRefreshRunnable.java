/*
 * This is the last step of the from-edit pay chain. It walks back through the success runnable,
 * the charge runnable and the callback to reach the listener. It then passes the painting's like
 * count, its id and the holder's like-icon selection to HomeActivity so the home feed matches.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.activity.HomeActivity;

public class DiamondPayFromEditRefreshRunnable implements Runnable {

    public final DiamondPayFromEditSuccessRunnable successRunnable;

    public DiamondPayFromEditRefreshRunnable(DiamondPayFromEditSuccessRunnable paintingEditOptimization) {
        this.successRunnable = paintingEditOptimization;
    }

    @Override
    public void run() {
        // HomeActivity may not exist; in that case nothing is refreshed.
        if (HomeActivity.getInstance() != null) {
            HomeActivity.getInstance().updateHomeNewPaintingStatus(successRunnable.runnable.callback.listener.pic.getLikeCount(), "0", successRunnable.runnable.callback.listener.pic.getPaintingsId(), successRunnable.runnable.callback.listener.holder.likeIcon.isSelected(), true);
        }
    }

}
