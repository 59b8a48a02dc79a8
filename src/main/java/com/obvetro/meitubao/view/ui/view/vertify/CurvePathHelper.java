/*
 * Appends a rounded, semicircle-like connector to an Android Path, going from a start point to an
 * end point that lie on one vertical or one horizontal line. The connector is built from two cubic
 * Bézier segments that together approximate a half circle whose diameter is the segment from start
 * to end.
 */
package com.obvetro.meitubao.view.ui.view.vertify;

import android.graphics.Path;
import android.graphics.PointF;

public class CurvePathHelper {
    /**
     * 画圆形连接处
     *
     * @param start     连接开始点
     * @param end       连接结束点
     * @param path      要添加的path
     * @param clockWise 是否顺时针
     */
    public static void addRoundedConnector(PointF start, PointF end, Path path,
                                           boolean clockWise) {
        // The midpoint is the centre of the half circle and the radius is half the start-to-end
        // distance. For example, start (0,0) and end (0,20) give a midpoint of (0,10) and r = 10.
        PointF midPointF = new PointF(start.x + (end.x - start.x) / 2, start.y + (end.y - start.y) / 2);
        float r = (float) Math.sqrt(Math.pow((midPointF.x - start.x), 2) + Math.pow((midPointF.y - start.y), 2));
        // 用三次贝塞尔曲线逼近圆弧时控制点的系数
        final float kappa = 0.55191505f;
        float dist = kappa * r;
        // cubicTo draws from the path's current point, so the caller must already have moved or
        // drawn the path to start. Any pair whose x values differ goes to the horizontal branch,
        // which looks only at the x difference.
        if (start.x == end.x) { // vertical
            // The sign of dir lets one set of formulas cover a downward and an upward connector.
            // For start (0,0) and end (0,20), dir is 1 and the clockwise branch bulges to +x,
            // passing through (10,10) before ending at (0,20).
            float dir = end.y - start.y > 0 ? 1 : -1;
            if (clockWise) {
                path.cubicTo(start.x + dist * dir, start.y, midPointF.x + r * dir, midPointF.y - dist * dir, midPointF.x + r * dir, midPointF.y);
                path.cubicTo(midPointF.x + r * dir, midPointF.y + dist * dir, end.x + dist * dir, end.y, end.x, end.y);
            } else {
                path.cubicTo(start.x - dist * dir, start.y, midPointF.x - r * dir, midPointF.y - dist * dir, midPointF.x - r * dir, midPointF.y);
                path.cubicTo(midPointF.x - r * dir, midPointF.y + dist * dir, end.x - dist * dir, end.y, end.x, end.y);
            }
        } else { // horizontal
            // For start (0,0) and end (20,0), dir is 1. The clockwise branch peaks at (10,-10),
            // toward negative y, and the other branch peaks at (10,10).
            float dir = end.x - start.x > 0 ? 1 : -1;
            if (clockWise) {
                path.cubicTo(start.x, start.y - dist * dir, midPointF.x - dist * dir, midPointF.y - r * dir, midPointF.x, midPointF.y - r * dir);
                path.cubicTo(midPointF.x + dist * dir, midPointF.y - r * dir, end.x, end.y - dist * dir, end.x, end.y);
            } else {
                path.cubicTo(start.x, start.y + dist * dir, midPointF.x - dist * dir, midPointF.y + r * dir, midPointF.x, midPointF.y + r * dir);
                path.cubicTo(midPointF.x + dist * dir, midPointF.y + r * dir, end.x, end.y + dist * dir, end.x, end.y);
            }
        }
    }

}
