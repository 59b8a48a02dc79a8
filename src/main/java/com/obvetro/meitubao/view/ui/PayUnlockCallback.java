/*
 * Dialog callback for unlocking a community painting with points. onDismiss compares the user's
 * diamond balance with the painting's cost. If the balance is enough, PayRequestRunnable runs on
 * the thread pool, which reaches back here for the painting and row. Otherwise the recharge screen
 * opens. onConfirm does nothing.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Intent;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.PayVipActivity;

public class PayUnlockCallback implements ActionCallback {
    final CommunityPaintingsAdapter.UnlockPaintingsHolder holder;
    final RepairedPIC pic;
    final int position;
    final CommunityPaintingsAdapter adapter;


    public PayUnlockCallback(CommunityPaintingsAdapter adapter, RepairedPIC pic, CommunityPaintingsAdapter.UnlockPaintingsHolder holder, int position) {
        this.adapter = adapter;
        this.pic = pic;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onDismiss() {
        //判断当前用户积分是否足够支付
        if (UserSessionManager.getCurrentUser().getDiamonds() >= pic.getCost_point()) {
            ThreadPoolOperator.getInstance().execute(new PayRequestRunnable(this));
        } else {
            Intent intent = new Intent(adapter.activity, PayVipActivity.class);
            // PAY_TYPE 1 and the order-source extra are the same values PurchaseOrRechargeCallback
            // sends to the recharge screen.
            intent.putExtra("PAY_TYPE", 1);
            intent.putExtra("extra_order_from", "制作多张");
            adapter.activity.startActivity(intent);
        }
    }

    @Override
    public void onConfirm() {

    }
}
