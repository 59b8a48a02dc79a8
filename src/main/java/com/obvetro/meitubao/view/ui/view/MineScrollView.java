/*
 * A NestedScrollView that takes a gesture away from its children once the finger has moved
 * vertically farther than the system touch slop from where it went down. It also reports each
 * scroll position change to an optional ScrollChangeListener set through setScrollViewListener.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvetro.meitubao.view.ui.ScrollChangeListener;

/**
 * 我的页面
 */
public class MineScrollView extends androidx.core.widget.NestedScrollView {
    public int touchSlop;
    public int lastY;
    public ScrollChangeListener scrollListener=null;
    public MineScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnScrollChangeListener(ScrollCallback callback) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used, so this view's own scrolling does not affect the
                // comparison.
                lastY = (int) e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetY = (int) e.getRawY();
                // With a slop of 16 px and a down at y 400, a move to 410 is left to the children,
                // while a move to 420 is intercepted.
                if (Math.abs(offsetY - lastY) > touchSlop) {
                    return true;
                }

        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (scrollListener != null) {
            // The listener is told about the change before the superclass handles it.
            scrollListener.onScrollChanged(this,l,t,oldl,oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public static interface ScrollCallback {
    }
    public void setScrollViewListener(ScrollChangeListener scrollChangeListener) {
        scrollListener = scrollChangeListener;
    }
}
