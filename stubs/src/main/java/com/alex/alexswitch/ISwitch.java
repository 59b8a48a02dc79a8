// Stand-in for the ISwitch toggle view (com.alex.alexswitch), which no registry serves. A tap flips
// it and tells the listener open() or close(); setIsOpen only sets the state, without the listener.
package com.alex.alexswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ISwitch extends View {
    private static final int COLOR_OPEN = Color.parseColor("#2BB673");
    private static final int COLOR_CLOSED = Color.parseColor("#C8C8C8");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean isOpen;
    private OnISwitchOnClickListener listener;

    public ISwitch(Context context) {
        this(context, null);
    }

    public ISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public Boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean open) {
        isOpen = open;
        invalidate();
    }

    public void setOnISwitchOnClickListener(OnISwitchOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        setIsOpen(!isOpen);
        if (listener != null) {
            if (isOpen) {
                listener.open();
            } else {
                listener.close();
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float radius = h / 2f;
        track.set(0, 0, getWidth(), h);
        paint.setColor(isOpen ? COLOR_OPEN : COLOR_CLOSED);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float cx = isOpen ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius - h / 12f, paint);
    }

    public interface OnISwitchOnClickListener {
        void open();

        void close();
    }
}
