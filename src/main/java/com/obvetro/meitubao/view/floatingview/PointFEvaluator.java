/*
 * Computes each frame of the snap animation as a point on a straight line from the bubble's
 * location when the snap began (targetX, targetY) to the saved point (startX, startY) held in
 * EdgeSnapRunnable. It calls the manager's step listener on every frame and does not use the
 * values the animator passes in.
 */
package com.obvetro.meitubao.view.floatingview;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class PointFEvaluator implements TypeEvaluator<PointF> {
    public final EdgeSnapRunnable edgeSnap;
    public final boolean movingRight;
    public final int targetX;
    public final boolean movingDown;
    public final int targetY;

    public PointFEvaluator(EdgeSnapRunnable edgeSnap, boolean movingRight, int targetX, boolean movingDown, int targetY) {
        this.edgeSnap = edgeSnap;
        this.movingRight = movingRight;
        this.targetX = targetX;
        this.movingDown = movingDown;
        this.targetY = targetY;
    }

    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
        PointF newPoint = new PointF();
        // Both branches trace the same line, so the flag does not change the result: with targetX
        // 500 and startX 100, fraction 0 gives 500, fraction 0.25 gives 400 × 0.75 + 100 = 400,
        // and fraction 1 gives 100.
        if (movingRight) {
            newPoint.x = (targetX - edgeSnap.startX) * (1 - fraction) + edgeSnap.startX;
        } else {
            newPoint.x = targetX + (edgeSnap.startX - targetX) * fraction;
        }

        if (movingDown) {
            newPoint.y = (targetY - edgeSnap.startY) * (1 - fraction) + edgeSnap.startY;
        } else {
            newPoint.y = targetY + (edgeSnap.startY - targetY) * fraction;
        }

        // Read on each frame, so a listener set or cleared mid-animation takes effect at once.
        FloatingViewManager.OnAnimationStepListener listener = edgeSnap.manager.listener;
        if (listener != null)
            listener.onAnimationStep();
        return newPoint;
    }
}
