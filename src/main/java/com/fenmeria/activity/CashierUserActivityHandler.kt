package com.fenmeria.activity

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Finishes a start or end of day on the screen's main looper once CashierUserActivityTask
 * reports: closes the dialog the day change came from and turns the drawer's day item to the
 * next action. classId 0 serves the cashier screen, 1 the admin/service screen.
 */
class CashierUserActivityHandler(
    private val activity: IdleStateCheckFragmentAppCompactActivity,
    looper: Looper,
    private val isStartOfDay: Boolean,
    private val classId: Int
) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        (msg.obj as Dialog?)?.dismiss()
        when (classId) {
            0 -> (activity as CashierUserActivity).checkDayEndState()
            else -> (activity as ServiceUserActivity).checkDayEndState()
        }
    }
}
