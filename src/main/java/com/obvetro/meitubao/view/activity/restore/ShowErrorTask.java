/*
 * Runs on the UI thread when the render request throws. It hides the loading dialog shown at save
 * time and toasts the exception's message.
 */
package com.obvetro.meitubao.view.activity.restore;

import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;

class ShowErrorTask implements Runnable {
    private final RepairTask repairTask;
    private final AppException exception;

    ShowErrorTask(RepairTask repairTask, AppException ae) {
        this.repairTask = repairTask;
        exception = ae;
    }

    @Override
    public void run() {
        repairTask.processTask.activity.loadingDialog.hide();
        ToastUtils.showToastInApp(exception.getMessage());
    }
}
