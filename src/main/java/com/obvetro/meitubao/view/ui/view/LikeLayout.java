/*
 * Plays a heart animation wherever the user double-taps inside this layout, without taking touches
 * away from its children. dispatchTouchEvent compares the time of each ACTION_DOWN with the
 * previous one. When the gap is under doubleTapInterval, it adds a temporary heart ImageView at
 * the touch point, animates it and removes it when the animation ends. Every event is then passed
 * on to the normal dispatch.
 */
package com.obvetro.meitubao.view.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AnimatorUtils;

import java.util.Random;

public class LikeLayout extends ConstraintLayout {
    public Context context;
    /**
     * doubleTapInterval and lastTapTime are milliseconds from System.currentTimeMillis. rotations
     * must hold at least four angles, because each heart picks one of the first four at random.
     */
    public long doubleTapInterval;
    public long lastTapTime;
    public float[] rotations;

    public LikeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    //双击爱心，动画
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                long currentTime = System.currentTimeMillis();
                long timeInterval = currentTime - lastTapTime;
                // lastTapTime is updated on every down, so each tap is compared with the one just
                // before it and a quick third tap also counts.
                lastTapTime = currentTime;

                if (timeInterval < doubleTapInterval) {
                    final ImageView heart = new ImageView(context);
                    final LayoutParams params = new LayoutParams(300, 300);
                    // The 300 by 300 heart is centered horizontally on the touch, with its bottom
                    // edge on the touch point. A tap at (400, 900) gives a left margin of 250 and
                    // a top margin of 600.
                    params.leftMargin = (int) ev.getX() - 150;
                    params.topMargin = (int) ev.getY() - 300;

                    heart.setImageDrawable(getResources().getDrawable(R.mipmap.home_liked));
                    heart.setLayoutParams(params);
                    addView(heart);

                    AnimatorSet set = new AnimatorSet();

                    // All animators play together as one set. The second group starts from the end
                    // values of the first (scale 0.9, alpha 1), and the last group starts from
                    // scale 1.0. The heart pops, settles, then moves 600 px up while fading and
                    // growing.
                    set.play(AnimatorUtils.floatPropertyAnimator(heart, "scaleX", 2, 0.9f, 100, 0))
                            .with(AnimatorUtils.floatPropertyAnimator(heart, "scaleY", 2, 0.9f, 100, 0))
                            .with(AnimatorUtils.rotationAnimator(heart, 0, 0, rotations[new Random().nextInt(4)]))
                            .with(AnimatorUtils.alphaAnimator(heart, 0f, 1f, 100, 0))

                            .with(AnimatorUtils.floatPropertyAnimator(heart, "scaleX", 0.9f, 1.0f, 50, 150))
                            .with(AnimatorUtils.floatPropertyAnimator(heart, "scaleY", 0.9f, 1.0f, 50, 150))
                            .with(AnimatorUtils.translationYAnimator(heart, 0, -600, 800, 400))
                            .with(AnimatorUtils.alphaAnimator(heart, 1f, 0f, 300, 400))
                            .with(AnimatorUtils.floatPropertyAnimator(heart, "scaleX", 1.0f, 3f, 700, 400))
                            .with(AnimatorUtils.floatPropertyAnimator(heart, "scaleY", 1.0f, 3f, 700, 400));
                    set.start();
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Removing the heart at the end keeps finished hearts from piling up
                            // as children; removeViewInLayout does this without requesting a new
                            // layout.
                            removeViewInLayout(heart);
                        }
                    });


                }
                break;
        }
        // Every event, double tap or not, goes to super so that children still receive the touch.
        return super.dispatchTouchEvent(ev);

    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
