/*
 * Fills its whole bounds with a rounded rectangle in one color parsed from a hex string, using the
 * same corner radius on both axes. Alpha and color filter changes go to that single paint.
 */
package com.obvetro.meitubao.view.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {
    public int cornerRadius = 20;
    public Paint paint;

    /**
     * Color.parseColor throws IllegalArgumentException on an unrecognized string, so a bad hex
     * fails here at construction.
     */
    public RoundRectDrawable(String hex,int cornerRadius){
        super();

        this.paint = new Paint();
        // 设置圆角背景颜色
        paint.setColor(Color.parseColor(hex));
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rectF = new RectF(getBounds());  //绘制空间
        // The radius is in canvas units (pixels), not dp.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);  //绘制圆角矩形背景
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the paint's alpha is.
        return PixelFormat.TRANSLUCENT;  //支持透明
    }
}
