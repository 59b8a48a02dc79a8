/*
 * Builds ObjectAnimators that animate one float property of a View with linear timing, a duration
 * and a start delay. Each method returns the animator unstarted, so the caller starts it or adds
 * it to an AnimatorSet.
 */
package com.obvetro.meitubao.utils;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimatorFactory {
	
    public static ObjectAnimator alphaAnimator( View target, float start, float end, long duration, long startDelay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", start, end);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
        return animator;
    }
    
    /**
     * The angles are keyframes played in order: 0, 360 turns once, and 0, 15, -15, 0 swings back.
     * The inline interpolator returns its input, which gives the same constant speed as
     * LinearInterpolator.
     */
    public static ObjectAnimator rotationAnimator( View target,  long duration, long startDelay,float... ratationAngles) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", ratationAngles);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.setInterpolator( new TimeInterpolator() {
			@Override
			public float getInterpolation(float input) {
				return input;
			}
		});
        return animator;
    }
    
    /**
     * The name must match a float setter on the view, e.g. "scaleX" drives setScaleX.
     */
    public static ObjectAnimator floatPropertyAnimator( View target,String property, float start, float end, long duration, long startDelay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, start, end);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
        return animator;
    }
    
    public static ObjectAnimator translationYAnimator( View target, float start, float end, long duration, long startDelay) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY", start, end);
        animator.setInterpolator(new LinearInterpolator());
        animator.setStartDelay(startDelay);
        animator.setDuration(duration);
        return animator;
    }
}
