package com.obvetro.meitubao.view.ui;

import android.app.Activity;
import android.content.Intent;

import com.obvetro.meitubao.view.activity.PublishActivity;

/**
 * Applies the new title to the row's view and its painting, then sets RESULT_OK on the hosting
 * activity.
 */
public class TitleUpdateRunnable implements Runnable {

    public final RenameRunnable runnable;

    public TitleUpdateRunnable(RenameRunnable renameRunnable) {
        this.runnable = renameRunnable;
    }

    @Override
    public void run() {
        runnable.parent.listener.parent.holder.titleView.setText(runnable.title);
        runnable.parent.listener.parent.pic.setPaintingsTitle(runnable.title);
        Activity activity = runnable.parent.listener.parent.adapter.activity;
        activity.setResult(Activity.RESULT_OK, new Intent());
        if (PublishActivity.getInstance() != null) {
            // Passes false, where the pin toggle passes true.
            PublishActivity.getInstance().notifyPaintingsChanged(false);
        }
    }
}
