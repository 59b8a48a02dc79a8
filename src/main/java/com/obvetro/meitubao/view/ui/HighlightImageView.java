/*
 * Draws a translucent yellow 100-pixel square over the image where the user touches. onTouchEvent
 * rebuilds touchRect from the coordinates stored by the previous event, then saves the current
 * ones and invalidates; onDraw turns touchRect into path and fills it over the image.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class HighlightImageView extends AppCompatImageView {
    public Paint paint;
    public Path path;
    public float touchX, touchY;
    public final RectF touchRect = new RectF();

    public HighlightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Must run before the first onDraw, which uses paint and path without null checks; alpha 50 of
     * 255 keeps the image visible under the fill.
     */
    public final void init() {
        paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(50); // 设置透明度
        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 每次绘制时重置路径
        path.reset();
        // 根据手指触点位置添加矩形到路径
        path.addRect(touchRect, Path.Direction.CW);
        // 绘制路径
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: a previous event at (200, 300) gives the rectangle (150, 250)-(250, 350).
        // Returning true below keeps MOVE and UP events coming for the same gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 当手指触点时，以上一次记录的触点位置设置矩形
                touchRect.set(touchX - 50, touchY - 50, touchX + 50, touchY + 50);
                invalidate(); // 触发重绘
                break;
            case MotionEvent.ACTION_MOVE:
                // 当手指移动时，以上一次记录的触点位置更新矩形
                touchRect.set(touchX - 50, touchY - 50, touchX + 50, touchY + 50);
                invalidate(); // 触发重绘
                break;
            case MotionEvent.ACTION_UP:
                // 当手指抬起时，以上一次记录的触点位置更新矩形
                touchRect.set(touchX - 50, touchY - 50, touchX + 50, touchY + 50);
                invalidate(); // 触发重绘
                break;
        }
        touchX = event.getX();
        touchY = event.getY();
        return true;
    }
}
