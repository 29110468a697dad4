package com.fenmeria.activity.report

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * The report's help button can be dragged (classId 0): the touch-down keeps the offset between
 * the button and the finger in the fragment's dX/dY, and each move places the button under the
 * finger. A touch that does not move stays a click.
 */
class ReportHelpButtonDragListener(private val fragment: ReportFragment, private val classId: Int) : View.OnTouchListener {

    private var downRawX = 0f
    private var downRawY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                fragment.dX = view.x - event.rawX
                fragment.dY = view.y - event.rawY
                downRawX = event.rawX
                downRawY = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                val slop = ViewConfiguration.get(view.context).scaledTouchSlop
                if (abs(event.rawX - downRawX) > slop || abs(event.rawY - downRawY) > slop) {
                    event.action = MotionEvent.ACTION_CANCEL
                }
            }
            MotionEvent.ACTION_MOVE -> {
                view.animate().x(event.rawX + fragment.dX).y(event.rawY + fragment.dY).setDuration(0).start()
                return true
            }
        }
        return false
    }
}
