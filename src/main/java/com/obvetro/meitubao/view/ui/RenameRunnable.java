/*
 * Runs on a pool thread to save a new painting title through updatePainting. It posts
 * TitleUpdateRunnable to the UI thread on success or RenameFailedRunnable on failure.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.MeituApi;

public class RenameRunnable implements Runnable {
    final RenameCallback renameCallback;
    final String title;

    public RenameRunnable(RenameCallback renameCallback, String title) {
        this.renameCallback = renameCallback;
        this.title = title;
    }

    @Override
    public void run() {
        // A fresh object carrying only the painting id and new title is sent, so the displayed
        // painting is not touched here.
        RepairedPIC repairedPIC = new RepairedPIC();
        repairedPIC.setPaintingsId(renameCallback.moreActions.paintingClick.pic.getPaintingsId());
        repairedPIC.setPaintingsTitle(title);
        // The painting id comes through RenameCallback, MoreActionsClickListener and
        // PaintingClickListener.
        boolean success = MeituApi.getInstance().updatePainting(repairedPIC);
        if (success) {
            renameCallback.moreActions.paintingClick.adapter.activity.runOnUiThread(new TitleUpdateRunnable(this));
        } else {
            renameCallback.moreActions.paintingClick.adapter.activity.runOnUiThread(new RenameFailedRunnable(this));
        }
    }
}
