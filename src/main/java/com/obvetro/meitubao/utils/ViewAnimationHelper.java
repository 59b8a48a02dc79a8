/*
 * Runs an endlessly repeating scale-and-wobble animation on a view and ties it to the view's
 * window attachment. sShakeAnimators maps each view to its current animator, with the view held as
 * a weak key. A single shared attach-state listener pauses that animator on detach and resumes it
 * on reattach. Calling playShakeAnimation again for the same view cancels the previous animator
 * before starting the new one.
 */
package com.obvetro.meitubao.utils;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewAnimationHelper {
    private static final Map<View, ObjectAnimator> sShakeAnimators = new WeakHashMap<>();

    /**
     * One listener instance serves every view and finds the animator by looking up the view it
     * receives.
     */
    private static final View.OnAttachStateChangeListener sShakeAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            ObjectAnimator a = sShakeAnimators.get(v);
            if (a != null) a.resume();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            ObjectAnimator a = sShakeAnimators.get(v);
            // Pausing keeps the current position in the cycle, so reattaching resumes the wobble
            // from where it stopped.
            if (a != null) a.pause();
        }
    };
    public static void playShakeAnimation(View view,float bigScale, float smallScale,float angle,long time) {

        // A null view is ignored.
        if(view == null)
            return;

        // 1. 缩放动画（1x -> bigScale -> smallScale -> 1x）
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),    // 开始 1x
                Keyframe.ofFloat(0.25f, bigScale), // 0.25阶段 放大到bigScale
                Keyframe.ofFloat(0.5f, smallScale), // 0.5阶段 缩小到smallScale
                Keyframe.ofFloat(0.75f, smallScale), // 0.75阶段 保持smallScale
                Keyframe.ofFloat(1f, 1f)      // 结束 1x
        );

        // Y uses the same keyframes as X so scaling stays uniform. Example: bigScale 1.2 and
        // smallScale 0.9 give 1 → 1.2 at a quarter, 0.9 at half, held until three quarters, then
        // back to 1.
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(0.25f, bigScale),
                Keyframe.ofFloat(0.5f, smallScale),
                Keyframe.ofFloat(0.75f, smallScale),
                Keyframe.ofFloat(1f, 1f)
        );

        // 2. 抖动旋转（±angle度抖动）
        Property<View, Float> rotationProperty = View.ROTATION;
        // The sign alternates every tenth of the cycle, starting and ending at 0 so repeats join
        // without a jump. With angle 5 and time 1000, the view swings between -5° and +5° every
        // 100 ms.
        PropertyValuesHolder rotate = PropertyValuesHolder.ofKeyframe(
                rotationProperty,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, -angle),
                Keyframe.ofFloat(0.2f, angle),
                Keyframe.ofFloat(0.3f, -angle),
                Keyframe.ofFloat(0.4f, angle),
                Keyframe.ofFloat(0.5f, -angle),
                Keyframe.ofFloat(0.6f, angle),
                Keyframe.ofFloat(0.7f, -angle),
                Keyframe.ofFloat(0.8f, angle),
                Keyframe.ofFloat(0.9f, -angle),
                Keyframe.ofFloat(1f, 0f)
        );

        // 3. 组合动画：缩放 + 旋转
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY, rotate);
        // time is the length of one cycle in milliseconds. With infinite repeats, the animation
        // runs until it is cancelled, for example by a later call for the same view.
        animator.setDuration(time);
        animator.setRepeatCount(ObjectAnimator.INFINITE); // 无限循环
        ObjectAnimator previous = sShakeAnimators.put(view, animator);
        // Cancelling the earlier animator keeps two animators from driving the same properties at
        // once.
        if (previous != null) previous.cancel();
        // The listener is removed before it is added again so repeated calls never register it
        // twice, which would otherwise run pause and resume twice per event.
        view.removeOnAttachStateChangeListener(sShakeAttachListener);
        view.addOnAttachStateChangeListener(sShakeAttachListener);
        animator.start();
    }
}
