/*
 * Vertical scroll container that takes over a touch gesture once the finger has moved vertically
 * more than the system touch slop from where it went down, so a clearly vertical drag scrolls this
 * view instead of staying with a child. Horizontal movement is not checked here and is left to
 * NestedScrollView's own interception.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

public class TopicScrollView extends NestedScrollView {
    /**
     * Raw screen coordinates of the last ACTION_DOWN; only the Y value is compared later.
     */
    public int downRawX;
    public int downRawY;
    /**
     * Scaled touch slop in pixels for this device, read once in the constructor.
     */
    public int touchSlop;

    public TopicScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * 重写这个事件用来拦截触摸事件，防止事件冲突
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getAction() keeps the pointer-index bits, so secondary-pointer events match neither case
        // and go straight to the superclass.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Raw coordinates stay in screen space even while the content scrolls; e.g. down
                // at 400 and now at 420 with a slop of 16 gives 20 > 16, so the gesture is
                // intercepted.
                int yDistance = (int) ev.getRawY() - downRawY;
                if (Math.abs(yDistance) > touchSlop) {
                    // Returning true takes the rest of the gesture from the child without asking
                    // the superclass.
                    return true;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {

    }


    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY,
                                int scrollX, int scrollY,
                                int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY,
                                boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
