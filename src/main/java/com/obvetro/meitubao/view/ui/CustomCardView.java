/*
 * Clips a CardView to a rounded rectangle whose per-corner radii come from the public radii array.
 * On each draw, onDraw builds a path from the current radii and clips the canvas, then lets
 * CardView paint inside it. setRadii swaps the array and requests a redraw.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

public class CustomCardView extends CardView {
    /**
     * Path.addRoundRect reads these as four x/y pairs in the order top-left, top-right,
     * bottom-right, bottom-left, so indices 0 to 3 cover the two top corners.
     */
    public float[] radii = new float[8]; // Top corners rounded, bottom corners square
    public CustomCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        radii[0]=radii[1]=radii[2]=radii[3]=20;
        radii[4]=radii[5]=radii[6]=radii[7]=0;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        Path path = new Path();
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        // The rectangle spans the full view size, and the path is rebuilt from radii on every
        // draw.
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
    /**
     * The array is kept by reference, not copied, and must hold at least eight values for
     * addRoundRect.
     */
    public void setRadii(float[] radii) {
        this.radii = radii;
        invalidate(); // Trigger a redraw
    }
}
