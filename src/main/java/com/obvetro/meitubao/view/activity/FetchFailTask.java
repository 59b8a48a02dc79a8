/*
 * Runs on the UI thread after a cue-word fetch throws AppException. It shows a FailDialog with a
 * fixed title, the exception message, the failure icon, the activity's modelName2 and a fixed
 * button text. FetchFailCallback receives the dialog's actions.
 */
package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;

public class FetchFailTask
implements Runnable {
    public final DraftFetchClickListener outer;
    public final AppException exception;

    public FetchFailTask(DraftFetchClickListener draftFetchClickListener, AppException appException) {
        this.outer = draftFetchClickListener;
        this.exception = appException;
    }

    @Override
    public void run() {
        new FailDialog(this.outer.activity, "\u83b7\u53d6\u5931\u8d25", this.exception.getMessage(), new FetchFailCallback(this), R.mipmap.iv_painting_fail, this.outer.activity.modelName2, -1, "\u91cd\u65b0\u9009\u62e9").showDialog();
    }
}
