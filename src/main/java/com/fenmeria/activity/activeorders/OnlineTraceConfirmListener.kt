package com.fenmeria.activity.activeorders

import android.app.AlertDialog
import android.view.View

/**
 * Confirm button of the "online order is open" prompt: closes the prompt and opens the order
 * trace dialog.
 */
class OnlineTraceConfirmListener(private val fragment: ActiveOrdersFragment, private val dialog: AlertDialog, private val classId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (classId) {
            else -> {
                dialog.dismiss()
                fragment.goOnlineTraceOrdersDialog()
            }
        }
    }
}
