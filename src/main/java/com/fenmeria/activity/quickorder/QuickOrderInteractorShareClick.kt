/*
 * Click listener that closes the order dialog and opens the system share chooser. The shared text
 * comes from interactor.getShareOrderData for the stored order id, sent as plain text with a
 * localized subject. If building or launching the share fails, a short toast is shown and the
 * exception is passed to sendCommonException.
 */
package com.fenmeria.activity.quickorder

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Toast

import com.bupos.R
import com.fenmeria.activity.LoginActivity

class QuickOrderInteractorShareClick(private val interactor: QuickOrderInteractor, private val activity: Activity, private val dialog: AlertDialog, private val orderId: Long) : View.OnClickListener {
    override fun onClick(view: View) {
        val r = interactor;
        val aId = orderId
        // The dialog is dismissed only while the activity is not finishing; sharing is attempted
        // either way.
        if (activity?.isFinishing == false) {
            dialog.dismiss()
        }
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, LoginActivity.getStringResources().getString(R.string.shareorderDetail))
            shareIntent.putExtra(Intent.EXTRA_TEXT, r.getShareOrderData(aId))
            activity?.startActivity(Intent.createChooser(shareIntent, LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)))
        } catch (e: Exception) {
            Toast.makeText(activity, LoginActivity.getStringResources().getString(R.string.pocketOrdermsgError), Toast.LENGTH_SHORT).show()
            r.sendCommonException(e)
        }

    }

}
