/*
 * On the UI thread after a history video is copied, has the activity scan the saved path for the
 * gallery, then closes the task's loading dialog.
 */
package com.obvetro.meitubao.view.activity;

public class GalleryNotifyTask implements Runnable {

    public final SaveResultPoster saveResultPoster;

    public GalleryNotifyTask(SaveResultPoster saveResultPoster) {
        this.saveResultPoster = saveResultPoster;
    }

    @Override
    public void run() {
        HistoryMotionActivity.callScanMediaFile(saveResultPoster.saveVideoTask.activity,
                saveResultPoster.path);
        saveResultPoster.saveVideoTask.dialog.dismissDialog();
    }
}
