/*
 * Receives the title entered in the rename dialog and starts the rename on the thread pool through
 * RenameRunnable. Empty input or a title equal to the current one is ignored, so no request is
 * sent.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;

import com.obvetro.meitubao.utils.ResultCallback;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

public class RenameCallback implements ResultCallback<String> {
    final MoreActionsClickListener moreActions;

    public RenameCallback(MoreActionsClickListener moreActions) {
        this.moreActions = moreActions;
    }

    @Override
    public void onResult(String title) {
        if (TextUtils.isEmpty(title)) return;
        // Re-entering the current title unchanged skips the network call.
        if (title.equals(moreActions.paintingClick.pic.getPaintingsTitle())) {
            return;
        }
        ThreadPoolOperator.getInstance().execute(new RenameRunnable(this, title));
    }
}
