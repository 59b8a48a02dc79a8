/*
 * UI-thread end of a failed TitleSaveRunnable. It shows the AppException's message as a toast and
 * dismisses the loading dialog held by that runnable.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;

public class TitleSaveErrorRunnable implements Runnable {

    public final TitleSaveRunnable runnable;
    public final AppException e;

    public TitleSaveErrorRunnable(TitleSaveRunnable runnable, AppException e) {
        this.runnable = runnable;
        this.e = e;
    }

    @Override
    public void run() {
        ToastUtils.showToastInApp(e.getMessage());
        runnable.loadingDialog.dismissDialog();
    }
}
