/*
 * Handles the pay prompt opened from a description click. When the dialog calls onDismiss, it
 * checks whether the current user's diamond balance covers the painting's cost_point. If it does,
 * the charge runs on the thread pool through DiamondPayRunnable; if not, the payment screen opens
 * instead.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Intent;

import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.PayVipActivity;

public class DiamondPayCallback implements ActionCallback {

    public final PaintingDescriptionListener listener;

    public DiamondPayCallback(PaintingDescriptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onDismiss() {
        // An equal balance is enough. For example, 30 diamonds against a cost of 30 starts the
        // charge, while 29 opens PayVipActivity with PAY_TYPE 1.
        if (UserSessionManager.getCurrentUser().getDiamonds() >= listener.pic.getCost_point()) {
            ThreadPoolOperator.getInstance().execute(new DiamondPayRunnable(DiamondPayCallback.this));
        } else {
            Intent intent = new Intent(listener.adapter.activity, PayVipActivity.class);
            intent.putExtra("PAY_TYPE", 1);
            intent.putExtra("extra_order_from", "制作多张");
            listener.adapter.activity.startActivity(intent);
        }
    }
}
