/*
 * Starts and stops an endless pulse on a view as a tap hint; both methods skip a null view.
 */
package com.obvetro.meitubao.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 引导手指的点按动画
 */
public class ViewAnimUtil {

    /**
     * Pulses the view (scale 1 → 0.8 and back) until stopAnim; a null view is skipped.
     */
    public static void startAnim(View view) {
        if (view == null) {
            return;
        }
        // Pivots at half the view's own width and height keep the shrink centred; with REVERSE
        // each 500 ms pass alternates direction, so one full cycle takes 1 s.
        ScaleAnimation animation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    /**
     * Without clearAnimation the INFINITE repeat started by startAnim never ends on its own.
     */
    public static void stopAnim(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }
}
