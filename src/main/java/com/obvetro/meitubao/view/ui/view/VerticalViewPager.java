/*
 * ViewPager that pages vertically by remapping each touch event before ViewPager sees it: y is
 * scaled into x and x into y, so a vertical swipe looks like a horizontal one. The interception
 * path swaps the event back afterwards, so children get the original coordinates.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

/**
 * 自定义 ViewPager实现纵向滚动,通过交换触摸事件的X/Y坐标实现
 */
public class VerticalViewPager extends ViewPager {
    public Scroller scroller;
    /**
     * Maps proportionally rather than copying; in a 1080x1920 view, (0, 1920) becomes (1080, 0).
     * The event is changed in place and the same object is returned.
     */
    public final MotionEvent swapXY(MotionEvent ev){
        float width = getWidth();
        float height = getHeight();
        float newX = ev.getY() / height * width;
        float newY = ev.getX() / width * height;
        ev.setLocation(newX,newY);
        return ev;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if(scroller.computeScrollOffset()){
            scrollTo(scroller.getCurrX(),scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean cancel = super.onInterceptTouchEvent(swapXY(ev));
        // Applying the mapping twice gives back the original point, and the same event object goes
        // on to children.
        swapXY(ev);
        return cancel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }
}
