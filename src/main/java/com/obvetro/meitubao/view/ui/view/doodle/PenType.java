/*
 * Two built-in pens that differ only in how they change a stroke's paint: the brush leaves it as
 * the stroke's colour set it, and the eraser makes it clear pixels.
 */
package com.obvetro.meitubao.view.ui.view.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleElement;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;

/**
 * The built-in pens.
 */
public enum PenType implements DoodlePen {
    /** Paints with the chosen colour. */
    BRUSH,
    /** Clears the strokes under it; the image below stays. */
    ERASER {
        @Override
        public void configure(DoodleElement element, Paint paint) {
            // Clears the stroke layer under the path, so the image below shows through; mask
            // drawing keeps this mode, so erased parts stay black in the mask.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    };

    @Override
    public void configure(DoodleElement element, Paint paint) {
    }

    @Override
    public void drawItem(Canvas canvas, DoodleItem doodle) {
    }

    @Override
    public DoodlePen copy() {
        // A constant holds no state, so a stroke can share the constant itself.
        return this;
    }
}
