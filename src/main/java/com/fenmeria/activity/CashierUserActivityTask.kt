package com.fenmeria.activity

import android.app.Dialog
import android.os.Handler
import java.util.TimerTask

/**
 * The timer task started after a start or end of day (classId 2 cashier, 3 admin/service): on
 * its tick it hands the dialog to the screen's CashierUserActivityHandler and stops itself, so
 * the timer runs it once.
 */
class CashierUserActivityTask(
    private val handler: Handler,
    private val dialog: Dialog?,
    private val classId: Int
) : TimerTask() {

    override fun run() {
        handler.sendMessage(handler.obtainMessage(classId, dialog))
        cancel()
    }
}
