/*
 * Bar page indicator for the app's banners. Each constructor passes its arguments straight to the
 * library RectangleIndicator, which draws and updates the bars, so this type adds no behaviour.
 */
package com.obvetro.meitubao.view.ui.banner.indicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Bar indicator under a banner, one rectangle per page.
 */
public class RectangleIndicator extends com.youth.banner.indicator.RectangleIndicator {

    public RectangleIndicator(Context context) {
        super(context);
    }

    public RectangleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
