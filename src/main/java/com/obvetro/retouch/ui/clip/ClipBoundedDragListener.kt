/*
 * Drags a view sideways by changing its translationX and clamps the result on both sides: the
 * translation never goes above zero, and never goes so far left that the view's right-anchored
 * edge crosses the left frame bar. After each move it tells the container the new right-frame x,
 * marks the frame as held and redraws; up or cancel marks it released. Returning false leaves the
 * event for other handlers.
 */
package com.obvetro.retouch.ui.clip

import android.view.MotionEvent
import android.view.View

class ClipBoundedDragListener(val container: ClipContainer)  : View.OnTouchListener {
    private var downX = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // event.x is in the view's own coordinates, which shift with translationX, so
                // event.x - downX is the movement since the last applied translation.
                downX = event.x
            }
            MotionEvent.ACTION_MOVE -> {
                val xDistance = event.x - downX

                if (xDistance != 0f) {
                    var finalXPosition = v.translationX + xDistance
                    // 不超出右边界
                    if (finalXPosition > 0f) {
                        finalXPosition = 0f
                    }

                    // 不得越过左边框
                    if (container.width - v.width + finalXPosition < container.horizontalStartX + container.leftFrameBar!!.width + container.horizontalEndX) {
                        finalXPosition = -(container.width - (container.horizontalStartX + container.leftFrameBar!!.width + container.horizontalEndX) - v.width)
                    }

                    v.translationX = finalXPosition

                    // Layout left plus translation is where the view is drawn.
                    container.setRightFrameX( v.left + finalXPosition)
                    container.setRightFrameReleased(false)
                    container.invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                container.setRightFrameReleased(true)
            }
        }
        return false
    }


}
