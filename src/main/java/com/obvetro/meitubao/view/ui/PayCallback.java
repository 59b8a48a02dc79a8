/*
 * Dialog callback for paying diamonds to see a painting's description. The dismiss action does the
 * work: it either starts the charge on the thread pool or opens the purchase screen.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Intent;

import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.PayVipActivity;

public class PayCallback implements ActionCallback {
    public final PaintingDescriptionListener listener;

    public PayCallback(final PaintingDescriptionListener listener) {
        this.listener = listener;
    }

    /**
     * Confirm has no action in this dialog.
     */
    @Override
    public void onConfirm() {
    }

    @Override
    public void onDismiss() {
        // Enough diamonds means equal to or above the painting's cost; the charge itself runs off
        // the UI thread.
        if (UserSessionManager.getCurrentUser().getDiamonds() >= listener.pic.getCost_point()) {
            ThreadPoolOperator.getInstance().execute(new PayRequestRunnable(this));
        } else {
            // Not enough diamonds: open the purchase page
            final Intent intent = new Intent(listener.adapter.activity, PayVipActivity.class);
            // These extras tell PayVipActivity which purchase type and entry point to show.
            intent.putExtra("PAY_TYPE", 1);
            intent.putExtra("extra_order_from", "制作多张");
            listener.adapter.activity.startActivity(intent);
        }
    }
}
