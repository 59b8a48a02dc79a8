/*
 * Receives the lifecycle events of one painting task from PaintTaskSocket and turns them into UI
 * work for the EditPaintingActivity held by its TaskStarter. Dialog text updates go through
 * runOnUiThread. Connection, start, queue, failure and result events are sent as Messages to the
 * activity's handler, carrying the starter's position or index.
 */
package com.obvetro.meitubao.view.activity;

import android.os.Message;
import android.util.Log;

import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;

public class TaskCallback implements PaintTaskSocket.TaskListener {

    public final TaskStarter starter;

    public TaskCallback(TaskStarter starter) {
        this.starter = starter;
    }

    @Override
    public void onConnected() {
        EditPaintingActivity.getHandler(starter.activity).sendEmptyMessage(4375);
    }

    @Override
    public void onPacking() {
        starter.activity.runOnUiThread(new FetchHintRunnable(this));
    }

    @Override
    public void onProgress(String message) {
        starter.activity.runOnUiThread(new ShowMessageRunnable(this, message));
    }

    @Override
    public void onStarted(String taskId) {
        DebugLog.info("任务执行中");
        EditPaintingActivity.getHandler(starter.activity).sendEmptyMessage(starter.activity.msgProcessing);
    }

    @Override
    public void onQueued(int position, String taskId) {
        DebugLog.info("排队" + position);
        // Only a positive queue position is forwarded; for example, position 3 sends what 273 with
        // arg1 3, while zero or a negative value is logged only.
        if (position > 0) {

            Message message = EditPaintingActivity.getHandler(starter.activity).obtainMessage();
            message.what = 273;
            message.arg1 = position;
            EditPaintingActivity.getHandler(starter.activity).sendMessage(message);
        }
    }

    @Override
    public void onFailed(String message, String taskId) {
        DebugLog.info("任务执行失败");

        Message msg = EditPaintingActivity.getHandler(starter.activity).obtainMessage();
        msg.what = starter.activity.msgFailure;
        msg.obj = message;
        msg.arg1 = starter.position;
        EditPaintingActivity.getHandler(starter.activity).sendMessage(msg);
    }

    @Override
    public void onSuccess(TextToImagInfo result, String taskId) {


        // Stops a result from being handled twice: the first success copies paintingsId into
        // requestId, so a later success while paintingsId is unchanged does nothing.
        if (!starter.activity.paintingsId.equals(starter.activity.requestId)) {
            starter.activity.requestId = starter.activity.paintingsId;
            // The first seed entry becomes the image URL; a null or empty list leaves imageUrl as
            // it was.
            if (result.getSeed_list() != null && result.getSeed_list().size() > 0) {
                try {
                    starter.activity.imageUrl = result.getSeed_list().get(0);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("EditPaintingActivity", "getSeed_list IndexOutOfBoundsException: " + e.getMessage());
                    starter.activity.imageUrl = null;
                }
            }
            DebugLog.info("任务执行成功" + result.getContent());
            Message message = EditPaintingActivity.getHandler(starter.activity).obtainMessage();
            // The message type follows the request: a "Redraw" action comes first, then a position
            // above zero means a generate result, and zero or below sends what 279 with the
            // starter's index in arg1.
            if ("Redraw".equals(starter.action)) {
                message.what = starter.activity.msgRedrawResult;
            } else if (starter.position > 0) {
                message.what = starter.activity.msgGenerateResult;
            } else {
                message.arg1 = starter.index;
                message.what = 279;
            }
            message.obj = result;
            EditPaintingActivity.getHandler(starter.activity).sendMessage(message);
        }
    }

}
