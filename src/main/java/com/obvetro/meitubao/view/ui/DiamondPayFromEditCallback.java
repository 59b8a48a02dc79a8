/*
 * This is the same affordability gate as DiamondPayCallback, but it is the callback that
 * PaintingDescriptionListener.onDescriptionLinkClick builds. Its charge runs
 * DiamondPayFromEditRunnable, whose success chain ends by refreshing the home screen through
 * DiamondPayFromEditRefreshRunnable. Only onDismiss acts; onConfirm does nothing.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Intent;

import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.PayVipActivity;

public class DiamondPayFromEditCallback implements ActionCallback {

    public final PaintingDescriptionListener listener;

    public DiamondPayFromEditCallback(PaintingDescriptionListener paintingDescriptionListener) {
        this.listener = paintingDescriptionListener;
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onDismiss() {
        // The balance must be at least cost_point: 10 diamonds pays a cost of 10, and 9 sends the
        // user to PayVipActivity with PAY_TYPE 1.
        if (UserSessionManager.getCurrentUser().getDiamonds() >= listener.pic.getCost_point()) {
            ThreadPoolOperator.getInstance().execute(new DiamondPayFromEditRunnable(DiamondPayFromEditCallback.this));
        } else {
            Intent intent = new Intent(listener.adapter.activity, PayVipActivity.class);
            intent.putExtra("PAY_TYPE", 1);
            intent.putExtra("extra_order_from", "制作多张");
            listener.adapter.activity.startActivity(intent);
        }
    }
}
