package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

import java.io.File;

/**
 * Runs on the pool thread. It copies activity.videoPath into the pictures directory under a
 * millisecond-timestamp name. All UI work goes back through UiNotifyTask.
 */
public class SaveVideoTask implements Runnable{


    public final MotionResultActivity activity;
    public final LoadingDialog2 loadingDialog;

    public SaveVideoTask(MotionResultActivity activity, LoadingDialog2 loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        String path = new File(FileUtil.getPicturesDir(), System.currentTimeMillis() + ".mp4").getAbsolutePath();
        FileUtil.copyFile(activity.videoPath, path);
        activity.runOnUiThread(new UiNotifyTask(this, path));

    }
}
