package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.utils.socket.PaintTaskSocket;

/**
 * 任务启动器，用于建立Socket连接并监听任务状态
 */
public class TaskStarter implements Runnable {

    public final UnlockPaintingsAdapter adapter;
    public final int pendingPosition;
    public final int resultIndex;
    public final int timeoutSeconds;

    public TaskStarter(UnlockPaintingsAdapter adapter, int pendingPosition, int resultIndex, int timeoutSeconds) {
        this.adapter = adapter;
        this.pendingPosition = pendingPosition;
        this.resultIndex = resultIndex;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Reads the task id when it runs. A new TaskCallback per run routes socket events back
     * using this starter's positions and the adapter.
     */
    @Override
    public void run() {
        PaintTaskSocket.getInstance().start(
                UnlockPaintingsAdapter.getActivity(adapter),
                adapter.taskId,
                new TaskCallback(this),
                timeoutSeconds
        );
    }
}
