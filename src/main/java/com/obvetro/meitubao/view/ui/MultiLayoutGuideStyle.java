/*
 * Supplies one guide style: a fixed highlight shape code, a tip view inflated from a layout, and
 * fixed tip offsets and top margin, all read by the guide view code through the GuideStyle
 * interface.
 */
package com.obvetro.meitubao.view.ui;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.view.ui.view.guideview.GuideStyle;

public class MultiLayoutGuideStyle implements GuideStyle {

    @Override
    public int getHighlightShape() {
        return 4;
    }

    @Override
    public View createTipView(LayoutInflater inflater) {
//      tipView的inflate
        ConstraintLayout tipView = (ConstraintLayout) inflater.inflate(R.layout.muti_layout, null);
        return tipView;
    }

    @Override
    public int getTipOffsetX() {
        return 0;
    }

    @Override
    public int getTipOffsetY() {
        return 20;
    }

    @Override
    public int getTipMarginTop() {
        return 32;
    }
}
