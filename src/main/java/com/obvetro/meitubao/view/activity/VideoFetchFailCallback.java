/*
 * Listener for the FailDialog shown by VideoFetchFailTask. onBack and onClone are both empty, so
 * neither dialog action starts anything from here.
 */
package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.view.ui.dialog.FailDialog;

public class VideoFetchFailCallback
implements FailDialog.ActionListener {
    public final VideoFetchFailTask outer;

    public VideoFetchFailCallback(VideoFetchFailTask videoFetchFailTask) {
        this.outer = videoFetchFailTask;
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onClone() {
    }
}
