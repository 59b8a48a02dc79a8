package com.obvetro.meitubao.view.ui.view;

import android.view.MotionEvent;

/**
 * Taps on a LoveView: a confirmed single tap, or a double tap with its event (where the heart
 * shows).
 */
public interface LoveEventListener {
    void onSingleTap();

    void onDoubleTap(MotionEvent e);
}
