/*
 * Handles gestures on the active orders' detail view, and acts only on a fling. A fling that is
 * long enough, fast enough and mostly sideways clears the fragment's screen, but only while the
 * app's screen state says the order detail is showing. Any other fling is left unhandled.
 */
package com.fenmeria.activity.activeorders

import android.view.GestureDetector
import android.view.MotionEvent
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants

/**
 * Gestures on the order detail: a horizontal swipe closes the detail and returns to the list.
 */
class ActiveOrdersGestureListener(private val fragment: ActiveOrdersFragment) : GestureDetector.SimpleOnGestureListener() {

    /**
     * Returning true claims the touch from its first event, so the detector keeps following the
     * gesture and can report the fling.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // Without a starting event there is no distance to measure, so the fling is not handled.
        if (e1 == null) {
            return false
        }
        val dx = e2.x - e1.x
        val dy = e2.y - e1.y
        // All three tests must pass. For example, dx 150, dy 40 and velocityX 300 count as a
        // swipe, while dx 150 with dy 200 does not, because that move is mostly vertical.
        if (Math.abs(dx) > SWIPE_MIN_DISTANCE && Math.abs(dx) > Math.abs(dy) && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
            if (AppData.screenState == Constants.AppScreenState.ORDERS_ON_DETAIL.code) {
                fragment.clearScreen()
                return true
            }
        }
        return false
    }

    companion object {
        private const val SWIPE_MIN_DISTANCE = 120
        private const val SWIPE_MIN_VELOCITY = 200
    }
}
