package com.obvetro.meitubao.view.ui;

import android.os.Message;

import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;

/**
 * 任务状态回调监听器
 */
public class TaskCallback implements PaintTaskSocket.TaskListener {

    public final TaskStarter taskStarter;

    public TaskCallback(TaskStarter taskStarter) {
        this.taskStarter = taskStarter;
    }

    /**
     * Connect, queue, start, success and failure go to the adapter's Handler as message codes.
     * Packing and progress are posted to the UI thread as runnables instead.
     */
    @Override
    public void onConnected() {
        UnlockPaintingsAdapter.getHandler(taskStarter.adapter).sendEmptyMessage(UnlockPaintingsAdapter.MSG_CONNECTED);
    }

    @Override
    public void onPacking() {
        UnlockPaintingsAdapter.getActivity(taskStarter.adapter).runOnUiThread(new ShowHintRunnable(this));
    }

    @Override
    public void onQueued(int queuePosition, String requestId) {
        DebugLog.info("排队" + queuePosition);
        // A queue position of 0 or below sends nothing.
        if (queuePosition > 0) {
            Message m = UnlockPaintingsAdapter.getHandler(taskStarter.adapter).obtainMessage();
            m.what = UnlockPaintingsAdapter.MSG_QUEUE;
            m.arg1 = queuePosition;
            UnlockPaintingsAdapter.getHandler(taskStarter.adapter).sendMessage(m);
        }
    }

    @Override
    public void onStarted(String requestId) {
        DebugLog.info("任务执行中");
        UnlockPaintingsAdapter.getHandler(taskStarter.adapter).sendEmptyMessage(UnlockPaintingsAdapter.MSG_STARTED);
    }

    @Override
    public void onProgress(String progress) {
        UnlockPaintingsAdapter.getActivity(taskStarter.adapter).runOnUiThread(new ShowMessageRunnable(this, progress));
    }

    @Override
    public void onSuccess(TextToImagInfo result, String requestId) {
        // A result is handled only when the task id differs from the last one whose result was
        // taken. That id is set first, so a later success for the same task is dropped.
        if (!taskStarter.adapter.taskId.equals(UnlockPaintingsAdapter.getLastResultTaskId(taskStarter.adapter))) {
            UnlockPaintingsAdapter.setLastResultTaskId(taskStarter.adapter, taskStarter.adapter.taskId);
            
            // lastLoadedPath keeps its previous value when seed_list is null or empty.
            if (result.getSeed_list() != null && result.getSeed_list().size() > 0) {
                try {
                    taskStarter.adapter.lastLoadedPath = result.getSeed_list().get(0);
                } catch (IndexOutOfBoundsException e) {
                    DebugLog.error("IndexOutOfBoundsException when accessing seed_list: " + e.getMessage());
                    taskStarter.adapter.lastLoadedPath = null;
                }
            }
            DebugLog.info("任务执行成功" + result.getContent());
            Message m = UnlockPaintingsAdapter.getHandler(taskStarter.adapter).obtainMessage();
            // With a pending position above 0, MSG_TASK_DONE is sent without an index; otherwise
            // MSG_RESULT_AT carries resultIndex in arg1. Both carry the result in obj.
            if (taskStarter.pendingPosition > 0) {
                m.what = UnlockPaintingsAdapter.MSG_TASK_DONE;
            } else {
                m.arg1 = taskStarter.resultIndex;
                m.what = UnlockPaintingsAdapter.MSG_RESULT_AT;
            }
            m.obj = result;
            UnlockPaintingsAdapter.getHandler(taskStarter.adapter).sendMessage(m);
        }
    }

    @Override
    public void onFailed(String errorMessage, String requestId) {
        DebugLog.info("任务执行失败");
        // Failures skip the version check and always send MSG_TASK_FAILED, with pendingPosition in arg1.
        Message m = UnlockPaintingsAdapter.getHandler(taskStarter.adapter).obtainMessage();
        m.what = UnlockPaintingsAdapter.MSG_TASK_FAILED;
        m.obj = errorMessage;
        m.arg1 = taskStarter.pendingPosition;
        UnlockPaintingsAdapter.getHandler(taskStarter.adapter).sendMessage(m);
    }

}
