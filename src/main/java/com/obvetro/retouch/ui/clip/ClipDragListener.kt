/*
 * Turns horizontal drags of a view into proposed translations and hands them to the container's
 * translateFrame, which applies any limits. Moves mark the frame drag as held; up or cancel marks
 * it released. Returning false keeps the event available to other handlers.
 */
package com.obvetro.retouch.ui.clip

import android.util.Log
import android.view.MotionEvent
import android.view.View

class ClipDragListener(val container: ClipContainer)  : View.OnTouchListener {
    private var downX = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
            }
            MotionEvent.ACTION_MOVE -> {
                val xDistance = event.x - downX

                if (xDistance != 0f) {
                    // The drag offset is added to the current translation, because event.x already
                    // moves with the view.
                    val transX = v.translationX + xDistance
                    Log.d(ClipContainer.logTag(), "onTouch  xDistance:$xDistance, newTransx: $transX")

                    container.translateFrame(v,transX)
                    container.setFrameDragReleased(false)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                container.setFrameDragReleased(true)
            }
        }
        return false
    }

}
