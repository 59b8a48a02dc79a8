/*
 * Shows the rename-failed toast; RenameRunnable posts it to the UI thread when updatePainting
 * returns false.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.ToastUtils;

public class RenameFailedRunnable implements Runnable {
    private final RenameRunnable renameRunnable;

    public RenameFailedRunnable(RenameRunnable renameRunnable) {
        this.renameRunnable = renameRunnable;
    }

    @Override
    public void run() {
        ToastUtils.showToastInApp("重命名失败，请稍后重试~");
    }
}
