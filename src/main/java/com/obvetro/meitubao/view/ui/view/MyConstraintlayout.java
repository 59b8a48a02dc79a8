/*
 * A ConstraintLayout that intercepts every touch, so its children never receive touch events and
 * each event goes to this layout's own onTouchEvent.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class MyConstraintlayout extends ConstraintLayout {
    public MyConstraintlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {  //阻止事件穿透
        return true;
    }
}
