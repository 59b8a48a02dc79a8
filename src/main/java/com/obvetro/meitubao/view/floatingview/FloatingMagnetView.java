package com.obvetro.meitubao.view.floatingview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.obvetro.meitubao.utils.AppPrefs;

/**
 * A bubble that can be dragged over the screen and, when let go, glides to the nearer side edge.
 * A tap calls openResult; reaching an edge calls updateBackground with the side and saves the side
 * (FLOATING_LEFT) and the window position (FLOATING_X, FLOATING_Y). isStopped is true while the
 * bubble is off any window.
 */
public abstract class FloatingMagnetView extends FrameLayout {

    public boolean isStopped;
    private final int touchSlop;
    private float downRawX, downRawY;
    private float startX, startY;
    private boolean dragging;
    private ValueAnimator edgeAnimator;

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    /** A tap on the bubble. */
    public abstract void openResult();

    /** The bubble now rests on the left (isLeft) or right edge. */
    public abstract void updateBackground(boolean isLeft);

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isStopped = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isStopped = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // the bubble takes every touch, its children only show state
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (edgeAnimator != null) {
                    edgeAnimator.cancel();
                }
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    View parent = (View) getParent();
                    float x = startX + dx;
                    float y = startY + dy;
                    if (parent != null) {
                        x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
                        y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
                    }
                    setX(x);
                    setY(y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveToEdge();
                } else {
                    openResult();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    moveToEdge();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Glides to the nearer side edge of the parent.
     */
    private void moveToEdge() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        final boolean isLeft = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        float target = isLeft ? 0 : parent.getWidth() - getWidth();
        ValueAnimator animator = ValueAnimator.ofFloat(getX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setX((Float) animation.getAnimatedValue());
                if (animation.getAnimatedFraction() >= 1f) {
                    onEdgeReached(isLeft);
                }
            }
        });
        edgeAnimator = animator;
        animator.start();
    }

    private void onEdgeReached(boolean isLeft) {
        updateBackground(isLeft);
        int[] location = new int[2];
        getLocationInWindow(location);
        AppPrefs.getInstance().putBoolean("FLOATING_LEFT", isLeft);
        AppPrefs.getInstance().putInt("FLOATING_X", location[0]);
        AppPrefs.getInstance().putInt("FLOATING_Y", location[1]);
    }
}
