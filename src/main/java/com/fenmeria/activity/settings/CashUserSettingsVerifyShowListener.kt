package com.fenmeria.activity.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.ListPreference

/**
 * Show listener of the SMS verification dialog: once the dialog is shown, its positive button
 * gets CashUserSettingsSmsVerifyClickListener with the same views, so a tap sends the code or
 * checks it without closing the dialog. classId is handed on unchanged.
 */
class CashUserSettingsVerifyShowListener(
    private val fragment: CashUserSettingsFragment,
    private val phoneInput: EditText,
    private val statusText: TextView,
    private val prefixText: TextView,
    private val phoneLayout: LinearLayout,
    private val codeLayout: LinearLayout,
    private val codeInput: EditText,
    private val dialog: AlertDialog,
    private val preference: ListPreference,
    private val classId: Int,
) : DialogInterface.OnShowListener {

    override fun onShow(dialogInterface: DialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
            CashUserSettingsSmsVerifyClickListener(
                fragment, phoneInput, statusText, prefixText, phoneLayout, codeLayout, codeInput, dialog, preference, classId
            )
        )
    }
}
