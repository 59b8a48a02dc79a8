/*
 * Callback for a denied permission whose run only writes an info log entry; it keeps the
 * PaintingClickListener it was created with.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.DebugLog;

/**
 * 权限被拒绝的回调
 */
public class PermissionDeniedRunnable implements Runnable {

    public final PaintingClickListener clickListener;

    public PermissionDeniedRunnable(PaintingClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        DebugLog.info("权限被拒绝");
    }
}
