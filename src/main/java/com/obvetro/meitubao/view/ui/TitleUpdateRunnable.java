/*
 * Applies a new title after a rename. It sets the title on the row's text view and on the
 * painting, and sets the hosting activity's result to RESULT_OK with an empty intent. It then asks
 * PublishActivity, if it exists, to refresh with notifyPaintingsChanged(false).
 */
package com.obvetro.meitubao.view.ui;

import android.app.Activity;
import android.content.Intent;

import com.obvetro.meitubao.view.activity.PublishActivity;

public class TitleUpdateRunnable implements Runnable {

    public final RenameRunnable runnable;

    public TitleUpdateRunnable(RenameRunnable renameRunnable) {
        this.runnable = renameRunnable;
    }

    @Override
    public void run() {
        // Writes to a view, so this runnable must run on the UI thread.
        runnable.renameCallback.moreActions.paintingClick.holder.titleText.setText(runnable.title);
        runnable.renameCallback.moreActions.paintingClick.pic.setPaintingsTitle(runnable.title);
        Activity activity = runnable.renameCallback.moreActions.paintingClick.adapter.activity;
        // The result is set each time, so the caller that started this activity receives RESULT_OK
        // after any rename.
        activity.setResult(Activity.RESULT_OK, new Intent());
        if (PublishActivity.getInstance() != null) {
            PublishActivity.getInstance().notifyPaintingsChanged(false);
        }
    }
}
