/*
 * Moves the bubble to each point the snap animation produces, setting x and y separately. A
 * coordinate is applied only while it lies between where the view was when the snap began and the
 * saved point in EdgeSnapRunnable. The direction flags say which of the two ends is the lower
 * bound.
 */
package com.obvetro.meitubao.view.floatingview;

import android.animation.ValueAnimator;
import android.graphics.PointF;

public class PositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final EdgeSnapRunnable edgeSnap;
    public final boolean movingRight;
    public final int targetX;
    public final boolean movingDown;
    public final int targetY;

    public PositionUpdateListener(EdgeSnapRunnable edgeSnap, boolean movingRight, int targetX, boolean movingDown, int targetY) {
        this.edgeSnap = edgeSnap;
        this.movingRight = movingRight;
        this.targetX = targetX;
        this.movingDown = movingDown;
        this.targetY = targetY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is a PointF because the evaluator produces one for every frame.
        PointF animatedPoint = (PointF) animation.getAnimatedValue();

        float curX = animatedPoint.x;
        float curY = animatedPoint.y;

        // For example, moving right with targetX 500 and startX 100 accepts 100 to 500, so 400
        // moves the view, while 520 would be skipped and the view would keep its last x.
        if (movingRight) {
            if (curX <= targetX && curX >= edgeSnap.startX) {
                edgeSnap.view.setX(curX);
            }
        } else {
            if (curX >= targetX && curX <= edgeSnap.startX) {
                edgeSnap.view.setX(curX);
            }
        }

        if (movingDown) {
            if (curY <= targetY && curY >= edgeSnap.startY) {
                edgeSnap.view.setY(curY);
            }
        } else {
            if (curY >= targetY && curY <= edgeSnap.startY) {
                edgeSnap.view.setY(curY);
            }
        }
    }
}
