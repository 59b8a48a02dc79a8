/*
 * Dialog callback for unlocking a paid painting: only dismissal acts, either starting the purchase
 * or sending the user to top up.
 */
package com.obvetro.meitubao.view.ui;


import android.content.Intent;

import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.PayVipActivity;

public class PurchaseCallback implements ActionCallback {
    public final UnlockClickListener2 unlockListener;

    public PurchaseCallback(UnlockClickListener2 unlockListener) {
        this.unlockListener = unlockListener;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onDismiss() {
        // A balance equal to the cost is enough. For example, 10 diamonds against a cost of 10
        // runs PurchaseTask on the pool, while 9 opens PayVipActivity with PAY_TYPE 1 and the
        // order origin label.
        if (UserSessionManager.getCurrentUser().getDiamonds() >= unlockListener.pic.getCost_point()) {
            ThreadPoolOperator.getInstance().execute(new PurchaseTask(this));
        } else {
            Intent intent = new Intent(unlockListener.adapter.activity, PayVipActivity.class);

            intent.putExtra("PAY_TYPE", 1);
            intent.putExtra("extra_order_from", "制作多张");
            unlockListener.adapter.activity.startActivity(intent);
        }
    }
}
