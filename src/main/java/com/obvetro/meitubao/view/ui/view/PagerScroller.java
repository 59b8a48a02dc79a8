package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Scroller for the guide's ViewPager: every page turn takes the same, slower time.
 */
public class PagerScroller extends Scroller {

    private static final int DURATION_MS = 800;

    public PagerScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION_MS);
    }
}
