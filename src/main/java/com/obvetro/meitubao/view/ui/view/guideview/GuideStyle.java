package com.obvetro.meitubao.view.ui.view.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * The tip a guide shows under its highlight, and the shape of the highlight.
 */
public interface GuideStyle {

    /** Highlight shape: SHAPE_CIRCLE, or anything else for a rectangle with the guide's corner. */
    int SHAPE_CIRCLE = 1;

    int getHighlightShape();

    View createTipView(LayoutInflater inflater);

    /** Tip offset from the highlight's left edge, in dp. */
    int getTipOffsetX();

    /** Tip offset below the highlight, in dp. */
    int getTipOffsetY();

    /** Extra space above the tip, in dp. */
    int getTipMarginTop();
}
