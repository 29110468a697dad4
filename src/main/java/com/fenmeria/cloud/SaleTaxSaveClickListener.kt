package com.fenmeria.cloud

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.settings.CashUserSettingsFragment
import com.fenmeria.model.Constants
import com.fenmeria.model.SaleTax
import com.fenmeria.services.SettingsServiceImpl
import java.util.concurrent.atomic.AtomicInteger

/**
 * Save of the cash settings' "add sale tax" dialog. The fields are checked as the edit dialog
 * checks them (CashUserSettingsDialogClickListener, classId 0): a name, a rate other than "0",
 * and a name no other tax has. Then the tax is stored with the chosen type, the default-tax list
 * is rebuilt, and the sale tax list opens again in place of the old one.
 */
class SaleTaxSaveClickListener(
    private val fragment: CashUserSettingsFragment,
    private val txtDesc: EditText,
    private val txtRate: EditText,
    private val taxType: AtomicInteger,
    private val dialog: AlertDialog,
    private val parentDialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        var flag = false
        if (txtDesc.text.toString() == "") {
            txtDesc.error = LoginActivity.getStringResources().getText(R.string.hintmenuDesc)
            flag = true
        }
        if (txtRate.text.toString() == "") {
            txtRate.error = LoginActivity.getStringResources().getText(R.string.hintRate)
            flag = true
        } else if (txtRate.text.toString() == "0") {
            txtRate.error = LoginActivity.getStringResources().getText(R.string.hintRate2)
            flag = true
        }
        val settingsService = fragment.settingsService as SettingsServiceImpl
        for (saleTax in settingsService.saleTaxList) {
            if (txtDesc.text.toString() == saleTax.name) {
                txtDesc.error = LoginActivity.getStringResources().getText(R.string.saletaxDescError)
                flag = true
                break
            }
        }
        if (flag) {
            return
        }
        val tax = SaleTax()
        tax.name = txtDesc.text.toString()
        tax.percent = java.lang.Double.parseDouble(txtRate.text.toString())
        tax.type = taxType.get()
        settingsService.insertSaleTax(tax, Constants.DataOperationAction.LOCALDB.action)
        dialog.dismiss()
        fragment.configDefaultSaleTaxes()
        fragment.selectSaleTax()
        parentDialog.dismiss()
    }
}
