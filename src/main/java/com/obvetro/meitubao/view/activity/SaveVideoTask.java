package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

import java.io.File;

/**
 * Copies the video off the UI thread, then hands the new path back to the UI thread.
 */
public class SaveVideoTask implements Runnable{

    public final HistoryMotionActivity activity;
    public final String path;
    public final LoadingDialog2 dialog;

    public SaveVideoTask(HistoryMotionActivity activity, String path, LoadingDialog2 dialog) {
        this.activity = activity;
        this.path = path;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The name comes from the current time in milliseconds.
        File file = new File(StorageUtils.getPicturesDir(), System.currentTimeMillis() + ".mp4");

        String saveName = file.getAbsolutePath();
        StorageUtils.copyFile(path, saveName);

        // The scan and the dialog dismissal must touch the activity and the dialog on the UI
        // thread.
        activity.runOnUiThread(new SaveResultPoster(this, saveName));
    }
}
