/*
 * Once storage permission is granted, copies the file at path into the gallery under a timestamp
 * name. It then queues a RepairTask on the shared thread pool to request the rendered photo.
 */
package com.obvetro.meitubao.view.activity.restore;

import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

class ProcessPhotoTask implements Runnable {
    final String path;
    final IDPhotoActivity activity;
    ProcessPhotoTask(IDPhotoActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        String saveName = System.currentTimeMillis() + ".jpg";
        StorageUtils.saveImageToGallery(path, saveName);
        ThreadPoolOperator.getInstance().execute(new RepairTask(this));
    }
}
