package com.fenmeria.activity

import android.app.AlertDialog
import android.view.View

/**
 * The back button of the market screens' purchase warning (classId 19 on the BuPOS cards, 24 on the
 * RePOS cards): it closes the warning without buying.
 */
class WaiterUserActivityDialogClickListener(
    private val dialog: AlertDialog,
    private val classId: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
