/*
 * Hides the saving dialog and toasts the app's save-success string after the rendered photo has
 * been written and copied to the gallery.
 */
package com.obvetro.meitubao.view.activity.restore;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.ToastUtils;

class ShowSuccessTask implements Runnable {
    private final RepairTask repairTask;

    ShowSuccessTask(RepairTask repairTask) {
        this.repairTask = repairTask;
    }

    @Override
    public void run() {
        repairTask.processTask.activity.loadingDialog.hide();
        ToastUtils.showToastInApp(repairTask.processTask.activity.getString(R.string.customtoast_save_suc));
    }
}
