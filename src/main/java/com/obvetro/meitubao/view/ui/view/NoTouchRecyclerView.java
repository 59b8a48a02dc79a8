package com.obvetro.meitubao.view.ui.view;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class NoTouchRecyclerView extends RecyclerView {
    /**
     * Passes events through unchanged, so touches behave as in RecyclerView.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }
    /* 这里需要传一个NULL上去*/
    protected NoTouchRecyclerView(){super(null);}
}
