/*
 * A RecyclerView that keeps its parent from intercepting its touches. Each intercept check, and
 * each down or move, asks the parent to stop intercepting, and an up or cancel releases that
 * request. The parent is looked up lazily on the first touch and forgotten on detach, so a view
 * re-attached under another parent fetches the new one.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

public class NoScrollRecyclerView extends RecyclerView {

    public ViewParent parent;

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        parent = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if(parent==null){
            parent = getParent();
        }
        // The request is made before the superclass handles anything, so it is in place from the
        // down event on.
        parent.requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(e);
    }
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(parent==null){
            parent = getParent();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                parent.requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                parent.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onTouchEvent(e);
    }

    public NoScrollRecyclerView(Context context, AttributeSet attrs){super(context, attrs);};
}
