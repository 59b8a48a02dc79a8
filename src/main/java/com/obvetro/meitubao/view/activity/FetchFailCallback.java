/*
 * Listener for the FailDialog built in FetchFailTask. onBack and onClone are both empty, so
 * neither action does anything here.
 */
package com.obvetro.meitubao.view.activity;

import com.obvetro.meitubao.view.ui.dialog.FailDialog;

public class FetchFailCallback
implements FailDialog.ActionListener {
    public final FetchFailTask outer;

    public FetchFailCallback(FetchFailTask fetchFailTask) {
        this.outer = fetchFailTask;
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onClone() {
    }
}
