package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Fix RecyclerView Horizontal Scroll
 */
public class HorizontalScrollRecyclerView extends RecyclerView {

    /**
     * Last position seen by onTouchEvent, or the down position seen by onInterceptTouchEvent. Both stay 0 until a touch reaches this view.
     */
    public float lastTouchX;
    public float lastTouchY;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchX = e.getX();
            lastTouchY = e.getY();
            return super.onInterceptTouchEvent(e);
        }

        // Intercept only when horizontal distance from the last touch exceeds vertical distance.
        // Otherwise children keep the gesture.
        if(Math.abs(e.getX()-lastTouchX)> Math.abs(e.getY()-lastTouchY)) {
            return super.onInterceptTouchEvent(e);
        }else{
            return false;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        lastTouchX=e.getX();
        lastTouchY=e.getY();
        return super.onTouchEvent(e);
    }

    public HorizontalScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
