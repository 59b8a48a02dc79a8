package com.obvetro.meitubao.view.ui.view.doodle.core;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * One item drawn on the doodle, in image coordinates.
 */
public interface DoodleElement extends DoodleItem {

    /**
     * Draws the item. With mask set, every mark is drawn opaque white (an eraser still clears), so
     * the strokes can be turned into a black and white mask.
     */
    void draw(Canvas canvas, boolean mask);

    /**
     * The area the item covers, its width included.
     */
    RectF getBounds();
}
