package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.view.GestureDetector;

/**
 * The gesture detector of a LoveView: taps, double taps and presses go to its listener.
 */
public class GestureTracker extends GestureDetector {

    public GestureTracker(Context context, GestureDetector.SimpleOnGestureListener listener) {
        super(context, listener);
    }
}
