/*
 * Run on the UI thread after UiNotifyTask posts it: it asks the media scanner to index the saved
 * path, dismisses the save's loading dialog and shows the save-success toast. It reaches the
 * activity and the dialog through the UiNotifyTask's SaveVideoTask.
 */
package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.ToastUtils;

public class ShowSavedToastTask implements Runnable{

    public final UiNotifyTask uiNotifyTask;

    public ShowSavedToastTask(UiNotifyTask uiNotifyTask) {
        this.uiNotifyTask = uiNotifyTask;
    }

    @Override
    public void run() {
        uiNotifyTask.saveVideoTask.motionActivity.scanMediaFile(uiNotifyTask.path);
        uiNotifyTask.saveVideoTask.loadingDialog.dismissDialog();
        ToastUtils.showToastInApp(uiNotifyTask.saveVideoTask.motionActivity.getString(R.string.customtoast_save_suc));
    }
}
