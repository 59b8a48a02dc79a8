/*
 * A WebView that, after the page is drawn, erases everything outside a rounded rectangle covering
 * the visible area, which rounds the view's corners. onSizeChanged records the width, height and
 * radius that onDraw uses, so the mask follows each resize.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.forward.androids.utils.Util;

/**
 * webview,支持圆角
 */
public class MyWebview extends WebView {

    public int viewWidth;
    public int viewHeight;
    public int radius;
    public Context context;

    public MyWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }
    public final void setContext(Context context) {
        this.context = context;
    }

    /**
     * CLEAR erases pixels instead of painting them, and anti-aliasing softens the curved edge of
     * the mask.
     */
    public final Paint createClearPaint() {
        Paint clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return clearPaint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = new Path();
        // Inverse fill turns the path into the area outside the rounded rectangle, so only the
        // corners beyond the curve are cleared.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        // The rectangle is offset by scrollX and scrollY because the canvas is translated by the
        // scroll. Without the offset, the mask would scroll away with the content.
        path.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + viewWidth, getScrollY() + viewHeight), new float[]{
                radius, radius,
                radius, radius,
                radius, radius,
                radius, radius
        }, Path.Direction.CW);
        canvas.drawPath(path, createClearPaint());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // The radius is recomputed from a dp value through Util.dp2px on each size change. The
        // eight values in onDraw give the same x and y radius to all four corners.
        radius = Util.dp2px(getContext(), 0.0F);
    }

}
