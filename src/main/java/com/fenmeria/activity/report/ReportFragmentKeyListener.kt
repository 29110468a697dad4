package com.fenmeria.activity.report

import android.view.KeyEvent
import android.view.View
import com.fenmeria.activity.activeorders.ActiveOrdersFragment
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants

/**
 * Hardware keys on a phone screen. classId 1: the orders review; Back closes an open order detail
 * and is consumed, otherwise it goes on to the activity.
 */
class ReportFragmentKeyListener(private val target: Any, private val classId: Int) : View.OnKeyListener {
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
        when (classId) {
            else -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
                    && AppData.screenState == Constants.AppScreenState.ORDERS_ON_DETAIL.code) {
                    (target as ActiveOrdersFragment).clearScreen()
                    return true
                }
                return false
            }
        }
    }
}
