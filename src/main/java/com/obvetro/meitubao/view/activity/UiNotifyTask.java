/*
 * Carries a saved file path back to the activity: run posts a ShowSavedToastTask through
 * runOnUiThread on the SaveVideoTask's activity, so it can be run from a worker thread.
 */
package com.obvetro.meitubao.view.activity;

public class UiNotifyTask implements Runnable{

    public final SaveVideoTask saveVideoTask;
    public final String path;

    public UiNotifyTask(SaveVideoTask saveVideoTask, String path) {
        this.saveVideoTask = saveVideoTask;
        this.path = path;
    }

    @Override
    public void run() {
        saveVideoTask.motionActivity.runOnUiThread(new ShowSavedToastTask(this));
    }
}
