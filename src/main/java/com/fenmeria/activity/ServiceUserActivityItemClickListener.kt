/*
 * Applies a choice made in a list dialog, then dismisses the dialog. A user choice opens the
 * start/end-of-day password prompt. A SaleTax choice becomes the active tax for a quick order, a
 * table order or a courier payment, after which tax and totals are recalculated and that screen is
 * refreshed. Tax state passes through shared AppData fields (saleTax, taxAmount, taxAmounttoDB,
 * taxAmounttoShow, price and the isSaleTax flags) and TableOrdersFragment's static payment
 * amounts, so the order of writes to them matters. The table order branch also merges the order
 * for the DB and then clicks either its cancel-payment or its complete-order button.
 */
package com.fenmeria.activity

import android.app.AlertDialog
import android.view.View
import android.widget.AdapterView

import com.android.billingclient.api.QuickOrderPresenter
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.tableorders.TableOrdersFragment
import com.fenmeria.activity.tableorders.TableOrdersInteractor.OnProcessFinishedListener
import com.fenmeria.activity.tableorders.TableOrdersPresenter
import com.fenmeria.calculationManager.CalculationHelper
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.SaleTax
import com.fenmeria.model.User
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.util.Util
import com.fenmeria.util.courierutil.CourierTakePayment

import java.util.ArrayList

/**
 * Item click handler for list dialogs. classId decides how target and items are cast: 0 means
 * ServiceUserActivity with Users, 1 means QuickOrderPresenter with SaleTax, 2 means a TableOrdersPresenter with
 * SaleTax, and any other id means CourierTakePayment with SaleTax. A mismatched pairing throws
 * ClassCastException only when an item is clicked.
 */
