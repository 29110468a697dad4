package com.fenmeria.activity.activeorders

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * Buttons of the order trace dialog. 0 shares the trace link, 1 opens the online orders page of
 * the store.
 */
class OnlineTraceLinkListener(
    private val fragment: ActiveOrdersFragment,
    private val ordersUrl: String,
    private val dialog: AlertDialog,
    private val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
        when (classId) {
            0 -> fragment.shareOnlineOrderTrace(ordersUrl)
            else -> {
                try {
                    fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ordersUrl)))
                } catch (e: ActivityNotFoundException) {
                    ActiveOrdersFragment.log.info(e.message)
                }
            }
        }
    }
}
