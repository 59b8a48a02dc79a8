/*
 * A ViewPager subclass that adds only the constructor used for inflation from XML; paging works as
 * in ViewPager.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
