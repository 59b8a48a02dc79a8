/*
 * Touch-driven angle picker that draws a white circle and a green horizontal arrow pointing right,
 * rotated about the view centre by the current angle. Each touch event turns the touch position
 * into degrees with angleAt, stores the negated value, redraws, and reports it to the
 * AngleListener if one is set. setAngle changes the angle without notifying the listener.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;

//角度选择器
public class VAngleSelect extends View {
    public Paint paint;
    public Path path;
    /**
     * Angle in degrees; onDraw rotates by -angle, so the negation in onTouchEvent makes the arrow
     * point at the touch.
     */
    public float angle;
    public AngleListener listener;

    /**
     * Returns the direction from the view centre to (x, y) in degrees, clockwise from the positive
     * x axis because screen y grows downward. atan only covers -90..90, so points left of centre
     * get 180 added: straight left gives 0 + 180 = 180, and up-left at offset (-1, -1) gives 45 +
     * 180 = 225. Results range from -90 to 270.
     */
    public final float angleAt(float x, float y) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        float tan = (y - centerY) / (x - centerX);
        float calc = 0;
        // A point on the vertical line through the centre would divide by zero, so the angle is
        // set directly: 90 below the centre, -90 above it or exactly at it.
        if (x - centerX != 0) {
            calc = (float) (Math.atan(tan) / Math.PI * 180);
        } else {
            if (y - centerY > 0) {
                calc = 90;
            } else {
                calc = -90;
            }
        }
        if (x - centerX < 0) {
            calc += 180;
        }
        return calc;
    }

    public VAngleSelect(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.WHITE);
        // The circle sits in the top-left square whose side is the shorter view dimension, while
        // the arrow below rotates about the true view centre.
        float vv = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(vv, vv, vv, paint);
        // The canvas is rotated before the path is built so the path can be written unrotated, as
        // a horizontal bar.
        canvas.rotate(-angle, getWidth() / 2f, getHeight() / 2f);
        path.reset();
        float tPx = DeviceUtils.dpToPx(1);
        float fDy = DeviceUtils.dpToPx(5);
        float fDx = DeviceUtils.dpToPx(2);
        // The path traces a bar 2dp thick across the full width, with a 5dp-long arrowhead at the
        // right edge that flares 2dp beyond the bar on each side, then closes back at the left.
        path.moveTo(0, getHeight() / 2f - tPx);

        path.lineTo(getWidth() - fDy, getHeight() / 2f - tPx);
        path.lineTo(getWidth() - fDy, getHeight() / 2f - tPx - fDx);

        path.lineTo(getWidth(), getHeight() / 2f);

        path.lineTo(getWidth() - fDy, getHeight() / 2f + tPx + fDx);
        path.lineTo(getWidth() - fDy, getHeight() / 2f + tPx);
        path.lineTo(0, getHeight() / 2f + tPx);
        path.lineTo(0, getHeight() / 2f - tPx);
        paint.setColor(AppTu.getInstance().getColor(R.color.green));
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action, DOWN and UP included, updates the angle; returning true keeps the whole
        // gesture coming to this view.
        angle = -angleAt(event.getX(), event.getY());
        invalidate();
        if (listener != null) {
            listener.onAngleChanged(angle);
        }
        return true;
    }

    public void setListener(AngleListener listener) {
        this.listener = listener;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    public interface AngleListener {
        void onAngleChanged(float angle);
    }
}
