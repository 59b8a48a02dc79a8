/*
 * Copies a video on a worker thread into the pictures directory under a millisecond timestamp
 * name, then hands the result back to the UI thread. The constructor used decides the mode: with
 * motionActivity set, run copies its videoPath and posts UiNotifyTask; otherwise it copies the
 * history path with StorageUtils and posts SaveResultPoster, which continues to GalleryNotifyTask
 * to scan the file and close the dialog.
 */
package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

import java.io.File;

public class SaveVideoTask implements Runnable{

    /**
     * activity, path and dialog are set only by the history constructor, and motionActivity and
     * loadingDialog only by the other one.
     */
    public HistoryMotionActivity activity;
    public String path;
    public LoadingDialog2 dialog;
    public MotionResultActivity motionActivity;
    public LoadingDialog2 loadingDialog;

    public SaveVideoTask(HistoryMotionActivity activity, String path, LoadingDialog2 dialog) {
        this.activity = activity;
        this.path = path;
        this.dialog = dialog;
    }

    /**
     * Copies motionActivity.videoPath into the pictures directory under a millisecond-timestamp
     * name. All UI work goes back through UiNotifyTask.
     */
    public SaveVideoTask(MotionResultActivity activity, LoadingDialog2 loadingDialog) {
        this.motionActivity = activity;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        if (motionActivity != null) {
            String path = new File(FileUtil.getPicturesDir(), System.currentTimeMillis() + ".mp4").getAbsolutePath();
            FileUtil.copyFile(motionActivity.videoPath, path);
            motionActivity.runOnUiThread(new UiNotifyTask(this, path));
            return;
        }
        File file = new File(StorageUtils.getPicturesDir(), System.currentTimeMillis() + ".mp4");

        String saveName = file.getAbsolutePath();
        StorageUtils.copyFile(path, saveName);

        activity.runOnUiThread(new SaveResultPoster(this, saveName));
    }
}
