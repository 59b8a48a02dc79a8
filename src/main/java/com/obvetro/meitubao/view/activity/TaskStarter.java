/*
 * Starts one painting task over the shared PaintTaskSocket for the activity's paintingsId, and
 * hands it a new TaskCallback that points back to this starter so callbacks can read its action,
 * position, index and activity.
 */
package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.utils.socket.PaintTaskSocket;

public class TaskStarter implements Runnable {
    public final EditPaintingActivity activity;
    public final String action;
    public final int position;
    public final int index;
    public final int timeoutSeconds;

    public TaskStarter(EditPaintingActivity activity, String action, int position, int index, int timeOutSeconds) {
        this.activity = activity;
        this.action = action;
        this.position = position;
        this.index = index;
        this.timeoutSeconds = timeOutSeconds;
    }

    @Override
    public void run() {
        // paintingsId is read when run executes, not when the starter is built.
        PaintTaskSocket.getInstance().start(activity, activity.paintingsId, new TaskCallback(this), timeoutSeconds);
    }
}
