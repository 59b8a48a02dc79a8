/*
 * A RecyclerView whose dispatchTouchEvent only delegates to the superclass, so touch handling is
 * exactly that of RecyclerView.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class NoTouchRecyclerView extends RecyclerView {
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }
    public NoTouchRecyclerView(Context context, AttributeSet attrs){super(context, attrs);}
}
