/*
 * Listens to a paint task socket and passes its events on to HistoryFragment. Queue position,
 * connection, success and failure go as messages to the fragment's handler. Packing and progress
 * post runnables to the UI thread that update the paintings dialog. Success is forwarded at most
 * once per paintingsId by comparing it with lastResultTaskId, and onFailed writes the failing id
 * into paintingsId.
 */
package com.obvetro.meitubao.view.fragment;

import android.os.Message;

import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;

public class ResultCallback implements PaintTaskSocket.TaskListener {
    /*package*/ final HistoryFragment fragment;

    ResultCallback(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStarted(String taskId) {
    }

    @Override
    public void onQueued(int queuePosition, String taskId) {
        // Nothing is sent for zero or below; position 3 sends MSG_STATUS_UPDATE with arg1 set to
        // 3.
        if (queuePosition > 0) {
            Message message = fragment.handler.obtainMessage();
            message.what = HistoryFragment.MSG_STATUS_UPDATE;
            message.arg1 = queuePosition;
            fragment.handler.sendMessage(message);
        }
    }

    @Override
    public void onConnected() {
        // The code 4375 is sent with no arguments or payload.
        fragment.handler.sendEmptyMessage(4375);
    }

    @Override
    public void onPacking() {
        // Skipped when the fragment is not attached to an activity.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new ResultMessageRunnable(this));
        }
    }

    @Override
    public void onProgress(String progressMessage) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new ErrorMessageRunnable(this, progressMessage));
        }
    }

    @Override
    public void onSuccess(TextToImagInfo info, String taskId) {
        // A result is delivered only once per paintingsId, so a repeated success for the same task
        // is ignored.
        if (!fragment.paintingsId.equals(fragment.lastResultTaskId)) {
            // The taskId argument is not used; the check is on paintingsId. If paintingsId is "A"
            // and lastResultTaskId is null, the result is sent and last becomes "A", so a second
            // success while paintingsId is still "A" is dropped.
            fragment.lastResultTaskId = fragment.paintingsId;
            Message message = fragment.handler.obtainMessage();
            message.what = HistoryFragment.MSG_TASK_DONE;
            message.obj = info;
            fragment.handler.sendMessage(message);
        }
    }

    @Override
    public void onFailed(String errorMessage, String taskId) {
        // The failing taskId becomes paintingsId, which onSuccess compares against the last
        // delivered task id.
        fragment.paintingsId = taskId;
        // Built with new Message; sendMessage attaches the handler as its target.
        Message message = new Message();
        message.what = HistoryFragment.MSG_TASK_FAILED;
        message.obj = errorMessage;
        fragment.handler.sendMessage(message);
    }
}
