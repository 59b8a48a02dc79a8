/*
 * An image view that rounds its corners by masking. onDraw draws the image into an offscreen
 * layer, then draws a rounded rectangle with a DST_IN paint so that only image pixels under the
 * shape remain. Restoring the layer composites the result onto the canvas. The four radii are
 * public fields that default to 0 and are read on every draw.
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

import androidx.appcompat.widget.AppCompatImageView;

public class RoundCornerImageView extends AppCompatImageView {

    public Paint fillPaint;
    public Paint maskPaint;

    public int radiusTopLeft;
    public int radiusTopRight;
    public int radiusBottomLeft;
    public int radiusBottomRight;

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the existing layer pixels only where the drawn shape covers them, scaled by
        // the shape's alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A zero-sized view has no area to mask, so drawing is skipped.
        if (getWidth() == 0 || getHeight() == 0) return;

        // The layer isolates this view's pixels, so the DST_IN mask cuts only the image and not
        // what lies beneath the view.
        final int saveCount = canvas.saveLayer(0, 0,
                getWidth(), getHeight(), null);

        super.onDraw(canvas);

        // Keep only the image pixels inside the rounded rectangle.
        Path maskPath = new Path();
        float[] radii = {
                radiusTopLeft, radiusTopLeft,
                radiusTopRight, radiusTopRight,
                radiusBottomRight, radiusBottomRight,
                radiusBottomLeft, radiusBottomLeft
        };
        maskPath.addRoundRect(
                new RectF(0, 0, getWidth(), getHeight()),
                radii,
                Path.Direction.CW
        );
        canvas.drawPath(maskPath, maskPaint);

        canvas.restoreToCount(saveCount);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This requests a hardware layer on each measure pass, so the view is rendered into an
        // offscreen buffer.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }
}
