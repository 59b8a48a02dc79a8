/*
 * Records one stroke as a path in image coordinates, with the pen, shape, colour and width fixed
 * when it is created. start() must come first to open the path at the touch point, and extend()
 * adds each later point. draw() builds a fresh paint each time, from the colour and then the pen.
 * Only the width can change later, and changing it redraws the owning doodle view.
 */
package com.obvetro.meitubao.view.ui.view.doodle.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleShape;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;

/**
 * A hand-drawn path with the pen, shape, colour and width it was started with.
 */
public class DoodleStroke implements DoodleElement {

    private final DoodleView doodle;
    private final DoodlePen pen;
    private final DoodleShape shape;
    private final DoodleColor color;
    private float size;
    private final Path path = new Path();
    private float lastX, lastY;

    public DoodleStroke(DoodleView doodle, DoodlePen pen, DoodleShape shape, DoodleColor color, float size) {
        this.doodle = doodle;
        this.pen = pen;
        this.shape = shape;
        this.color = color;
        this.size = size;
    }

    public void start(float x, float y) {
        path.moveTo(x, y);
        // A touch without a move still leaves a dot.
        path.lineTo(x + 0.1f, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Continues the path to (x, y). A hand-written stroke is smoothed through the midpoints.
     */
    public void extend(float x, float y) {
        if (shape == DoodleShape.HAND_WRITE) {
            // Each old point becomes the control point and the curve ends halfway to the new
            // point, so corners turn into curves; e.g. last (0,0) and new (10,4) curve to (5,2),
            // and the rest waits for the next point.
            path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        } else {
            path.lineTo(x, y);
        }
        lastX = x;
        lastY = y;
    }

    @Override
    public void draw(Canvas canvas, boolean mask) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(size);
        if (color != null) {
            color.config(paint);
        }
        if (pen != null) {
            pen.configure(this, paint);
        }
        // An eraser keeps its clearing mode; every other paint turns plain white, with any shader
        // from the colour dropped, so the mask marks where strokes cover.
        if (mask && paint.getXfermode() == null) {
            paint.setShader(null);
            paint.setColor(Color.WHITE);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public RectF getBounds() {
        RectF bounds = new RectF();
        // computeBounds covers only the line itself, so the box is widened by half the width on
        // each side; e.g. width 20 adds 10 all round.
        path.computeBounds(bounds, true);
        bounds.inset(-size / 2, -size / 2);
        return bounds;
    }

    @Override
    public float getSize() {
        return size;
    }

    /**
     * Changes the width of this stroke and redraws the doodle.
     */
    @Override
    public void setSize(float size) {
        this.size = size;
        doodle.refresh();
    }
}
