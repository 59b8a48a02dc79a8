/*
 * Animates the floating bubble over 200 ms from where it currently sits in the window to a saved
 * point, and plays a scale-in animation on it at the same time. It is posted to the view and reads
 * the view's location. It hands both points to PointFEvaluator, which computes each frame, and to
 * PositionUpdateListener, which moves the view.
 */
package com.obvetro.meitubao.view.floatingview;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.AppTu;

public class EdgeSnapRunnable implements Runnable{
    public final FloatingViewManager manager;
    public final FloatingPaintingView view;
    public final int startX;
    public final int startY;

    public EdgeSnapRunnable(FloatingViewManager manager, FloatingPaintingView view, int startX, int startY) {
        this.manager = manager;
        this.view = view;
        this.startX = startX;
        this.startY = startY;
    }

    @Override
    public void run() {
        int[] outLocation = new int[2];


        // Because this runs as a post after the view is laid out, the window location reflects
        // where the container placed it.
        view.getLocationInWindow(outLocation);
        final int x = outLocation[0];
        final int y = outLocation[1];
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(200);
        // The evaluator ignores the values the animator passes in, so this single point only gives
        // the animator its value type.
        animator.setObjectValues(new PointF(x, y));
        animator.setInterpolator(new LinearInterpolator());

        // Equal coordinates count as not moving right or down. The evaluator and listener use
        // these flags to pick which end of each range is the lower bound.
        final boolean movingRight = (x - startX) > 0;
        final boolean movingDown = (y - startY) > 0;
        final int targetY = outLocation[1];
        final int targetX = outLocation[0];
        animator.addUpdateListener(new PositionUpdateListener(this, movingRight, x, movingDown, y));
        animator.setEvaluator(new PointFEvaluator(this, movingRight, targetX, movingDown, targetY));
        animator.start();

        Animation zoomInAnimation = AnimationUtils.loadAnimation(AppTu.getInstance(), R.anim.anim_scale_in);
        view.startAnimation(zoomInAnimation);
    }
}
