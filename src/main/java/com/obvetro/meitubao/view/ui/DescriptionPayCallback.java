/*
 * Acts on the pay dialog that DescriptionListener opens for a points-visible description; all the
 * work is in onDismiss, and onConfirm is empty. The session user's diamonds are compared with the
 * painting's cost: if they are enough, DescriptionPurchaseTask starts on the shared thread pool;
 * otherwise PayVipActivity opens.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Intent;

import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.PayVipActivity;

public class DescriptionPayCallback implements ActionCallback {
    public final DescriptionListener outer;

    public DescriptionPayCallback(DescriptionListener outer) {
        this.outer = outer;
    }

    @Override
    public void onConfirm() {
        // 空闲
    }

    @Override
    public void onDismiss() {
        // The test is inclusive: 20 diamonds against a cost of 20 buys, while 19 opens the pay
        // screen.
        if (UserSessionManager.getCurrentUser().getDiamonds() >= outer.pic.getCost_point()) {
            ThreadPoolOperator.getInstance().execute(new DescriptionPurchaseTask(this));
        } else {
            // 跳转到支付界面
            Intent intent = new Intent(outer.adapter.activity, PayVipActivity.class);
            intent.putExtra("PAY_TYPE", 1);
            intent.putExtra("extra_order_from", "制作多张");
            outer.adapter.activity.startActivity(intent);
        }
    }
}
