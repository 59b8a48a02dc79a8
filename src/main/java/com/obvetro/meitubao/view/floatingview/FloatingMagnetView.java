package com.obvetro.meitubao.view.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.obvetro.meitubao.utils.AppPrefs;

/**
 * A bubble that follows the finger and, when let go, sticks to the nearer side edge of its
 * parent. A touch that never moves past the touch slop counts as a tap and opens the result.
 * The docked position and side are kept in FLOATING_X, FLOATING_Y and FLOATING_LEFT.
 */
public abstract class FloatingMagnetView extends FrameLayout {
    public float downRawX;
    public float downRawY;
    public float downX;
    public float downY;
    public boolean dragging;
    public final int touchSlop;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    /** A tap on the bubble. */
    public abstract void openResult();

    /** The bubble now sits on the left edge (true) or the right edge (false). */
    public abstract void updateBackground(boolean isLeft);

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The bubble handles every touch itself, so children never see a drag start.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    setX(clamp(downX + dx, 0, parentWidth() - getWidth()));
                    setY(clamp(downY + dy, 0, parentHeight() - getHeight()));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveToEdge();
                } else {
                    openResult();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    moveToEdge();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Slides to the side edge nearer the bubble's centre and stores where it ended.
     */
    public void moveToEdge() {
        boolean isLeft = getX() + getWidth() / 2f < parentWidth() / 2f;
        float targetX = isLeft ? 0 : Math.max(0, parentWidth() - getWidth());
        animate().x(targetX).setDuration(200).start();
        AppPrefs.getInstance().putInt("FLOATING_X", (int) targetX);
        AppPrefs.getInstance().putInt("FLOATING_Y", (int) getY());
        AppPrefs.getInstance().putBoolean("FLOATING_LEFT", isLeft);
        updateBackground(isLeft);
    }

    public final int parentWidth() {
        View parent = (View) getParent();
        return parent != null ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    public final int parentHeight() {
        View parent = (View) getParent();
        return parent != null ? parent.getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    public static float clamp(float value, float min, float max) {
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }
}
