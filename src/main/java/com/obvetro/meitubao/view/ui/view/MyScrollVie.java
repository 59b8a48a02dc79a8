package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Vertical scroll view of the prompt input areas.
 */
public class MyScrollVie extends ScrollView {

    public MyScrollVie(Context context) {
        super(context);
    }

    public MyScrollVie(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
