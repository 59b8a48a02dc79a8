/*
 * Dialog callback for paying to see a painting's description. onDismiss charges through
 * PurchaseRunnable on the thread pool when the diamond balance covers the cost, or opens the
 * recharge screen otherwise. onConfirm does nothing.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Intent;

import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.PayVipActivity;

public class PurchaseOrRechargeCallback implements ActionCallback {
    final PaidDescriptionClickListener paidDescriptionClick;

    public PurchaseOrRechargeCallback(PaidDescriptionClickListener paidDescriptionClick) {
        this.paidDescriptionClick = paidDescriptionClick;
    }

    @Override
    public void onDismiss() {
        // The comparison is inclusive: a balance of 5 with a cost of 5 proceeds to payment, and 4
        // opens the recharge screen.
        if (UserSessionManager.getCurrentUser().getDiamonds() >= paidDescriptionClick.pic.getCost_point()) {
            ThreadPoolOperator.getInstance().execute(new PurchaseRunnable(this));
        } else {
            // The recharge screen is started from the adapter's activity; no purchase is attempted
            // in this branch.
            Intent intent = new Intent(paidDescriptionClick.adapter.activity, PayVipActivity.class);
            intent.putExtra("PAY_TYPE", 1);
            intent.putExtra("extra_order_from", "制作多张");
            paidDescriptionClick.adapter.activity.startActivity(intent);
        }
    }

    @Override
    public void onConfirm() {

    }
}
