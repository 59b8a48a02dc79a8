/*
 * Listens to a paint task socket on behalf of HistoryFragment2 for one entry index. Events go to
 * the handler returned by getTaskHandler, using HistoryFragment's message codes. MSG_TASK_DONE
 * carries the index in arg1 so the receiver can tell which entry finished. Packing and progress
 * post WaitingMessageRunnable and ErrorMessageRunnable2 to update the progress dialog.
 */
package com.obvetro.meitubao.view.fragment;

import android.os.Message;

import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;

public class ResultCallback2 implements PaintTaskSocket.TaskListener {
    /*package*/ final HistoryFragment2 fragment;
    /**
     * Used only as arg1 of the done message.
     */
    private final int index;

    ResultCallback2(HistoryFragment2 fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onStarted(String taskId) {

    }

    @Override
    public void onQueued(int queuePosition, String taskId) {
        // Zero or below sends nothing; position 2 sends MSG_STATUS_UPDATE with arg1 set to 2.
        if (queuePosition > 0) {
            Message message = HistoryFragment2.getTaskHandler(this.fragment).obtainMessage();
            message.what = HistoryFragment.MSG_STATUS_UPDATE;
            message.arg1 = queuePosition;
            HistoryFragment2.getTaskHandler(this.fragment).sendMessage(message);
        }

    }

    @Override
    public void onConnected() {
        // The code 4375 is sent with no arguments, as in ResultCallback.
        HistoryFragment2.getTaskHandler(this.fragment).sendEmptyMessage(4375);
    }

    @Override
    public void onPacking() {
        // Skipped when the fragment is not attached to an activity.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new WaitingMessageRunnable(this));
        }
    }

    @Override
    public void onProgress(String progressMessage) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new ErrorMessageRunnable2(this, progressMessage));
        }
    }

    @Override
    public void onSuccess(TextToImagInfo textToImagInfo, String taskId) {
        // Requires a non-null fragment taskId, and the taskId parameter is not consulted. If
        // taskId is "T" and the last id is null, the result goes out once and "T" is recorded, so
        // a repeat for "T" is dropped.
        if (fragment.taskId != null && !fragment.taskId.equals(HistoryFragment2.getLastResultTaskId(this.fragment))) {
            HistoryFragment2.setLastResultTaskId(this.fragment, this.fragment.taskId);
            Message message = HistoryFragment2.getTaskHandler(this.fragment).obtainMessage();
            message.what = HistoryFragment.MSG_TASK_DONE;
            message.arg1 = this.index;
            message.obj = textToImagInfo;
            HistoryFragment2.getTaskHandler(this.fragment).sendMessage(message);
        }
    }

    @Override
    public void onFailed(String errorMessage, String taskId) {
        // The failing id replaces taskId, which onSuccess compares with the last delivered id.
        fragment.taskId = taskId;
        Message message = new Message();
        message.what = HistoryFragment.MSG_TASK_FAILED;
        message.obj = errorMessage;
        HistoryFragment2.getTaskHandler(this.fragment).sendMessage(message);
    }
}
