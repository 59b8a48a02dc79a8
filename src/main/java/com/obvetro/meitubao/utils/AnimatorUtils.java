/*
 * Each helper goes through floatPropertyAnimator, which only builds and configures the animator;
 * nothing moves until the caller calls start().
 */
package com.obvetro.meitubao.utils;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 属性动画：每个方法返回一个设好时长和延时、尚未启动的动画
 */
public class AnimatorUtils {

    public static ObjectAnimator floatPropertyAnimator(View view, String property, float from, float to, long duration, long delay) {
        // The property name is resolved to the view's setter, so "alpha" drives setAlpha.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(duration);
        // The delay counts from the moment start() is called.
        animator.setStartDelay(delay);
        return animator;
    }

    public static ObjectAnimator alphaAnimator(View view, float from, float to, long duration, long delay) {
        return floatPropertyAnimator(view, "alpha", from, to, duration, delay);
    }

    public static ObjectAnimator translationYAnimator(View view, float from, float to, long duration, long delay) {
        return floatPropertyAnimator(view, "translationY", from, to, duration, delay);
    }

    /**
     * Holds the view at rotation degrees for the duration.
     */
    public static ObjectAnimator rotationAnimator(View view, long duration, long delay, float rotation) {
        // Start and end are the same value, so the view is set to that rotation rather than turned
        // through a range.
        return floatPropertyAnimator(view, "rotation", rotation, rotation, duration, delay);
    }
}
