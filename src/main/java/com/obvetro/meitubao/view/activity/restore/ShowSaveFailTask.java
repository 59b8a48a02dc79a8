/*
 * Hides the saving dialog and shows a fixed failure toast when the render request returns no
 * image.
 */
package com.obvetro.meitubao.view.activity.restore;

import com.obvetro.meitubao.utils.ToastUtils;

class ShowSaveFailTask implements Runnable {
    private final RepairTask repairTask;

    ShowSaveFailTask(RepairTask repairTask) {
        this.repairTask = repairTask;
    }

    @Override
    public void run() {
        repairTask.processTask.activity.loadingDialog.hide();
        ToastUtils.showToastInApp("高清图片保存失败");
    }
}
