/*
 * A ConstraintLayout the user drags with one finger. On each move, the view shifts its own layout
 * bounds by the change in raw pointer position since the last event. onTouchEvent returns true, so
 * every gesture that reaches this view is claimed by it.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

public class DraggableView extends ConstraintLayout {

    public boolean dragging;
    public float lastX;
    public float lastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used because the view moves under the finger; view-relative
        // coordinates would change with every shift.
        final float x = event.getRawX();
        final float y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    final int dx = (int) (x - lastX);
                    final int dy = (int) (y - lastY);

                    final int left = getLeft() + dx;
                    final int top = getTop() + dy;
                    final int right = getRight() + dx;
                    final int bottom = getBottom() + dy;

                    // layout() sets the frame directly. The new position lasts only until the
                    // parent lays out its children again from their layout params.
                    layout(left, top, right, bottom);

                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the flag makes any later MOVE without a fresh DOWN do nothing.
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    public DraggableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
