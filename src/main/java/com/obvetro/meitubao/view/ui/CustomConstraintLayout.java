/*
 * Draws a filled circle with a text label over the top-right corner of a ConstraintLayout, after
 * the children have been drawn. onSizeChanged places the circle center from radius, and onDraw
 * paints with the shared paint and text fields. All four of these fields must be set by the caller
 * before drawing.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

public class CustomConstraintLayout extends ConstraintLayout {

    public String text;

    public float radius;
    public float centerX;
    public float centerY;
    public Paint paint;

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // 在右上角绘制圆形
        canvas.drawCircle(centerX, centerY, radius, paint);
        // 计算文本居中坐标并绘制文本
        canvas.drawText(text, centerX, centerY + (paint.getTextSize() / 2), paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The center sits one radius in from the right and top edges, so the circle touches both
        // (e.g. w=300, radius=20 gives (280, 20)); changing radius later does not move it until
        // the next size change.
        centerX = w-radius;
        centerY = radius;
    }

    protected CustomConstraintLayout() {
        super(null);
    }

    public CustomConstraintLayout(@NonNull Context context) {
        super(context);
    }

    public CustomConstraintLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomConstraintLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
