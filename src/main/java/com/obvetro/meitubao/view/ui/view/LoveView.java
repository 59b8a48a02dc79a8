/*
 * A RelativeLayout that sends its own touch events to a gesture tracker built in init, and that
 * tracker's inner GestureListener reports single and double taps to the registered
 * LoveEventListener. showLikeAnimation adds a temporary heart image just above a touch point,
 * plays a timed scale, tilt, fade and rise sequence, and removes the image when the sequence ends.
 * The intercept flag decides whether children see touches at all; when it is true, every gesture
 * is taken from the children and fed to the tracker instead. The tracker is created in the
 * constructor, so it exists before the first touch arrives.
 */
package com.obvetro.meitubao.view.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;

import java.util.Random;

public class LoveView extends RelativeLayout {

    /**
     * Returned as-is by onInterceptTouchEvent and changed through setIntercept.
     */
    public boolean intercept = false;

    /**
     * Candidate rotation angles in degrees; showLikeAnimation picks one at random for each heart,
     * so each heart is tilted by -30, -20, 0, 20 or 30.
     */
    public float[] array = new float[]{-30, -20, 0, 20, 30};

    public GestureTracker gestureTracker;
    public Context context;
    public long lastTapTime = 0;
    public long doubleTapTime = 200;
    /**
     * May stay null, so every callback checks it before use.
     */
    public LoveEventListener loveListener;
    public boolean canOneClick = true;

    public LoveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds a linear alpha fade but does not start it; showLikeAnimation starts it as part of an
     * AnimatorSet.
     */
    public static ObjectAnimator alphaAnimator(View target, float start, float end, long duration, long startDelay) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, "alpha", start, end);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setStartDelay(startDelay);
        alpha.setDuration(duration);
        return alpha;
    }

    /**
     * The identity interpolator behaves like a linear one. With a single angle, ObjectAnimator
     * takes the view's current rotation as the start, and with a zero duration the view simply
     * jumps to that angle.
     */
    public static ObjectAnimator rotationAnimator(View target, long duration, long startDelay, float... degree) {
        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(target, "rotation", degree);
        rotateAnimator.setDuration(duration);
        rotateAnimator.setStartDelay(startDelay);
        rotateAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float v) {
                return v;
            }
        });
        return rotateAnimator;
    }

    public static ObjectAnimator propertyAnimator(View target, String propertyName, float start, float end, long duration, long startDelay) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, propertyName, start, end);
        scaleX.setInterpolator(new LinearInterpolator());
        scaleX.setStartDelay(startDelay);
        scaleX.setDuration(duration);
        return scaleX;
    }

    public static ObjectAnimator translationYAnimator(View target, float start, float end, long duration, long startDelay) {
        ObjectAnimator translationY = ObjectAnimator.ofFloat(target, "translationY", start, end);
        translationY.setInterpolator(new LinearInterpolator());
        translationY.setStartDelay(startDelay);
        translationY.setDuration(duration);
        return translationY;
    }

    public final void init(Context context) {
        this.context = context;
        // The tracker is given its own new GestureListener; the instance created here only serves
        // to build it.
        gestureTracker = new GestureListener().createGestureTracker(this.getContext());
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

    }

    /**
     * Inner class, so its callbacks can read loveListener from the enclosing view.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public long lastDownTime = 0;

        public GestureTracker createGestureTracker(Context context) {
            return new GestureTracker(context, new GestureListener());
        }


        @Override
        public boolean onDown(MotionEvent e) {
            lastDownTime = 0;
            return true;
        }

        // 长按回调，默认不处理
        public void onHold(MotionEvent e) {

        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (lastDownTime != 0 && SystemClock.uptimeMillis() - lastDownTime > 150L) {
                onHold(e);
            }
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (loveListener != null) {
                loveListener.onSingleTap();
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (loveListener != null) {
                // The MotionEvent is passed on, so the listener receives the tap coordinates.
                loveListener.onDoubleTap(e);
            }
            return super.onDoubleTap(e);
        }

    }

    public void showLikeAnimation(MotionEvent e) {

        final ImageView iv = new ImageView(context);
        // The image is a fixed 300x300 pixels. The margins centre it horizontally on the touch and
        // put its bottom edge on the touch point: a tap at (500, 800) gives left 350 and top 500,
        // so the image covers x 350-650 and y 500-800.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(300, 300);

        int x = (int) e.getX() - 150;
        int y = (int) e.getY() - 300;
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        iv.setImageDrawable(getResources().getDrawable(R.mipmap.home_liked));
        iv.setLayoutParams(layoutParams);
        addView(iv);

        AnimatorSet animatorSet = new AnimatorSet();
        // All animators start together and are held back only by their own startDelay, which gives
        // this timeline: 0-100 ms shrink from 2x to 0.9x and fade in, plus an instant random tilt;
        // 150-200 ms settle to 1x; then from 400 ms a 600 px rise over 800 ms, a fade out that
        // ends at 700 ms, and growth to 3x that ends at 1100 ms. Animators on the same property
        // never overlap in time, so each one starts where the previous one stopped. The set ends
        // with its longest member, at 1200 ms.
        animatorSet
                //颤抖的动画:从2倍状态恢复到0.9倍，然后恢复到1.0，0到100ms
                .play(propertyAnimator(iv, "scaleX", 2f, 0.9f, 100, 0))
                .with(propertyAnimator(iv, "scaleY", 2f, 0.9f, 100, 0))
                //下面属于一次设置，动画可以是空的，不需要准备动画参数
                .with(rotationAnimator(iv, 0, 0, array[new Random().nextInt(array.length)]))
                .with(alphaAnimator(iv, 0f, 1f, 100, 0))
                //恢复到正常大小,从100到150延迟
                .with(propertyAnimator(iv, "scaleX", 0.9f, 1f, 50, 150))
                .with(propertyAnimator(iv, "scaleY", 0.9f, 1f, 50, 150))
                //向上移动，并淡出，从400到1200间
                .with(translationYAnimator(iv, 0, -600f, 800, 400))
                .with(alphaAnimator(iv, 1f, 0f, 300, 400))
                .with(propertyAnimator(iv, "scaleX", 1f, 3f, 700, 400))
                .with(propertyAnimator(iv, "scaleY", 1f, 3f, 700, 400));

        // The end listener is attached after start and still fires, because the end callback comes
        // on a later frame, 1200 ms in.
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // removeViewInLayout drops the finished heart without requesting a new layout
                // pass, so each tap's image is removed once its own animation ends.
                removeViewInLayout(iv);
            }
        });
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
        invalidate();

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When true, every event, including the down, is taken from the children and goes to
        // onTouchEvent below.
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches this view goes to the tracker, and the tracker's return value
        // decides whether this view keeps the gesture.
        return gestureTracker.onTouchEvent(event);
    }


    public void setCanOneClick(boolean canOneClick) {
        this.canOneClick = canOneClick;
    }

    public void setOnClickListener(LoveEventListener onClickListener) {
        this.loveListener = onClickListener;
    }

    public LoveEventListener getOnClickListener() {
        return loveListener;
    }

}
