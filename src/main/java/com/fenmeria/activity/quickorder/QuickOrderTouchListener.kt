package com.fenmeria.activity.quickorder

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/** Passes the touches of a view to a gesture detector; the view still gets its own touches. */
class QuickOrderTouchListener(private val gestureDetector: GestureDetector, private val classId: Int) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        return false
    }
}
