package com.obvetro.meitubao.view.activity;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class CenterSmoothScroller
extends LinearSmoothScroller {
    public final ScrollToPositionTask outer;

    public CenterSmoothScroller(ScrollToPositionTask scrollToPositionTask, Context context) {
        super(context);
        this.outer = scrollToPositionTask;
    }

    // Aligns the center of the target view with the center of the box.
    @Override
    public int calculateDtToFit(int n, int n2, int n3, int n4, int n5) {
        // Example: a view spanning 100..200 (center 150) in a box spanning 0..400 (center 200)
        // gives dt 50. Odd spans truncate in integer division.
        return n3 + (n4 - n3) / 2 - (n + (n2 - n) / 2);
    }
}
