// Stand-in for NewbieGuide's HighLight (com.app.hubert.guide.model): a view the guide leaves
// uncovered, in one of four shapes.
package com.app.hubert.guide.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class HighLight {
    private final View view;
    private final Shape shape;
    private final int round;
    private final int padding;

    HighLight(View view, Shape shape, int round, int padding) {
        this.view = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
    }

    /** Cuts the highlight's shape out of the layer on the guide view. */
    public void draw(Canvas canvas, View guide, Paint holePaint) {
        int[] target = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(target);
        guide.getLocationInWindow(origin);
        RectF rect = new RectF(target[0] - origin[0] - padding, target[1] - origin[1] - padding,
                target[0] - origin[0] + view.getWidth() + padding, target[1] - origin[1] + view.getHeight() + padding);
        switch (shape) {
            case CIRCLE:
                canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2f, holePaint);
                break;
            case OVAL:
                canvas.drawOval(rect, holePaint);
                break;
            case ROUND_RECTANGLE:
                canvas.drawRoundRect(rect, round, round, holePaint);
                break;
            default:
                canvas.drawRect(rect, holePaint);
                break;
        }
    }

    public enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }
}
