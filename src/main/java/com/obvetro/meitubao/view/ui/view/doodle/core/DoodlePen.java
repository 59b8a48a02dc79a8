package com.obvetro.meitubao.view.ui.view.doodle.core;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A pen decides how a stroke is painted. The doodle first sets the stroke's colour and width on
 * the paint, then lets the pen change it.
 */
public interface DoodlePen {

    /**
     * Adjusts the paint of an element drawn with this pen.
     */
    void configure(DoodleElement element, Paint paint);

    /**
     * Draws what the pen adds over the doodle, in image coordinates.
     */
    void drawItem(Canvas canvas, DoodleItem doodle);

    /**
     * The pen a new stroke keeps, so later pen changes do not alter it.
     */
    DoodlePen copy();
}
