package com.fenmeria.util

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.settings.CashUserSettingsFragment
import com.fenmeria.model.Constants
import com.fenmeria.model.Payment_Type
import com.fenmeria.services.SettingsServiceImpl

/**
 * OK of the cash settings' "edit payment type" dialog (classId 9): the typed name replaces the
 * payment type's name, the type is stored (and sent to the cloud), the settings' payment lists
 * are refreshed and the dialog closes. An empty name is refused on the field.
 */
class PaymentTypeSaveClickListener(
    private val fragment: CashUserSettingsFragment,
    private val txtName: EditText,
    private val paymentType: Payment_Type,
    private val dialog: AlertDialog,
    private val classId: Int,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val name = txtName.text.toString().trim()
        if (name.isEmpty()) {
            txtName.error = LoginActivity.getStringResources().getString(R.string.paymenttypesedit)
            return
        }
        paymentType.name = name
        (fragment.settingsService as SettingsServiceImpl).updatePaymentType(
            paymentType,
            Constants.DataOperationAction.CLOUD.action,
        )
        fragment.refreshPaymentProcess()
        dialog.dismiss()
    }
}
