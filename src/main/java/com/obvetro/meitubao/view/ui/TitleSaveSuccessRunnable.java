/*
 * UI-thread end of a successful TitleSaveRunnable: it toasts the message given to that runnable
 * and dismisses its loading dialog.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.ToastUtils;

public class TitleSaveSuccessRunnable implements Runnable {

    public final TitleSaveRunnable runnable;

    public TitleSaveSuccessRunnable(TitleSaveRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        ToastUtils.showToastInApp(runnable.message);
        runnable.loadingDialog.dismissDialog();
    }
}
