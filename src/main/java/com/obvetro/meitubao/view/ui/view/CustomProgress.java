/*
 * Draws a loading spinner made of eight dots spaced evenly on a circle, each with a radius between
 * minRadius and maxRadius, and the largest dot moves one position per frame. init converts fixed
 * dp sizes to pixels, computes the dot centres once and creates the handler. Each onDraw posts a
 * delayed message; that message advances frame modulo 8 and invalidates, which calls onDraw again
 * and keeps the loop going. The view always measures to a fixed PROGRESS_SIZE dp square, whatever
 * the parent's spec.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.obvetro.meitubao.adManage.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CustomProgress extends View {
    /**
     * Filled once by initPoints. onDraw reads indexes 0 to pointCount-1, so the list must hold at
     * least pointCount centres.
     */
    public List<Point> points = new ArrayList<>();

    public Paint paint;

    /**
     * All eight entries are the same, so the animation shows only as a change in dot size.
     */
    public int[] colors = {0xcccccccc, 0xcccccccc, 0xcccccccc, 0xcccccccc, 0xcccccccc, 0xcccccccc, 0xcccccccc, 0xcccccccc};
    //圆点个数
    public int pointCount = 8;

    private static final int PROGRESS_SIZE = 30;
    //最小半径
    public float minRadius = 0;
    //最大半径
    public float maxRadius = 0;

    public int width;
    public int height;

    public ProgressHandler handler;

    // 各行与下方的 rotationIndex 数组为同一对象
    public int[][] rotationTable = new int[][]{
            rotationIndex0 = new int[]{0, 1, 2, 3, 4, 5, 6, 7},
            rotationIndex1 = new int[]{7, 0, 1, 2, 3, 4, 5, 6},
            rotationIndex2 = new int[]{6, 7, 0, 1, 2, 3, 4, 5},
            rotationIndex3 = new int[]{5, 6, 7, 0, 1, 2, 3, 4},
            rotationIndex4 = new int[]{4, 5, 6, 7, 0, 1, 2, 3},
            rotationIndex5 = new int[]{3, 4, 5, 6, 7, 0, 1, 2},
            rotationIndex6 = new int[]{2, 3, 4, 5, 6, 7, 0, 1},
            rotationIndex7 = new int[]{1, 2, 3, 4, 5, 6, 7, 0}
    };


    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public static class ProgressHandler extends Handler {
        /**
         * A weak reference lets the view be collected while a delayed message is still queued.
         * Once it is gone, the message is dropped.
         */
        public WeakReference<CustomProgress> progressRef;

        public ProgressHandler(CustomProgress progress) {
            this.progressRef = new WeakReference<>(progress);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CustomProgress progress = progressRef.get();

            if (progress == null) return;

            switch (msg.what) {
                // The modulo keeps frame in 0..7, which is always a valid row of rotationTable.
                case 0:
                    progress.frame++;
                    progress.frame = progress.frame % 8;
                    progress.invalidate();
                    break;
                default:
                    break;
            }
        }
    }

    public final void initPoints() {
        // Uses the dp-derived width and height rather than the laid-out size, which matches the
        // fixed size that onMeasure sets.
        Point center = new Point((int) (width / 2.0f), (int) (height / 2.0f));
        // Leaves a maxRadius margin so the biggest dot stays inside the view. For example, width
        // 60 px and maxRadius 7 px give r = 30 - 7 = 23. Note that width / 2 is integer division.
        float r = width / 2 - maxRadius;

        RectF rectF = new RectF(center.x - r, center.y - r, center.x + r, center.y + r);
        Path path = new Path();
        // The arc starts at 0 degrees (the right-hand side) and sweeps clockwise on screen, so dot
        // 0 sits there and the indexes run clockwise.
        path.addArc(rectF, 0f, 360f);
        PathMeasure pathMeasure = new PathMeasure(path, false);
        float pathLength = pathMeasure.getLength();

        for (int i = 0; i < pointCount; i++) {
            float[] coords = {0f, 0f};
            // Distance i * length / 8 puts a dot every 45 degrees. Coordinates are truncated to
            // whole pixels.
            pathMeasure.getPosTan(i * pathLength / pointCount, coords, null);
            Point point = new Point();
            point.x = (int) coords[0];
            point.y = (int) coords[1];
            points.add(point);
        }
    }

    public int frame = 0;

    public int[] rotationIndex0;
    public int[] rotationIndex1;
    public int[] rotationIndex2;
    public int[] rotationIndex3;
    public int[] rotationIndex4;
    public int[] rotationIndex5;
    public int[] rotationIndex6;
    public int[] rotationIndex7;

    public final void init(Context context) {
        // initPoints reads maxRadius, width and height, so these must be set before it runs.
        minRadius = DisplayUtils.dpToPx(context,1);
        maxRadius = DisplayUtils.dpToPx(context,3.5f);
        this.width = DisplayUtils.dpToPx(context,PROGRESS_SIZE);
        this.height = DisplayUtils.dpToPx(context,PROGRESS_SIZE);
        initPoints();

        paint = new Paint();
        paint.setAntiAlias(true);
        handler = new ProgressHandler(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < pointCount; i++) {
            paint.setColor(colors[i]);
            //求出应该从索引表中的哪一个索引开始去绘制颜色渐变的点
            int index = rotationTable[frame][i];
            //每次增长的半径
            float r = (maxRadius - minRadius) / (pointCount - 1);
            canvas.drawCircle(points.get(i).x, points.get(i).y, (int) (minRadius + r * index), paint);
        }

        // Each draw queues the next frame unless one is already pending. The animation runs only
        // while the view keeps being drawn.
        if (!handler.hasMessages(0)) {
            // A 50 ms delay gives about 20 frames per second, so one full turn of 8 frames takes
            // 400 ms.
            handler.sendEmptyMessageDelayed(0, 50);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This call overrides whatever super measured, so the parent's constraints are ignored.
        setMeasuredDimension(width, height);
    }
}
