/*
 * Detects two touch-downs within 1000 ms and then calls the callback; other actions are ignored.
 * Every event is reported as consumed, so the view's own touch and click handling never runs.
 */
package com.obvetro.meitubao.utils;

import android.view.MotionEvent;
import android.view.View;

public class DoubleTapListener implements View.OnTouchListener {
    public int clickCount = 0;
    public long firstClickTime = 0;
    public long lastClickTime = 0;
    public final int doubleClickInterval = 1000;
    public DoubleTapCallback callback;

    public interface DoubleTapCallback {
        void onDoubleClick();
    }

    public DoubleTapListener(DoubleTapCallback cb) {
        callback = cb;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount++;
            if (1 == clickCount) {
                firstClickTime = System.currentTimeMillis();
            } else if (2 == clickCount) {
                lastClickTime = System.currentTimeMillis();
                // For example, downs at 0 and 600 ms fire onDoubleClick and clear the count. Downs
                // at 0 and 1500 ms instead start a new pair, with 1500 as the first tap.
                if (lastClickTime - firstClickTime < doubleClickInterval) {
                    if (null != callback) {
                        callback.onDoubleClick();
                    }
                    clickCount = 0;
                    firstClickTime = 0;
                } else {
                    firstClickTime = lastClickTime;
                    clickCount = 1;
                }
                lastClickTime = 0;
            }
        }
        return true;
    }
}
