/*
 * Main-thread step, posted after a community collect tap, that writes the picture's new collect
 * count into the row.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;

public class CollectCountRunnable implements Runnable {
    public final CollectClickListener listener;

    public CollectCountRunnable(final CollectClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Example: a count of "3" is shown as is, while "0", a negative number or an empty count
        // shows the fixed label instead.
        if (!TextUtils.isEmpty(listener.pic.getCollectCount()) &&
                Integer.valueOf(listener.pic.getCollectCount()) > 0) {
            listener.holder.collectText
                    .setText(listener.pic.getCollectCount());
        } else {
            listener.holder.collectText.setText("收藏");
        }
    }
}
