/*
 * Dims the whole view except one rounded rectangle and draws an optional icon centred in that
 * rectangle. The setters store the rectangle, corner radius, icon and icon size and then
 * invalidate, and onDraw reads them on every frame. onTouchEvent compares each finger lift against
 * the same rectangle, so the rectangle is in this view's own coordinates.
 */
package com.obvetro.meitubao.view.ui.view.highlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 新手引导的高亮覆盖层：整屏压暗，只留出一块圆角高亮区域，区域中央画一个点击提示图标。
 * 点在高亮区域内回调 onHighlightClick，点在区域外回调 onNonHighlightClick。
 */
public class HighlightOverlayView extends View {

    public interface HighlightClickListener {
        void onHighlightClick();

        void onNonHighlightClick();
    }

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF highlightRect = new RectF();
    private float cornerRadius;
    private int iconWidth;
    private int iconHeight;
    private Drawable clickIcon;
    private HighlightClickListener listener;

    public HighlightOverlayView(Context context) {
        this(context, null);
    }

    public HighlightOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // #99000000 is black with alpha 0x99 (153 of 255), so the dim layer is about 60% opaque.
        dimPaint.setColor(Color.parseColor("#99000000"));
    }

    public void setHighlightRect(RectF rect) {
        // Copies the values into the view's own RectF, so later changes to the caller's rect do
        // not move the highlight.
        highlightRect.set(rect);
        invalidate();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    public void setClickIconSize(int width, int height) {
        iconWidth = width;
        iconHeight = height;
        invalidate();
    }

    public void setGifClickIcon(int resId) {
        clickIcon = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setOnHighlightClickListener(HighlightClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // Under EVEN_ODD the area where the two shapes overlap counts twice and stays unfilled, so
        // only the highlight is left undimmed. With the default winding rule both shapes would
        // fill.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRoundRect(highlightRect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.drawPath(path, dimPaint);
        if (clickIcon != null) {
            // A size of 0 or less falls back to the drawable's intrinsic size; for example,
            // iconWidth 0 with a 48 px wide drawable uses 48.
            int w = iconWidth > 0 ? iconWidth : clickIcon.getIntrinsicWidth();
            int h = iconHeight > 0 ? iconHeight : clickIcon.getIntrinsicHeight();
            int cx = (int) highlightRect.centerX();
            int cy = (int) highlightRect.centerY();
            // Integer halves drop an odd pixel: w 45 at cx 100 gives bounds 78 to 122, which is 44
            // wide.
            clickIcon.setBounds(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
            clickIcon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is checked, so a press that starts outside the highlight and lifts inside
        // it counts as a highlight click.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            if (highlightRect.contains(event.getX(), event.getY())) {
                listener.onHighlightClick();
            } else {
                listener.onNonHighlightClick();
            }
        }
        // Every event is consumed, even when no listener is set, so touches never reach the views
        // under the overlay.
        return true;
    }
}
