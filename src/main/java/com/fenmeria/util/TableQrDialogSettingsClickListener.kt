package com.fenmeria.util

import android.app.Activity
import android.app.AlertDialog
import android.view.View

import com.fenmeria.activity.quickorder.TableQrSettingsClickListener
import com.fenmeria.activity.tableorders.TableOrdersInteractor

/**
 * The settings button of the table QR dialog (classId 12): the dialog closes and the cash register
 * settings with the QR options open.
 */
class TableQrDialogSettingsClickListener(
    private val interactor: TableOrdersInteractor,
    private val dialog: AlertDialog,
    private val activity: Activity,
    private val classId: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        interactor.log.info("table QR dialog: settings")
        dialog.dismiss()
        TableQrSettingsClickListener(2, activity).onClick(view)
    }
}
