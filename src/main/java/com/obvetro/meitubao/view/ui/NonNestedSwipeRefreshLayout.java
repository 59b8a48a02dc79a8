/*
 * A swipe-to-refresh container that declines to intercept a touch stream once the finger has moved
 * more than 10 px downward from where it went down, so the child view keeps handling downward
 * drags. The touch-down position is recorded first. Upward moves, small moves and all other events
 * fall through to SwipeRefreshLayout's own interception.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class NonNestedSwipeRefreshLayout extends SwipeRefreshLayout {

    public float touchStartY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //检测是否为向上滑动或向下滑动
            switch (ev.getAction()){
                case MotionEvent.ACTION_DOWN:
                    touchStartY=ev.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float currentY=ev.getY();

                    //检测是向下滑动，还是向上滑动
                    if (currentY-touchStartY>10) {
                        // For example, a touch-down at y=100 followed by a move to y=115 gives 15
                        // > 10, so the gesture is left to the child.
                        return false;
                    }

                    break;
            }

            return super.onInterceptTouchEvent(ev);
    }

    protected NonNestedSwipeRefreshLayout() {
        super(null);
    }

    public NonNestedSwipeRefreshLayout(Context context) {
        super(context);
    }

    public NonNestedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
