/*
 * Returns a finished history-video copy to the UI thread by posting a GalleryNotifyTask built from
 * this poster's task and saved path.
 */
package com.obvetro.meitubao.view.activity;

public class SaveResultPoster implements Runnable {

    public final SaveVideoTask saveVideoTask;
    public final String path;

    public SaveResultPoster(SaveVideoTask saveVideoTask, String path) {
        this.saveVideoTask = saveVideoTask;
        this.path = path;
    }

    @Override
    public void run() {
        saveVideoTask.activity.runOnUiThread(new GalleryNotifyTask(this));
    }
}
