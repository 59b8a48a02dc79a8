/*
 * Undoes a collect toggle on the UI thread after the server call throws, restoring count, icon and
 * model flag and showing the error.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;

import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;

final class CollectFailureUpdater implements Runnable {
    private final CollectRequestTask task;
    private final AppException e;

    CollectFailureUpdater(CollectRequestTask task, AppException e) {
        this.task = task;
        this.e = e;
    }

    @Override
    public void run() {
        // previousCount comes from the task, so the card shows the count from before the click; 0
        // brings back the 收藏 label, set without the shadow span CollectCountUpdater adds.
        task.owner.pic.setCollectCount(String.valueOf(task.previousCount));

        if (!TextUtils.isEmpty(task.owner.pic.getCollectCount()) && Integer.valueOf(task.owner.pic.getCollectCount()) > 0)
            task.owner.homeHolder.collectedText.setText(task.owner.pic.getCollectCount());
        else
            task.owner.homeHolder.collectedText.setText("收藏");

        (task.owner.homeHolder.collectedIcon).setSelected(!(task.owner.homeHolder.collectedIcon).isSelected());

        // The picture's collect flag is read from the icon after the flip, so model and view
        // agree.
        task.owner.pic.setCollect((task.owner.homeHolder.collectedIcon).isSelected());
        ToastUtils.showToastInApp(e.getMessage());
    }
}
