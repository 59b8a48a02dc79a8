/*
 * Tracks one touch from down to up. Down always calls onStart, and moves reach onMove only once
 * the finger has left the slop circle. Up calls onTap first when the finger never left it, then
 * onEnd.
 */
package com.obvetro.meitubao.view.ui.view.doodle;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns the touches of a DoodleView into the controller's start, move, tap and end steps. A touch
 * that stays within the touch slop is a tap.
 */
public class DoodleTouchDetector {

    private final DoodleController controller;
    private final int touchSlop;
    private float downX, downY;
    private boolean moved;

    public DoodleTouchDetector(Context context, DoodleController controller) {
        this.controller = controller;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                controller.onStart(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop the touch stays a drag; with a 16 px slop, a finger 10 px
                // away is still a tap, while at 20 px every later move is passed on.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    controller.onMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    controller.onTap(x, y);
                }
                controller.onEnd();
                break;
            // A cancelled touch ends the stroke but never counts as a tap.
            case MotionEvent.ACTION_CANCEL:
                controller.onEnd();
                break;
            default:
                break;
        }
        // Always true, so the view keeps receiving the rest of the touch.
        return true;
    }
}
