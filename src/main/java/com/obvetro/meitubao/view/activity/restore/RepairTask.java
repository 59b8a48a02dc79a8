/*
 * Asks MeituApi to render the saved picture at the activity's current width, height and backdrop
 * hex colour. It decodes the first returned Base64 string and saves that bitmap through the
 * activity. Each outcome goes to the UI thread: ShowSaveFailTask for a null or empty result,
 * ShowSuccessTask after saving, ShowErrorTask on AppException.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.graphics.Bitmap;

import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;

class RepairTask implements Runnable {
    final ProcessPhotoTask processTask;

    RepairTask(ProcessPhotoTask processTask) {
        this.processTask = processTask;
    }

    @Override
    public void run() {
        String[] result;
        try {
            // sizeType and colorIndex are read at this moment, so a change made after tapping save
            // but before this runs alters the request.
            result = MeituApi.getInstance().textToImage(
                    processTask.path,
                    processTask.activity.computeTargetWidth(),
                    processTask.activity.computeTargetHeight(),
                    processTask.activity.colorHexOf(processTask.activity.colorIndex)
            );
            if (result == null || result.length == 0) {
                processTask.activity.runOnUiThread(new ShowSaveFailTask(this));
                return;
            }
            Bitmap repaired = ImageUtils.decodeBase64Bitmap(result[0]);
            processTask.activity.saveRepairedBitmap(repaired);
            processTask.activity.runOnUiThread(new ShowSuccessTask(this));
        } catch (AppException e) {
            processTask.activity.runOnUiThread(new ShowErrorTask(this,e));
        }
    }
}
