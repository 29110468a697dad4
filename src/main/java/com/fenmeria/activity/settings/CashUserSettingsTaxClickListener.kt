/*
 * Handles two buttons in a settings dialog, chosen by kind. Kind 0 resets order numbering to the
 * adjustable mode starting at 0. It stores the value, updates the preference summary and
 * selection, and queues two cloud update operations. It then writes each global setting with its
 * insert result and closes the parent dialog. Any other kind opens an add-sale-tax dialog whose
 * tax type lives in an AtomicInteger shared by the radio listener and the save listener.
 */
package com.fenmeria.activity.settings

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import com.bupos.R
import com.fenmeria.activity.LoginActivityLogHelper
import com.fenmeria.activity.report.DialogCancelClickListener
import com.fenmeria.cloud.SaleTaxSaveClickListener
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.services.CloudOperationServiceImpl
import com.fenmeria.services.SettingsServiceImpl

import java.util.Date
import java.util.concurrent.atomic.AtomicInteger

class CashUserSettingsTaxClickListener(
    private val fragment: CashUserSettingsFragment,
    private val parentDialog: AlertDialog,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {

        when (kind) {

            // Reset the order number type to adjustable with initial value 0
            0 -> {
                // 1. Set internal state
                AppData.printerOrderNumberInitialValue = 0
                (fragment.settingsService as SettingsServiceImpl)
                    .insertOrUpdate(
                        "PRINTER_ORDER_NUMBER_INITIAL_VALUE",
                        AppData.printerOrderNumberInitialValue.toString()
                    )
                (fragment.settingsService as SettingsServiceImpl)
                    .insertOrUpdate(
                        Constants.PrinterNumberState.PRINTER_NUMBER_STATE.description,
                        Constants.PrinterNumberState.ADJUSTABLE.description
                    )

                // The helper builds the start from "(" and the resource text, then the value and
                // ")" are added, so the summary ends in "0)".
                val summaryBuilder = StringBuilder()
                LoginActivityLogHelper.appendResourceString(
                    summaryBuilder,
                    "(",
                    R.string.Order_Number_Type_Initial
                )
                fragment.orderNumberTypeSelection.summary =
                    summaryBuilder
                        .append(
                            AppData.printerOrderNumberInitialValue.toString()
                        )
                        .append(")")
                        .toString()

                // Selects the second entry of the order number type list so the preference shows
                // the new state.
                fragment.orderNumberTypeSelection.setValueIndex(1)

                // 2. Insert orderNumberType cloud operation
                val insertResult2 = (fragment.cloudOperationService as CloudOperationServiceImpl).insert(
                    CloudOperation(
                        -1L,
                        Constants.TableName.SETTINGS.description,
                        Constants.GlobalSettings.orderNumberType.code,
                        Constants.CloudOperationType.UPDATE.code,
                        Constants.CloudOperationState.WAITING.code,
                        Date(System.currentTimeMillis()),
                        System.currentTimeMillis()
                    )
                )

                // Both cloud operations are queued as UPDATE on the settings table in WAITING
                // state, stamped with the current time, and each setting is written with
                // the insert result of its own cloud operation.
                fragment.cloudDataOperationRepository.insertUpdateGlobalSettings(
                    Constants.GlobalSettingsName.orderNumberType.getName(),
                    Constants.PrinterNumberState.ADJUSTABLE.description,
                    insertResult2
                )

                // 3. Insert orderNumberStartValue cloud operation
                val insertResult3 = (fragment.cloudOperationService as CloudOperationServiceImpl).insert(
                    CloudOperation(
                        -1L,
                        Constants.TableName.SETTINGS.description,
                        Constants.GlobalSettings.orderNumberStartValue.code,
                        Constants.CloudOperationType.UPDATE.code,
                        Constants.CloudOperationState.WAITING.code,
                        Date(System.currentTimeMillis()),
                        System.currentTimeMillis()
                    )
                )

                // The start value is written as the literal "0" rather than read back from
                // AppData.
                fragment.cloudDataOperationRepository.insertUpdateGlobalSettings(
                    Constants.GlobalSettingsName.orderNumberStartValue.getName(),
                    0.toString(),
                    insertResult3
                )

                // 4. Dismiss parent dialog
                parentDialog.dismiss()
            }

            // Show the dialog for adding a sale tax
            else -> {
                // The parent dialog stays open and is handed to the save listener along with the
                // new dialog.
                val builder = AlertDialog.Builder(
                    fragment.activity!!,
                    R.style.AlertDialogTheme
                )

                val factory = LayoutInflater.from(fragment.activity)
                val editsaletax = factory.inflate(R.layout.saletax_add, null)
                builder.setView(editsaletax)

                val btncancel = editsaletax.findViewById<Button>(R.id.btnCancel)
                val btnok = editsaletax.findViewById<Button>(R.id.btnOk)
                val alertdDesc = editsaletax.findViewById<EditText>(R.id.txtDesc)
                val alertRate = editsaletax.findViewById<EditText>(R.id.txtRate)
                val radioType = editsaletax.findViewById<RadioGroup>(R.id.radiotype)
                editsaletax.findViewById<RadioButton>(R.id.rbtnAdded)
                editsaletax.findViewById<RadioButton>(R.id.rbtnInclude)

                // The dialog is created before wiring so the save and cancel listeners can receive
                // it.
                val dialogSaleTax = builder.create()

                // Defaults to added-to-price, so a save without touching the radios uses that
                // type; the radio listener gets the same holder.
                val taxType = AtomicInteger()
                taxType.set(Constants.SaleTaxType.ADDED_TO_PRICE.code)

                radioType.setOnCheckedChangeListener(
                    CashUserSettingsTaxTypeListener(taxType, 0)
                )

                // The save listener receives the description and rate fields and the shared type
                // holder, so it sees the latest radio choice.
                btnok.setOnClickListener(
                    SaleTaxSaveClickListener(
                        fragment,
                        alertdDesc,
                        alertRate,
                        taxType,
                        dialogSaleTax,
                        parentDialog
                    )
                )

                btncancel.setOnClickListener(
                    DialogCancelClickListener(dialogSaleTax, 15)
                )

                dialogSaleTax.show()
            }
        }
    }
}