class ServiceUserActivityItemClickListener(
        private val target: Any,
        private val items: ArrayList<*>?,
        private val alertDialog: AlertDialog,
        private val classId: Int
) : AdapterView.OnItemClickListener {

    /**
     * position is used directly as an index into items, so the list must hold the same elements,
     * in the same order, as the dialog's adapter. In every branch the dialog is dismissed only
     * after the branch's work is done.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (classId) {
            0 -> {
                val activity = target as ServiceUserActivity
                val userList = items as ArrayList<User>
                // The chosen user's password goes to the activity's start/end-of-day password
                // dialog.
                activity.showPasswordDialogForStartOrEndOfDay(userList[position].password)
                alertDialog.dismiss()
            }
            1 -> {
                val presenter = target as QuickOrderPresenter
                // AppData.saleTax is overwritten even when the chosen item is null. In that case
                // nothing else changes and the dialog just closes.
                AppData.saleTax = items!![position] as SaleTax?
                if (AppData.saleTax != null) {
                    val fragment = presenter.zza as QuickOrderFragment
                    fragment.llTaxLine.visibility = View.VISIBLE
                    // The flags are set before the calculation, which receives them as arguments.
                    AppData.isSaleTaxCanceled = false
                    AppData.isSaleTaxSelected = true
                    // The tablet payment top area is rebuilt only when the screen is not in
                    // landscape.
                    if (!QuickOrderFragment.isOrientationLandscape()) {
                        fragment.createTabletPaymentScreenTop()
                    }

                    val orderForTaxCalculation = fragment.getOrderForTaxCalculation()
                    // The taxable base is the price after discount. For example, price 50.00 with
                    // discount 5.00 gives 45.00.
                    val totalDiscountAmount = AppData.price - AppData.discountAmount
                    val taxResult = CalculationHelper.calculateTaxAmount(
                        orderForTaxCalculation,
                        totalDiscountAmount,
                        fragment.settingsService,
                        AppData.isSaleTaxCanceled,
                        AppData.isSaleTaxSelected
                    )

                    // The result is applied before refreshOrderInfo runs, so the refreshed order
                    // info includes the new tax.
                    fragment.applyTaxResultAndUpdateUI(taxResult)
                    fragment.refreshOrderInfo()
                }
                alertDialog.dismiss()
            }
            2 -> {
                val listener = target as OnProcessFinishedListener
                // A null item clears AppData.saleTax and skips all table updates.
                val tax = items!![position] as SaleTax?
                AppData.saleTax = tax
                if (tax != null) {
                    val presenter = listener as TableOrdersPresenter
                    val tableOrdersView = presenter.tableOrdersView
                    if (tax != null) {
                        tableOrdersView.llTaxLine.visibility = View.VISIBLE
                        AppData.isSaleTaxCanceled = false
                        AppData.isSaleTaxSelected = true
                        tableOrdersView.createTabletPaymentScreenTop()
                        // An existing tax is first cleared in the local DB and mainOrder is
                        // reloaded for the selected table, so the new tax is built on an order
                        // without the old one.
                        if (tableOrdersView.mainOrder.tax != null) {
                            (tableOrdersView.orderService as OrderServiceImpl)
                                .clearTax(tableOrdersView.mainOrder, Constants.DataOperationAction.LOCALDB.action)
                            tableOrdersView.mainOrder = tableOrdersView.getMainOrder(tableOrdersView.selectedtable)
                        }

                        // Update order tax info
                        tableOrdersView.mainOrder.tax = Order.TaxBuilder()
                            .amount(0.0)
                            .percentage(tax.percent)
                            .taxName(tax.name)
                            .build()

                        // mainOrder.totalAmount is held in cents, and dividing by 100 gives
                        // currency units. For example, 4550 becomes 45.50.
                        val totalOrderAmount = tableOrdersView.mainOrder.totalAmount
                        val baseAmount = totalOrderAmount / 100.0
                        val orderForTaxCalculation: Order =
                            TableOrdersFragment.createOrderForTaxCalculation(tableOrdersView.mainOrder)
                        // Before this call, mainOrder carries a placeholder tax with amount 0 and
                        // the chosen percent and name, so the order built for the calculation
                        // carries that rate.
                        val taxResult = CalculationHelper.calculateTaxAmount(
                            orderForTaxCalculation,
                            baseAmount,
                            tableOrdersView.settingsService,
                            AppData.isSaleTaxCanceled,
                            AppData.isSaleTaxSelected
                        )

                        // The results are copied into AppData, and saleTax is replaced with the
                        // tax the calculation reports as applied.
                        AppData.taxAmount = taxResult.taxAmount
                        AppData.taxAmounttoDB = taxResult.taxAmountToDB
                        AppData.taxAmounttoShow = taxResult.taxAmountToShow
                        AppData.saleTax = taxResult.appliedSaleTax

                        tableOrdersView.updateTaxUI(AppData.taxAmounttoShow)
                        // The placeholder tax is replaced with one holding the computed DB amount
                        // and the applied tax's percent and name.
                        tableOrdersView.mainOrder.tax = Order.TaxBuilder()
                            .amount(AppData.taxAmounttoDB)
                            .percentage(AppData.saleTax.percent)
                            .taxName(AppData.saleTax.name)
                            .build()

                        // Example: base 45.50 plus taxAmount 4.55 gives 50.05. The total is stored
                        // back on the order as 5005 cents, while AppData.price keeps 50.05.
                        var finalOrderTotal = baseAmount + AppData.taxAmount
                        finalOrderTotal = Util.FormatDecimalDouble(finalOrderTotal)
                        tableOrdersView.mainOrder.totalAmount = Math.round(finalOrderTotal * 100.0).toDouble()
                        AppData.price = finalOrderTotal
                        // Whatever has already been paid on the order, converted from cents, is
                        // subtracted. For example, 50.05 with 2000 cents paid leaves 30.05 due.
                        var remainingAmount = finalOrderTotal - tableOrdersView
                            .getMainOrderPaidAmount(tableOrdersView.mainOrder) / 100.0
                        remainingAmount = Util.FormatDecimalDouble(remainingAmount)
                        // The order is merged under the "Tax" label before the payment fields are
                        // recalculated.
                        tableOrdersView.tableOrdersPresenter
                            .mergeOrderForDB("Tax", tableOrdersView.mainOrder, tableOrdersView.selectedtable)

                        // Update payment button states and distribute amounts
                        if (AppData.isCashEnable && TableOrdersFragment.creditPaymentAmount == 0.0
                            && TableOrdersFragment.ticketPaymentAmount == 0.0) {
                            // The remaining amount goes into one payment field only when that type
                            // is enabled and the other two amounts are still 0. Cash is tried
                            // first, then credit, then ticket.
                            TableOrdersFragment.splitValues(
                                remainingAmount,
                                tableOrdersView.tvCashPaymentAmount,
                                tableOrdersView.tvCashPaymentAmountDecimal
                            )
                            tableOrdersView.tvCashPaymentAmount.requestFocus()
                        } else if (AppData.isCreditCardEnable && TableOrdersFragment.cashPaymentAmount == 0.0
                            && TableOrdersFragment.ticketPaymentAmount == 0.0) {
                            TableOrdersFragment.splitValues(
                                remainingAmount,
                                tableOrdersView.tvCreditPaymentAmount,
                                tableOrdersView.tvCreditPaymentAmountDecimal
                            )
                            tableOrdersView.tvCreditPaymentAmount.requestFocus()
                        } else if (AppData.isTicketEnable && TableOrdersFragment.cashPaymentAmount == 0.0
                            && TableOrdersFragment.creditPaymentAmount == 0.0) {
                            TableOrdersFragment.splitValues(
                                remainingAmount,
                                tableOrdersView.tvTicketPaymentAmount,
                                tableOrdersView.tvTicketPaymentAmountDecimal
                            )
                            tableOrdersView.tvTicketPaymentAmount.requestFocus()
                        } else {
                            // This condition holds only when at least two of the three payment
                            // amounts are non-zero, and then the selection is left alone.
                            // Otherwise the first enabled payment type is selected.
                            if ((TableOrdersFragment.creditPaymentAmount != 0.0 || TableOrdersFragment.ticketPaymentAmount != 0.0) &&
                                (TableOrdersFragment.cashPaymentAmount != 0.0 || TableOrdersFragment.creditPaymentAmount != 0.0) &&
                                (TableOrdersFragment.cashPaymentAmount != 0.0 || TableOrdersFragment.ticketPaymentAmount != 0.0)
                            ) {
                                // No payment type to select
                            } else {
                                tableOrdersView.selectFirstEnabledPaymentType()
                            }
                        }

                        // Calculate and display remaining/change amount
                        TableOrdersFragment.remainingAmoount = remainingAmount -
                            (TableOrdersFragment.cashPaymentAmount + TableOrdersFragment.creditPaymentAmount +
                                TableOrdersFragment.ticketPaymentAmount)
                        // Remaining is the amount due minus all three payment amounts, and a
                        // negative value is change. For example, 30.05 due with 40.00 entered in
                        // cash gives -9.95, shown as change 9.95, with the currency symbol placed
                        // according to isSymbolOnLeft.
                        if (TableOrdersFragment.remainingAmoount < 0.0) {
                            val changeText = if (AppData.isSymbolOnLeft) {
                                "${AppData.symbollocale} ${Util.FormatDecimal(-TableOrdersFragment.remainingAmoount)}"
                            } else {
                                "${Util.FormatDecimal(-TableOrdersFragment.remainingAmoount)} ${AppData.symbollocale}"
                            }
                            tableOrdersView.tvChangePayment.setText(changeText)
                            tableOrdersView.tvRemainPayment.setText("-")
                            tableOrdersView.llChangePayment.visibility = View.VISIBLE
                            tableOrdersView.llRemainPayment.visibility = View.GONE
                        } else if (TableOrdersFragment.remainingAmoount == 0.0) {
                            tableOrdersView.tvRemainPayment.setText("-")
                            tableOrdersView.tvChangePayment.setText("-")
                            tableOrdersView.checkTabletPaymentScreenBotNoChange()
                        } else {
                            val remainingText = if (AppData.isSymbolOnLeft) {
                                "${AppData.symbollocale} ${Util.FormatDecimal(TableOrdersFragment.remainingAmoount)}"
                            } else {
                                "${Util.FormatDecimal(TableOrdersFragment.remainingAmoount)} ${AppData.symbollocale}"
                            }
                            tableOrdersView.tvRemainPayment.setText(remainingText)
                            tableOrdersView.tvChangePayment.setText("-")
                            tableOrdersView.checkTabletPaymentScreenBotNoChange()
                        }

                        // Update total payment amount display
                        val totalPaymentText = if (AppData.isSymbolOnLeft) {
                            // The shown total is cash + credit + ticket minus
                            // AppData.discountAmount. For example, 40.00 cash with 5.00 discount
                            // shows 35.00.
                            val totalAmount = TableOrdersFragment.cashPaymentAmount + TableOrdersFragment.creditPaymentAmount +
                                TableOrdersFragment.ticketPaymentAmount - AppData.discountAmount
                            "${AppData.symbollocale} ${Util.FormatDecimal(totalAmount)}"
                        } else {
                            val totalAmount = TableOrdersFragment.cashPaymentAmount + TableOrdersFragment.creditPaymentAmount +
                                TableOrdersFragment.ticketPaymentAmount - AppData.discountAmount
                            "${Util.FormatDecimal(totalAmount)} ${AppData.symbollocale}"
                        }
                        tableOrdersView.tvTotalPayment.setText(totalPaymentText)

                        // Cancel the payment while the active panel is visible, otherwise complete the order
                        if (tableOrdersView.ll_active_visibility.visibility == View.VISIBLE) {
                            // If the active panel is visible, the cancel-payment button is
                            // clicked. Otherwise mainOrder is reloaded and AppData.price is set to
                            // the total minus the paid amount, both in currency units, before the
                            // complete-order button is clicked, so that handler sees the updated
                            // price.
                            tableOrdersView.btnTableCancelPayment.performClick()
                        } else {
                            tableOrdersView.mainOrder = tableOrdersView.getMainOrder(tableOrdersView.selectedtable)
                            AppData.price = tableOrdersView.mainOrder.totalAmount / 100.0 -
                                tableOrdersView.getMainOrderPaidAmount(tableOrdersView.mainOrder) / 100.0
                            tableOrdersView.btnCompleteOrder.performClick()
                        }
                    }
                }
                alertDialog.dismiss()
            }
            else -> {
                // The courier branch leaves AppData.saleTax unchanged. applyOrderAdjustments
                // receives the current discount together with a tax holding only the chosen
                // percent and name at amount 0, and then tax, discount and payment info are
                // redrawn in that order.
                val courier = target as CourierTakePayment
                val taxResult = items!![position] as SaleTax?
                if (taxResult != null) {
                    val newTax = Order.TaxBuilder()
                        .amount(0.0)
                        .percentage(taxResult.percent)
                        .taxName(taxResult.name)
                        .build()
                    courier.applyOrderAdjustments(courier.orderDiscount, newTax)
                    courier.llTaxLine.visibility = View.VISIBLE
                    courier.initTaxInfo()
                    courier.initDiscountInfo()
                    courier.setPaymentInfo()
                }
                alertDialog.dismiss()
            }
        }
    }

    /**
     * Secondary constructor that takes the list first and only reorders its arguments for the
     * primary constructor.
     */
    constructor(list: ArrayList<*>, target: Any, dialog: AlertDialog, runnableId: Int) : this(
        target,
        list,
        dialog,
        runnableId
    )
}
