package com.obvetro.meitubao.view.ui.banner.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Dot indicator under a banner; the selected page's dot is wider and takes the selected colour.
 */
public class CircleIndicator extends com.youth.banner.indicator.CircleIndicator {

    public CircleIndicator(Context context) {
        super(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
