/*
 * Shows a FailDialog for an AppException on AIVideoActivity. It uses the same title, icon and
 * button text as FetchFailTask, with the exception message, and passes taskId where FetchFailTask
 * passes modelName2. Because it creates a dialog, it has to be run on the UI thread.
 */
package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;

public class VideoFetchFailTask
implements Runnable {
    public final AIVideoActivity activity;
    public final AppException exception;

    public VideoFetchFailTask(AIVideoActivity aIVideoActivity, AppException appException) {
        this.activity = aIVideoActivity;
        this.exception = appException;
    }

    @Override
    public void run() {
        new FailDialog(this.activity, "\u83b7\u53d6\u5931\u8d25", this.exception.getMessage(), new VideoFetchFailCallback(this), R.mipmap.iv_painting_fail, this.activity.taskId, -1, "\u91cd\u65b0\u9009\u62e9").showDialog();
    }
}
