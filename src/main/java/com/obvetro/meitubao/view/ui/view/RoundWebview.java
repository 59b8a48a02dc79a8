/*
 * A WebView that rounds its visible corners by painting over its content after the page is drawn.
 * onDraw builds an inverse-filled rounded rectangle that matches the visible viewport and draws it
 * with a CLEAR paint, which makes every pixel outside the rectangle transparent. onSizeChanged
 * stores the size that this rectangle uses and sets the corner radius to 20 dp in pixels.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.Arrays;

public class RoundWebview extends WebView {

    public Context context;
    public int viewWidth;
    public int viewHeight;
    public int cornerRadius;

    public RoundWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public final Paint createClearPaint() {
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // CLEAR sets the covered pixels to fully transparent, whatever the paint color is.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clear everything outside the rounded rectangle of the visible area.
        Path path = new Path();
        // The inverse fill covers everything outside the path, so only the corners and the area
        // beyond the viewport are cleared.
        path.setFillType(Path.FillType.INVERSE_WINDING);

        // The canvas is translated by the scroll offset, so the rectangle follows scrollX and
        // scrollY to stay on the visible part.
        RectF rect = new RectF(
                getScrollX(),
                getScrollY(),
                getScrollX() + viewWidth,
                getScrollY() + viewHeight
        );

        float[] radii = new float[8];
        // All eight x/y values share one radius, so each corner is the same circular arc.
        Arrays.fill(radii, cornerRadius);

        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.drawPath(path, createClearPaint());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        // The radius is recomputed on every size change from the 20 dp value and the current
        // display density.
        cornerRadius = cn.forward.androids.utils.Util.dp2px(getContext(), 20f);
    }

    public final void setContext(Context context) {
        this.context = context;
    }
}
