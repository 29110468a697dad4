/*
 * Routes clicks on the table-order screen to one of many actions, chosen by an integer fixed when
 * the listener is built rather than by the clicked view. Most actions read and write state held on
 * TableOrdersFragment (its mainOrder, selectedtable and payment views) and in AppData globals, so
 * they expect the fragment to have loaded an order and a table already. The payment-method cases
 * put an amount into one method's fields and clear the other two. The numeric aliases only
 * re-click the fragment's own payment buttons. The dialog cases build option and discount popups
 * whose buttons depend on the user's authorizations, and the other handlers save bill requests and
 * table splits or navigate through the presenter's interactor services.
 */
package com.fenmeria.activity.tableorders

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.InputFilter
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.bupos.R
import com.fenmeria.activity.KitchenUserActivityClickListener
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.settings.CashUserSettingsDialogClickListener
import com.fenmeria.calculationManager.CalculationHelper
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.OrderBuilder
import com.fenmeria.model.ReposException
import com.fenmeria.model.SaleTax
import com.fenmeria.model.TableModel
import com.fenmeria.util.DiscountDialogInputFilter
import com.fenmeria.util.ReviewRatingClickListener
import com.fenmeria.util.Util

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Date

import jxl.biff.drawing.Chart

/**
 * Each control gets its own instance, and classId picks the branch in onClick, so the same kind of
 * view behaves differently depending on the id it was built with. The fragment reference lives as
 * long as the listener, and every handler reads live state from it at click time.
 */
class TableOrdersFragmentClickListener(
    private val fragment: TableOrdersFragment,
    private val classId: Int
) : View.OnClickListener {

    /**
     * The view argument is only passed on to the private handlers, and none of them read it.
     * Behaviour depends only on classId, and any id outside 0..28 falls through to the
     * cancel-partial branch at the end.
     */
    override fun onClick(view: View) {
        when(classId) {
            0 -> { // sale tax selection
                // This log call reads mainOrder and selectedtable with !! outside any try, so both
                // must be set before this listener fires. The same precondition holds for every
                // case that logs this way.
                TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) KDV ORANI SECIMI tiklandi")
                // The interactor makes the choice and applies it, using the presenter and the host
                // activity passed here.
                fragment.tableOrdersPresenter.tableOrdersInteractor.selectSaleTax(fragment.tableOrdersPresenter, fragment.requireActivity())
            }
            1 -> { // btnIncreasePeopleCount
                TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "KISI SAYISI ARTIR tiklandi Masa(${fragment.selectedtable!!.tableId})")
                // The try covers the parsing. If the guest field holds text that is not an
                // integer, parseInt throws, the catch logs it through Util.getErrorAndShowMsg, and
                // the field keeps its old value.
                try {
                    val realCount = Integer.parseInt(fragment.txtNumberOfCustomers.getText().toString())
                    val newCount = realCount + 1
                    fragment.txtNumberOfCustomers.setText(newCount.toString())
                    // The per-guest share is (order total in cents / 100 − paid cents / 100 −
                    // AppData.discountAmount) / newCount. For a 12000-cent order with 3000 paid, a
                    // discount of 10.0 and the count going from 2 to 3, this gives (120 − 30 − 10)
                    // / 3 = 26.666…, which FormatDecimal then renders.
                    val perCustomer = (fragment.mainOrder!!.totalAmount / 100.0
                            - fragment.getMainOrderPaidAmount(fragment.mainOrder!!) / 100.0
                            - AppData.discountAmount) / newCount
                    val total: String?
                    total = if (AppData.isSymbolOnLeft)
                        AppData.symbollocale + " " + Util.FormatDecimal(perCustomer)
                    else
                        Util.FormatDecimal(perCustomer) + " " + AppData.symbollocale
                    // The label is the Guest string, then " : ", then the formatted share with its
                    // symbol.
                    fragment.totalPerCount.setText(LoginActivity.getStringResources().getString(R.string.Guest) + " : " + total)
                } catch (e: Throwable) {
                    TableOrdersFragment.log.error("btnIncreasePeopleCount error. " + Util.getErrorAndShowMsg(e, fragment.requireActivity()))
                }
            }
            2 -> { // btnDecreasePeopleCount
                TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "KISI SAYISI AZALT tiklandi Masa(${fragment.selectedtable!!.tableId})")
                try {
                    val realCount = Integer.parseInt(fragment.txtNumberOfCustomers.getText().toString())
                    // Returning here leaves onClick at once, so the count never drops below 1 and
                    // the division below never divides by zero. An entry of 0 or less is also left
                    // as it is.
                    if (realCount <= 1)
                        return
                    val newCount = realCount - 1
                    fragment.txtNumberOfCustomers.setText(newCount.toString())
                    // Same share formula as the increase case, using the lowered count. Going from
                    // 3 to 2 with the figures above gives 80 / 2 = 40.0.
                    val perCustomer = (fragment.mainOrder!!.totalAmount / 100.0
                            - fragment.getMainOrderPaidAmount(fragment.mainOrder!!) / 100.0
                            - AppData.discountAmount) / newCount
                    val total: String?
                    total = if (AppData.isSymbolOnLeft)
                        AppData.symbollocale + " " + Util.FormatDecimal(perCustomer)
                    else
                        Util.FormatDecimal(perCustomer) + " " + AppData.symbollocale
                    fragment.totalPerCount.setText(LoginActivity.getStringResources().getString(R.string.Guest) + " : " + total)
                } catch (e: Throwable) {
                    TableOrdersFragment.log.error("btnDecreasePeopleCount error. " + Util.getErrorAndShowMsg(e, fragment.requireActivity()))
                }
            }
            3 -> { // btnMealPlugPayment
                // Every payment-method case makes the Chart.closeKeyboard call before the log line
                // and the try, so it happens even if a later step throws.
                Chart.closeKeyboard(fragment.requireActivity())
                TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) YEMEK FISI ODEMESI tiklandi")
                try {
                    // The remaining balance is total cents / 100 minus paid cents / 100. For
                    // example, 4550 and 1000 cents give 35.5, which splitValues receives together
                    // with the meal-ticket whole and decimal fields.
                    TableOrdersFragment.splitValues(fragment.mainOrder!!.totalAmount / 100.0 - fragment.getMainOrderPaidAmount(fragment.mainOrder!!) / 100.0, fragment.tvTicketPaymentAmount, fragment.tvTicketPaymentAmountDecimal)
                    fragment.setViewOnFocusTicket()
                    // Zeroing cash and credit leaves the whole remaining balance on the
                    // meal-ticket method. ticketPaymentAmount itself is not touched in this case.
                    TableOrdersFragment.cashPaymentAmount = 0.0
                    TableOrdersFragment.creditPaymentAmount = 0.0
                    // Both the whole and decimal texts of cash and credit are emptied, so the
                    // screen matches the zeroed statics.
                    fragment.tvCreditPaymentAmount.setText("")
                    fragment.tvCashPaymentAmount.setText("")
                    fragment.tvCreditPaymentAmountDecimal.setText("")
                    fragment.tvCashPaymentAmountDecimal.setText("")
                    // Focus is removed from all six amount fields, the ticket ones included, so
                    // none of them stays in edit mode after the switch.
                    fragment.tvCreditPaymentAmount.clearFocus()
                    fragment.tvCreditPaymentAmountDecimal.clearFocus()
                    fragment.tvCashPaymentAmount.clearFocus()
                    fragment.tvCashPaymentAmountDecimal.clearFocus()
                    fragment.tvTicketPaymentAmount.clearFocus()
                    fragment.tvTicketPaymentAmountDecimal.clearFocus()
                } catch (e: Throwable) {
                    TableOrdersFragment.log.error("btnMealPlugPayment error. " + Util.getErrorAndShowMsg(e, fragment.requireActivity()));
                }
            }
            4 -> { // btnMealPlugPaymentPartial
                Chart.closeKeyboard(fragment.requireActivity())
                TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) KISMI YEMEK FİŞİ ODEMESI tiklandi")
                try {
                    // The partial variants use AppData.partialprice instead of total minus paid,
                    // and they write to the Partial set of fields.
                    TableOrdersFragment.splitValues(AppData.partialprice, fragment.tvTicketPaymentAmountPartial, fragment.tvTicketPaymentAmountDecimalPartial)
                    fragment.setViewOnFocusTicketPartial()
                    // Unlike the full-payment cases, the partial cases only empty the other
                    // fields' text. They do not zero any TableOrdersFragment payment static.
                    fragment.tvCreditPaymentAmountPartial.setText("")
                    fragment.tvCashPaymentAmountPartial.setText("")
                    fragment.tvCreditPaymentAmountDecimalPartial.setText("")
                    fragment.tvCashPaymentAmountDecimalPartial.setText("")
                    fragment.tvCreditPaymentAmountPartial.clearFocus()
                    fragment.tvCreditPaymentAmountDecimalPartial.clearFocus()
                    fragment.tvCashPaymentAmountPartial.clearFocus()
                    fragment.tvCashPaymentAmountDecimalPartial.clearFocus()
                    fragment.tvTicketPaymentAmountPartial.clearFocus()
                    fragment.tvTicketPaymentAmountDecimalPartial.clearFocus()
                } catch (e: Throwable) {
                    TableOrdersFragment.log.error("btnCreditPaymentPartial error. " + Util.getErrorAndShowMsg(e, fragment.requireActivity()));
                }
            }
            5 -> { // btnCreditPayment
                Chart.closeKeyboard(fragment.requireActivity())
                TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) KREDI KARTI ODEMESI tiklandi")
                try {
                    // Same remaining-balance formula as the meal-ticket case, placed in the credit
                    // fields.
                    TableOrdersFragment.splitValues(fragment.mainOrder!!.totalAmount / 100.0 - fragment.getMainOrderPaidAmount(fragment.mainOrder!!) / 100.0, fragment.tvCreditPaymentAmount, fragment.tvCreditPaymentAmountDecimal)
                    fragment.setViewOnFocusCredit()
                    // The cash and ticket statics are zeroed so the whole balance counts toward
                    // credit.
                    TableOrdersFragment.cashPaymentAmount = 0.0
                    TableOrdersFragment.ticketPaymentAmount = 0.0
                    fragment.tvTicketPaymentAmount.setText("")
                    fragment.tvCashPaymentAmount.setText("")
                    fragment.tvTicketPaymentAmountDecimal.setText("")
                    fragment.tvCashPaymentAmountDecimal.setText("")
                    fragment.tvCreditPaymentAmount.clearFocus()
                    fragment.tvCreditPaymentAmountDecimal.clearFocus()
                    fragment.tvCashPaymentAmount.clearFocus()
                    fragment.tvCashPaymentAmountDecimal.clearFocus()
                    fragment.tvTicketPaymentAmount.clearFocus()
                    fragment.tvTicketPaymentAmountDecimal.clearFocus()
                } catch (e: Throwable) {
                    TableOrdersFragment.log.error("btnCreditPayment error. " + Util.getErrorAndShowMsg(e, fragment.requireActivity()));
                }
            }
            6 -> { // btnCreditPaymentPartial
                Chart.closeKeyboard(fragment.requireActivity())
                TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId})  KISMI KREDI KARTI tiklandi")
                try {
                    // Partial credit puts partialprice into the credit partial fields, and the
                    // ticket and cash partial texts are emptied below.
                    TableOrdersFragment.splitValues(AppData.partialprice, fragment.tvCreditPaymentAmountPartial, fragment.tvCreditPaymentAmountDecimalPartial)
                    fragment.setViewOnFocusCreditPartial()
                    fragment.tvTicketPaymentAmountPartial.setText("")
                    fragment.tvCashPaymentAmountPartial.setText("")
                    fragment.tvTicketPaymentAmountDecimalPartial.setText("")
                    fragment.tvCashPaymentAmountDecimalPartial.setText("")
                    fragment.tvCreditPaymentAmountPartial.clearFocus()
                    fragment.tvCreditPaymentAmountDecimalPartial.clearFocus()
                    fragment.tvCashPaymentAmountPartial.clearFocus()
                    fragment.tvCashPaymentAmountDecimalPartial.clearFocus()
                    fragment.tvTicketPaymentAmountPartial.clearFocus()
                    fragment.tvTicketPaymentAmountDecimalPartial.clearFocus()
                } catch (e: Throwable) {
                    TableOrdersFragment.log.error("btnCreditPaymentPartial error. " + Util.getErrorAndShowMsg(e, fragment.requireActivity()));
                }
            }
            7 -> { // btnCashPayment
                Chart.closeKeyboard(fragment.requireActivity())
                TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) NAKIT ODEMESI tiklandi")
                try {
                    // Cash gets the remaining balance, and the ticket and credit statics and texts
                    // are reset next.
                    TableOrdersFragment.splitValues(fragment.mainOrder!!.totalAmount / 100.0 - fragment.getMainOrderPaidAmount(fragment.mainOrder!!) / 100.0, fragment.tvCashPaymentAmount, fragment.tvCashPaymentAmountDecimal)
                    fragment.setViewOnFocusCash()
                    TableOrdersFragment.ticketPaymentAmount = 0.0
                    TableOrdersFragment.creditPaymentAmount = 0.0
                    fragment.tvTicketPaymentAmount.setText("")
                    fragment.tvCreditPaymentAmount.setText("")
                    fragment.tvTicketPaymentAmountDecimal.setText("")
                    fragment.tvCreditPaymentAmountDecimal.setText("")
                    fragment.tvCreditPaymentAmount.clearFocus()
                    fragment.tvCreditPaymentAmountDecimal.clearFocus()
                    fragment.tvCashPaymentAmount.clearFocus()
                    fragment.tvCashPaymentAmountDecimal.clearFocus()
                    fragment.tvTicketPaymentAmount.clearFocus()
                    fragment.tvTicketPaymentAmountDecimal.clearFocus()
                } catch (e: Throwable) {
                    TableOrdersFragment.log.error("btnCashPayment error. " + Util.getErrorAndShowMsg(e, fragment.requireActivity()));
                }
            }
            8 -> { // btnCashPaymentPartial
                Chart.closeKeyboard(fragment.requireActivity())
                TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) KISMI NAKIT ODEMESI tiklandi")
                try {
                    // Partial cash works like partial credit, with cash as the target.
                    TableOrdersFragment.splitValues(AppData.partialprice, fragment.tvCashPaymentAmountPartial, fragment.tvCashPaymentAmountDecimalPartial)
                    fragment.setViewOnFocusCashPartial()
                    fragment.tvTicketPaymentAmountPartial.setText("")
                    fragment.tvCreditPaymentAmountPartial.setText("")
                    fragment.tvTicketPaymentAmountDecimalPartial.setText("")
                    fragment.tvCreditPaymentAmountDecimalPartial.setText("")
                    fragment.tvCreditPaymentAmountPartial.clearFocus()
                    fragment.tvCreditPaymentAmountDecimalPartial.clearFocus()
                    fragment.tvCashPaymentAmountPartial.clearFocus()
                    fragment.tvCashPaymentAmountDecimalPartial.clearFocus()
                    fragment.tvTicketPaymentAmountPartial.clearFocus()
                    fragment.tvTicketPaymentAmountDecimalPartial.clearFocus()
                } catch (e: Throwable) {
                    TableOrdersFragment.log.error("btnCashPaymentPartial error. " + Util.getErrorAndShowMsg(e, fragment.requireActivity()));
                }
            }
            // Ids 9–11 and 13–15 re-trigger the fragment's full-payment buttons. performClick runs
            // whatever listener those buttons carry, so the behaviour follows that listener
            // instead of being repeated here.
            9 ->
                fragment.btnCashPayment.performClick()
            10 ->
                fragment.btnCreditPayment.performClick()
            11 ->
                fragment.btnMealPlugPayment.performClick()
            12 -> {
                // Id 12 only makes the Chart.closeKeyboard call and changes no payment state.
                Chart.closeKeyboard(fragment.requireActivity())
            }
            13 -> {
                fragment.btnCashPayment.performClick()
            }
            14 -> {
                fragment.btnCreditPayment.performClick()
            }
            15 -> {
                fragment.btnMealPlugPayment.performClick()
            }
            16 -> {
                // Ids 16–18 do the same for the partial-payment buttons.
                fragment.btnCashPaymentPartial.performClick()
            }
            17 -> {
                fragment.btnCreditPaymentPartial.performClick()
            }
            18 -> {
                fragment.btnMealPlugPaymentPartial.performClick()
            }
            19 -> { // other options on the payment screen
                TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) ODEME EKRANINDA DIGER SECENEKLER tiklandi")
                // The presenter, activity and interactor are read once and reused by every
                // listener attached below.
                val tableOrdersPresenter = fragment.tableOrdersPresenter
                val activity = fragment.requireActivity()
                val tableOrdersInteractor = tableOrdersPresenter.tableOrdersInteractor
                // inject runs before the interactor's nullable userService is dereferenced with !!
                // further down.
                tableOrdersInteractor.inject()
                val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                val optionsView = activity.layoutInflater.inflate(R.layout.fragment_tableorders_dialog_options, null)
                builder.setView(optionsView)
                // A TextView built in code serves as the dialog title: centred, bold, 18sp, in
                // login_text_color.
                val titleView = TextView(activity)
                titleView.text = LoginActivity.getStringResources().getString(R.string.OtherOptions)
                titleView.gravity = Gravity.CENTER
                titleView.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                titleView.textSize = 18f
                titleView.setTypeface(null, Typeface.BOLD)
                builder.setCustomTitle(titleView)
                // The dialog is created before any listener is attached, because each
                // TableOrderOptionsClickListener and ReviewRatingClickListener below receives this
                // instance.
                val dialog = builder.create()
                val btnDiscount = optionsView.findViewById<Button>(R.id.btnPopupDiscount)
                val btnGuest = optionsView.findViewById<Button>(R.id.btnPopupGuest)
                val btnPrint = optionsView.findViewById<Button>(R.id.btnPopupPrint)
                val btnPrintKitchen = optionsView.findViewById<Button>(R.id.btnPopupPrintKitchen)
                val btnSaleTax = optionsView.findViewById<Button>(R.id.btnSaleTax)
                // Without the DISCOUNT authorization the discount button is set up as
                // unauthorized, and the matching check further down leaves it without a listener.
                if (!tableOrdersInteractor.userService!!.
                    isUserAuthorized(Constants.UserAuthorizations.DISCOUNT.getCode(), AppData.user.getId())) {
                    TableOrdersInteractor.setupUnauthorizedButton(btnDiscount, activity)
                }
                // Sale tax needs both the feature switch and a configured AppData.saleTax. The
                // same pair is checked again before the listener is attached, so only a button not
                // set up as unauthorized gets a listener.
                if (!AppData.isSaleTaxEnable || AppData.saleTax == null) {
                    TableOrdersInteractor.setupUnauthorizedButton(btnSaleTax, activity)
                }
                // "buposPlay" is the build flavor; it decides the printer label or hides the print buttons
                if ("buposPlay" == Constants.FlavorType.WAITER.getDescription()) {
                    // The print button is enabled only when the user holds MANUAL_PRINT and the
                    // cash printer type is neither of the two listed values. Otherwise it is
                    // dimmed to half opacity.
                    val printEnabled = tableOrdersInteractor.userService!!.
                        isUserAuthorized(Constants.UserAuthorizations.MANUAL_PRINT.getCode(), AppData.user.getId())
                            && !AppData.printerTypeCash.equals("NO Printer_Cash")
                            && !AppData.printerTypeCash.equals("Direct Printer_Cash")
                    btnPrint.isEnabled = printEnabled
                    btnPrint.alpha = if (printEnabled) 1.0f else 0.5f
                    btnPrint.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " +
                            LoginActivity.getStringResources().getString(R.string.Printer_Cash) + " )"
                } else if ("buposPlay" != Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()
                    && "buposPlay" != Constants.FlavorType.BUPOS.getDescription()) {
                    // Flavors matching none of the three compared descriptions get the same enable
                    // rule, but a label naming the direct cashier printer.
                    val printEnabled = tableOrdersInteractor.userService!!.
                        isUserAuthorized(Constants.UserAuthorizations.MANUAL_PRINT.getCode(), AppData.user.getId())
                            && !AppData.printerTypeCash.equals("NO Printer_Cash")
                            && !AppData.printerTypeCash.equals("Direct Printer_Cash")
                    btnPrint.isEnabled = printEnabled
                    btnPrint.alpha = if (printEnabled) 1.0f else 0.5f
                    btnPrint.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " +
                            LoginActivity.getStringResources().getString(R.string.Cashier_Direct_Printer) + " )"
                } else {
                    // All other flavors hide the cash print button. The length check below still
                    // runs on its text but has no visible effect.
                    btnPrint.visibility = View.GONE
                }
                // Long labels shrink in steps: 30–37 characters give 10sp, 38–44 give 9sp, and 45
                // or more give 8sp. Below 30 the layout's size is kept, and a 40-character label,
                // for example, is drawn at 9sp.
                val printTextLength = btnPrint.text.length
                if (printTextLength in 30..37) {
                    btnPrint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f)
                } else if (printTextLength in 38..44) {
                    btnPrint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f)
                } else if (printTextLength >= 45) {
                    btnPrint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f)
                }
                // This condition combines the two labelled cases above, so the kitchen button is
                // shown exactly where the cash print button is, checked against the kitchen
                // printer type instead.
                if ("buposPlay" == Constants.FlavorType.WAITER.getDescription()
                    || ("buposPlay" != Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()
                            && "buposPlay" != Constants.FlavorType.BUPOS.getDescription())) {
                    val printKitchenEnabled = tableOrdersInteractor.userService!!.
                        isUserAuthorized(Constants.UserAuthorizations.MANUAL_PRINT.getCode(), AppData.user.getId())
                            && !AppData.printerTypeKitchen.equals("NO Printer_Kitchen")
                            && !AppData.printerTypeKitchen.equals("Direct Printer_Kitchen")
                    btnPrintKitchen.isEnabled = printKitchenEnabled
                    btnPrintKitchen.alpha = if (printKitchenEnabled) 1.0f else 0.5f
                    btnPrintKitchen.text = LoginActivity.getStringResources().getString(R.string.Print) + "\n( " +
                            LoginActivity.getStringResources().getString(R.string.Printer_Kitchen) + " )"
                } else {
                    btnPrintKitchen.visibility = View.GONE
                }
                // Same stepped shrinking as for the cash print button.
                val printKitchenTextLength = btnPrintKitchen.text.length
                if (printKitchenTextLength in 30..37) {
                    btnPrintKitchen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f)
                } else if (printKitchenTextLength in 38..44) {
                    btnPrintKitchen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f)
                } else if (printKitchenTextLength >= 45) {
                    btnPrintKitchen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f)
                }
                // The discount listener, option 1, is attached only for users with DISCOUNT,
                // matching the unauthorized setup above.
                if (tableOrdersInteractor.userService!!.
                    isUserAuthorized(Constants.UserAuthorizations.DISCOUNT.getCode(), AppData.user.getId())) {
                    btnDiscount.setOnClickListener(TableOrderOptionsClickListener(tableOrdersPresenter, dialog, 1))
                }
                // The guest button is never restricted and always opens option 2.
                btnGuest.setOnClickListener(TableOrderOptionsClickListener(tableOrdersPresenter, dialog, 2))
                // A user without MANUAL_PRINT gets the unauthorized setup on top of the enabled
                // state set earlier; otherwise listener 3 is attached. A button that is authorized
                // but disabled because of the printer type still carries the listener, but Android
                // does not deliver taps to a disabled view.
                if (!tableOrdersInteractor.userService!!.
                    isUserAuthorized(Constants.UserAuthorizations.MANUAL_PRINT.getCode(), AppData.user.getId())) {
                    TableOrdersInteractor.setupUnauthorizedButton(btnPrint, activity)
                } else {
                    btnPrint.setOnClickListener(TableOrderOptionsClickListener(tableOrdersPresenter, dialog, 3))
                }
                // Kitchen printing follows the same rule, with option 4.
                if (!tableOrdersInteractor.userService!!.
                    isUserAuthorized(Constants.UserAuthorizations.MANUAL_PRINT.getCode(), AppData.user.getId())) {
                    TableOrdersInteractor.setupUnauthorizedButton(btnPrintKitchen, activity)
                } else {
                    btnPrintKitchen.setOnClickListener(TableOrderOptionsClickListener(tableOrdersPresenter, dialog, 4))
                }
                if (AppData.isSaleTaxEnable && AppData.saleTax != null) {
                    // ReviewRatingClickListener with code 13 handles the tax choice from this
                    // dialog. It receives the interactor, presenter, activity and dialog.
                    btnSaleTax.setOnClickListener(ReviewRatingClickListener(tableOrdersInteractor, tableOrdersPresenter, activity, dialog, 13))
                }
                // The dialog is shown only after every button is configured, and nothing after
                // this call changes it.
                dialog.show()
            }
            // Ids 20–28 each hand off to one private handler below.
            20 -> onOtherOptionsDetailClick(view)
            21 -> onDiscountClick(view)
            22 -> onCancelClick(view)
            23 -> onChangeTableClick(view)
            24 -> onSplitTableClick(view)
            25 -> onAddProductClick(view)
            26 -> onRequestBillClick(view)
            27 -> onCancelPaymentClick(view)
            28 -> onPartialPaymentClick(view)
            else -> { //btnCancelPartialActionProcess
                TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId})  KISMI ODEME GERİ TUŞU tiklandi")
                // llpartial is hidden first. The order is then reloaded for the selected table, so
                // the amounts below are computed from the freshly loaded order.
                fragment.llpartial!!.visibility = View.GONE
                fragment.mainOrder = fragment.getMainOrder(fragment.selectedtable!!)
                // AppData.discountAmount changes only when the order carries a positive discount;
                // with no discount the previous global value stays. For example, a discount of
                // 1500 cents sets it to 15.0.
                if (fragment.mainOrder!!.discount != null && fragment.mainOrder!!.discount.amount > 0) {
                    AppData.discountAmount = fragment.mainOrder!!.discount.amount / 100.0
                }
                // AppData.price becomes the unpaid balance in currency units. For example, a
                // 9000-cent total with 2500 paid gives 65.0.
                AppData.price = (fragment.mainOrder!!.totalAmount) / 100.0 - (
                        fragment.getMainOrderPaidAmount(
                            fragment.mainOrder!!)) / 100.0
                // All partial and tax globals are zeroed before updatePartialTaxUI, so that call
                // shows the reset values.
                AppData.partialprice = 0.0
                AppData.taxAmount = 0.0
                AppData.taxAmounttoDB = 0.0
                AppData.taxAmounttoShow = 0.0
                fragment.updatePartialTaxUI()
                // Both partial cart lists are emptied, so a later partial payment starts without
                // leftover items.
                AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear()
                AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear()
                TableOrdersFragment.remainingAmoountPartial = 0.0
                // onClick already runs on the main thread, so runOnUiThread executes unDoAll
                // immediately. It therefore finishes before btnCompleteOrder is clicked below.
                fragment.requireActivity().runOnUiThread({
                    fragment.unDoAll()
                })
                // Completion is triggered last, after every partial global has been reset and
                // unDoAll has run, so whatever btnCompleteOrder's listener reads sees the
                // non-partial state.
                fragment.btnCompleteOrder.performClick()
            }
        }
    }

    /**
     * Opens the partial payment screen, first asking for confirmation when the order already has a
     * positive discount.
     */
    private fun onPartialPaymentClick(view: View) {
        TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) PARCALI ODEME tiklandi")

        // If discount has been Made :
        if (fragment.mainOrder != null && (fragment.mainOrder!!.discount != null && fragment.mainOrder!!.discount.amount > 0)) {
            // The warning dialog uses the two-button layout, with OK and cancel labels and the
            // orderDiscountWarn message.
            val builder = AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme)
            val dialogView = fragment.layoutInflater.inflate(R.layout.dialog_2button, null)
            builder.setView(dialogView)
            val dialogMessage: TextView = dialogView.findViewById(R.id.txtMessage) as TextView
            val confirmButton: Button = dialogView.findViewById(R.id.confirm_button) as Button
            val cancelButton: Button = dialogView.findViewById(R.id.cancel_button) as Button
            confirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
            cancelButton.text = LoginActivity.getStringResources().getString(R.string.cancel)
            dialogMessage.text = LoginActivity.getStringResources().getString(R.string.orderDiscountWarn)
            val alertDialog: AlertDialog = builder.create()
            // The dialog is not cancelable, so the back key and outside taps do not dismiss it,
            // and the user has to pick one of the two buttons.
            alertDialog.setCancelable(false)
            // Confirm opens the partial screen and then dismisses the dialog. Cancel only
            // dismisses, and the current screen stays.
            confirmButton.setOnClickListener {
                fragment.openPartialPaymentScreenTableOrder()
                alertDialog.dismiss()
            }
            cancelButton.setOnClickListener {
                alertDialog.dismiss()
            }
            // The dialog is shown only while the activity is not finishing and the fragment is
            // attached, so no window opens for a host that is going away.
            if (!fragment.requireActivity().isFinishing() && fragment.isAdded()) {
                alertDialog.show()
            }
        } else {
            // Without a positive discount the partial screen opens directly.
            fragment.openPartialPaymentScreenTableOrder()
        }
    }

    /**
     * Leaves the payment screen and returns to the order detail view for the same table,
     * recomputing amounts from a reloaded order.
     */
    private fun onCancelPaymentClick(view: View) {
        TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) ODEME IPTAL tiklandi")
        // The active panel and right pane are shown and the payment panel is hidden. The discount
        // and guest lines are set to INVISIBLE, so they keep their space in the layout.
        fragment.ll_active_visibility!!.visibility = View.VISIBLE

        // The action bar text is " > " followed by the tableOrderInfo string and
        // AppData.lastTableName.
        fragment.manageActionBar(
            """ > ${LoginActivity.getStringResources().getString(R.string.tableOrderInfo)} ${AppData.lastTableName}"""
        )

        fragment.llTablePayment!!.visibility = View.GONE
        fragment.llTableRight!!.visibility = View.VISIBLE

        fragment.llTablePayment!!.visibility = View.GONE
        fragment.llDiscountLine!!.visibility = View.INVISIBLE
        fragment.llGuestNumber!!.visibility = View.INVISIBLE

        fragment.createTabletPaymentScreenTop()

        // The order is reloaded from the selected table before the amounts below are taken from
        // it.
        fragment.mainOrder = fragment.getMainOrder(fragment.selectedtable!!)

        // As in the cancel-partial branch, the discount global changes only for a positive
        // discount, and AppData.price becomes the unpaid balance in currency units.
        if (fragment.mainOrder!!.discount != null && fragment.mainOrder!!.discount.amount > 0) {
            AppData.discountAmount = fragment.mainOrder!!.discount.amount / 100.0
        }
        AppData.price = (fragment.mainOrder!!.totalAmount / 100.0) - (
                fragment.getMainOrderPaidAmount(
                    fragment.mainOrder!!)) / 100.0
        // The detail list is redrawn from the reloaded order's items.
        fragment.displayOrderDetail(fragment.mainOrder!!.orderItemList, fragment.selectedtable!!)
    }

    /**
     * Marks the selected table as asking for the bill. It builds the cart list from the order,
     * saves the order with an ASK_BILL history entry and a received state, then writes the table's
     * new status and clears the screen.
     */
    private fun onRequestBillClick(view: View) {
        TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) ADISYON ISTE tiklandi")
        val tableOrdersPresenter = fragment.tableOrdersPresenter
        fragment.requireActivity()
        val selectedtable = fragment.selectedtable!!
        val mainOrder = fragment.mainOrder!!
        val tableOrdersInteractor = tableOrdersPresenter.tableOrdersInteractor
        tableOrdersInteractor.inject()
        val interactorLog = tableOrdersInteractor.log
        interactorLog.info("requestPayment ->  selectedtable -> " + selectedtable.toString())
        // The cart list is built from the order with the label "Requested", before any amount on
        // the order is changed below.
        tableOrdersInteractor.createOrderCartItemListFromOrder(mainOrder, tableOrdersPresenter, "Requested")
        // The discount and tax amounts are captured in their stored form, so the finally block can
        // put them back after the temporary conversion below.
        val discountAmountBefore = mainOrder.discount?.amount
        val taxAmountBefore = mainOrder.tax?.amount
        try {
            val orderItemList = mainOrder.orderItemList
            val date = Date(System.currentTimeMillis())
            // A new edit-history entry with id -1 records the ASK_BILL action, along with the
            // user's latest history id and the current time.
            val history = Order.EditHistoryBuilder().id(-1L).orderId(mainOrder.id)
                .userHistoryId(tableOrdersInteractor.userService!!.getMaxUserHistroyId(AppData.user.getId()))
                .detailCode(Constants.OrderDetailCode.ASK_BILL.getCode()).completed(date)
                .actionId(Constants.Action.INSERT.getCode()).build()
            // The history list from the service is copied into a new ArrayList, and the entry is
            // appended to the copy, so the list the service returned is left unchanged.
            val editHistoryList = ArrayList(tableOrdersInteractor.orderService!!.getOrderEditHistoryList(mainOrder))
            editHistoryList.add(history)
            // amounts are stored in cents; the builder expects the decimal value
            val discount: Order.Discount? = mainOrder.discount
            if (discount != null) {
                // setAmount changes the order's own Discount object in place. For example, 1200
                // cents becomes 12.0 until the finally block restores it.
                discount.setAmount(discount.amount / 100.0)
            }
            val tax: Order.Tax? = mainOrder.tax
            if (tax != null) {
                tax.setAmount(tax.amount / 100.0)
            }
            // The rebuilt order keeps the existing identifiers and dates, sets orderState to
            // ORDER_RECIEVED and orderType to 3, and divides totalAmount by 100. It passes null
            // for the delivery time and the payment list.
            val order = OrderBuilder().id(mainOrder.id).userHistoryId(mainOrder.userHistoryId)
                .created(mainOrder.created).completed(mainOrder.completed)
                .localIPAddress(AppData.localIPAddress).orderNote(mainOrder.orderNote)
                .orderState(Constants.OrderState.ORDER_RECIEVED.getCode())
                .totalAmount(mainOrder.totalAmount / 100.0).orderType(3)
                .personCount(mainOrder.personCount).tableHistoryId(mainOrder.tableHistoryId)
                .profit(mainOrder.profit).deliveryTime(null).discount(discount).tax(tax).paymentList(null)
                .editHistoryList(editHistoryList).orderItemList(orderItemList).action(Constants.Action.UPDATE).build()
            try {
                // The update goes to the local database. A ReposException here is recorded and
                // does not stop the table update below.
                tableOrdersInteractor.orderService!!.update(order, Constants.DataOperationAction.LOCALDB.getAction())
            } catch (e: ReposException) {
                TableOrdersInteractor.logger.recordException("updateOrderForRequestPayment", Util.getErrorMsg(e), e)
            }
        } catch (e: ReposException) {
            // The outer catch covers a ReposException from the lookups made while building the
            // order. Other exception types are not caught here.
            interactorLog.error("TableOrdersInteractor -> updateOrderForRequestPayment" + e.localizedMessage)
        } finally {
            // The finally block writes the captured values back whether or not the save succeeded,
            // so mainOrder keeps its original units in memory.
            if (discountAmountBefore != null) {
                mainOrder.discount?.setAmount(discountAmountBefore.toDouble())
            }
            if (taxAmountBefore != null) {
                mainOrder.tax?.setAmount(taxAmountBefore.toDouble())
            }
        }
        // An ONLINE table keeps its ONLINE type, and any other code is written as NORMAL.
        val tableOrderType = if (selectedtable.tableordertype == Constants.TableOrderType.ONLINE.getCode())
            Constants.TableOrderType.ONLINE.getCode()
        else
            Constants.TableOrderType.NORMAL.getCode()
        // A new TableModel copies the selected table's fields with status REQUESTEDPAYMENT. The
        // enabled flag is converted to Int for the constructor.
        val requestedTable = TableModel(selectedtable.tableId,
            Constants.MealTableStatusCode.REQUESTEDPAYMENT.getCode(), selectedtable.getIsEnabled().toInt(),
            selectedtable.tableName, selectedtable.tableDetail, selectedtable.prevStatusCode,
            selectedtable.masterTableId, selectedtable.orderId, selectedtable.tableCategoryId,
            tableOrderType, selectedtable.actionState)
        // The table is updated locally even if the order update above failed, and the view is then
        // cleared.
        tableOrdersInteractor.tableService!!.update(requestedTable, Constants.DataOperationAction.LOCALDB.getAction())
        tableOrdersPresenter.tableOrdersView.clearScreen()
    }

    /**
     * Opens the quick-order screen in add mode for the selected table's current order. Nothing
     * happens when no table is selected.
     */
    private fun onAddProductClick(view: View) {
        try {
            if (fragment.selectedtable != null) {
                // The table is read again from tableService, so the order id passed on is the
                // stored one. A null table throws at the !! and lands in the catch.
                val currentTable = fragment.tableService.getTable(fragment.selectedtable!!.tableId)
                AppData.lastTableName = currentTable!!.tableName

                TableOrdersFragment.logger.userAction(currentTable.orderId,"MASA(${fragment.selectedtable!!.tableId}) URUN EKLE tiklandi")
                // QuickOrderFragment receives 0, the TABLE_ORDER_ADD action code, the table id and
                // that order id.
                val searchFragment = QuickOrderFragment.newInstance(0, Constants.OrderActionType.TABLE_ORDER_ADD.getCode(), fragment.selectedtable!!.tableId, currentTable.orderId)

                val ft = fragment.requireActivity().supportFragmentManager.beginTransaction()
                // The transaction is added to the back stack, so going back returns to this table
                // screen.
                ft.addToBackStack(null)
                ft.replace(R.id.frame_container, searchFragment)
                ft.commit()
            }
        } catch (e: Throwable) {
            // Failures are recorded under the "onCreateView" tag and not rethrown.
            TableOrdersFragment.logger.recordException("onCreateView", Util.getErrorMsg(e), e)
        }
    }

    /**
     * Undoes a table join for previousTableModel. A joined table is detached and emptied, while a
     * master releases every table joined to it and keeps its own order.
     */
    private fun onSplitTableClick(view: View) {
        TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) MASA AYIR tiklandi")
        val tableOrdersPresenter = fragment.tableOrdersPresenter
        val previousTableModel = fragment.previousTableModel!!
        val tableOrdersInteractor = tableOrdersPresenter.tableOrdersInteractor
        tableOrdersInteractor.inject()
        // A table whose masterTableId differs from its own id is a joined member, and a master
        // points at itself.
        if (previousTableModel.masterTableId != previousTableModel.tableId) {
            // count the joined tables that stay attached to a master after this one leaves
            var joinedTableCount = 1
            // The count starts at 1 and adds each other member of the same master, leaving out
            // masters and this table. For example, with master 5 and members 7 and 8, splitting 7
            // finds 8, the count reaches 2 and master 5 keeps its link. Splitting 8 later finds no
            // other member, the count stays 1 and master 5's masterTableId is reset to 0.
            for (model in tableOrdersInteractor.tableService!!.tableList) {
                if (model.masterTableId == previousTableModel.masterTableId && model.masterTableId != model.tableId
                    && model.tableId != previousTableModel.tableId) {
                    joinedTableCount++
                }
            }
            if (joinedTableCount <= 1) {
                val masterTable = tableOrdersInteractor.tableService!!.getTable(previousTableModel.masterTableId)
                masterTable.setMasterTableId(0L)
                tableOrdersInteractor.tableService!!.update(masterTable, Constants.DataOperationAction.LOCALDB.getAction())
            }
            // The split table loses its master, its order id becomes -1 and its status becomes
            // EMPTY, and then it is saved locally.
            previousTableModel.setMasterTableId(0L)
            previousTableModel.setOrderId(-1L)
            previousTableModel.setStatusCode(Constants.MealTableStatusCode.EMPTY.getCode())
            tableOrdersInteractor.tableService!!.update(previousTableModel, Constants.DataOperationAction.LOCALDB.getAction())
        } else {
            // In the master case, every table whose masterTableId is this table's id is visited,
            // the master itself included, since it points at itself.
            for (model in tableOrdersInteractor.tableService!!.tableList) {
                if (previousTableModel.tableId == model.masterTableId) {
                    if (previousTableModel.tableId != model.tableId) {
                        // Members are emptied like a split table and skipped with continue, so
                        // only the master reaches the lines below.
                        model.setMasterTableId(0L)
                        model.setOrderId(-1L)
                        model.setStatusCode(Constants.MealTableStatusCode.EMPTY.getCode())
                        tableOrdersInteractor.tableService!!.update(model, Constants.DataOperationAction.LOCALDB.getAction())
                        continue
                    }
                    // The master keeps its order id. It only loses its master link and takes
                    // ORDER_RECIEVE status.
                    model.setMasterTableId(0L)
                    model.setStatusCode(Constants.MealTableStatusCode.ORDER_RECIEVE.getCode())
                    tableOrdersInteractor.tableService!!.update(model, Constants.DataOperationAction.LOCALDB.getAction())
                }
            }
        }
        // The screen is cleared in both cases, after all local updates.
        tableOrdersPresenter.tableOrdersView.clearScreen()
    }

    /**
     * Replaces the current screen with ChangeTableFragment for previousTableModel, passing its id
     * as text under the "title" key.
     */
    private fun onChangeTableClick(view: View) {
        // This log call passes no order id; only the table id of previousTableModel is logged.
        TableOrdersFragment.logger.userAction("MASA DEGISTIR tiklandi Masa(${fragment.previousTableModel.tableId})")
        val bundle = Bundle()
        bundle.putString("title", java.lang.Long.toString(fragment.previousTableModel.tableId))
        // set Fragment class Arguments
        fragment.fragment = ChangeTableFragment()
        fragment.fragment.arguments = bundle
        val fragmentManager = fragment.requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // This transaction is not added to the back stack, unlike the add-product handler.
        fragmentTransaction.replace(R.id.frame_container, fragment.fragment)
        fragmentTransaction.commit()
    }

    /**
     * Clears the screen and rebuilds the top of the payment screen, then refreshes the pager if it
     * has an adapter.
     */
    private fun onCancelClick(view: View) {
        TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) IPTAL tiklandi")
        fragment.clearScreen()
        // The discount and guest lines become INVISIBLE after clearScreen, so they keep their
        // space.
        fragment.llDiscountLine!!.visibility = View.INVISIBLE
        fragment.llGuestNumber!!.visibility = View.INVISIBLE

        fragment.createTabletPaymentScreenTop()

        // The adapter check avoids dereferencing null when the pager was never given an adapter.
        // notifyDataSetChanged makes the pager rebuild its pages.
        if (fragment.mViewPager.adapter != null) {
            fragment.mViewPager!!.adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Opens the discount dialog. It picks the base amount the discount is measured against, fills
     * in any current discount, and wires two linked fields plus OK, cancel, reset and help buttons
     * to other listener classes.
     */
    private fun onDiscountClick(view: View) {
        TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) İNDİRİM TIKLANDI")
        fragment.tableOrdersPresenter.tableOrdersInteractor.inject()

        // The fragment's order is the fallback. It is replaced by the order reloaded by id only
        // when that lookup returns non-null and does not throw.
        var mainOrder = fragment.mainOrder
        try {
            val order = fragment.tableOrdersPresenter.tableOrdersInteractor.orderService!!.getOrder(
                fragment.mainOrder!!.id
            )
            if (order != null) {
                mainOrder = order
            }
        } catch (e: Throwable) {
            // keep the order held by the fragment
        }

        val layoutInflater = LayoutInflater.from(fragment.requireActivity())
        val discountView: View = layoutInflater.inflate(R.layout.dialog_discount, null)
        val alertDialogBuilder =
            AlertDialog.Builder(fragment.requireActivity(), R.style.AlertDialogTheme)

        // Create TextView
        val titleView = TextView(fragment.requireActivity())
        // Center the text vertically
        titleView.gravity = Gravity.CENTER

        alertDialogBuilder.setCustomTitle(titleView)

        DecimalFormat("#0.00")
        val btnCancel    = discountView.findViewById<Button>(R.id.btnCancel)
        val btnOk        = discountView.findViewById<Button>(R.id.btnOk)
        val btnResetDiscount     = discountView.findViewById<Button>(R.id.btnResetDiscount)
        val etPercentage = discountView.findViewById<EditText>(R.id.txtDiscountPercentage)
        val etAmount     = discountView.findViewById<EditText>(R.id.txtDiscountAmount)

        // The percentage field's filter gets 3, the decimal-digits setting and 100.0. The amount
        // field below gets 15 and the base price in the same positions.
        etPercentage.filters = arrayOf<InputFilter>(DiscountDialogInputFilter(3, AppData.decimalDigits, 100.0))

        val etDiscountReason = discountView.findViewById<EditText>(R.id.txtDiscountReference)

        val tvDiscountPercentage = discountView.findViewById<TextView>(R.id.tvDiscountPercentage)
        val tvCurrency = discountView.findViewById<TextView>(R.id.tvCurrency)
        val btnHelp = discountView.findViewById<ImageButton>(R.id.btnHelp)

        tvCurrency.text = AppData.symbollocale

        // The label gets "(", the Maximum string, "%" and cashRegisterDiscountLevel appended. With
        // a level of 20 it ends in "%20)".
        tvDiscountPercentage.text =
            tvDiscountPercentage.text.toString() + "(" + LoginActivity.getStringResources().getString(R.string.Maximum) + "%" + AppData.cashRegisterDiscountLevel + ")"

        alertDialogBuilder.setView(discountView)

        // A tax model is looked up by name only when the order has a tax with a non-empty name.
        var taxModel: SaleTax? = null
        if (mainOrder!!.tax != null && !mainOrder!!.tax.getTaxName().isEmpty())
            taxModel =
                fragment.tableOrdersPresenter.tableOrdersInteractor.settingsService!!.getSaleTaxWithName(
                    mainOrder!!.tax.getTaxName()
                )
        // sale tax type 1: the discount base is the calculated subtotal
        if (taxModel != null && taxModel.type == 1) {
            // For a type-1 tax, the base is the subtotal that CalculationHelper computes for the
            // order.
            val calculateOrderAmounts = CalculationHelper.calculateOrderAmounts(mainOrder)
            fragment.tableOrdersPresenter.tableOrdersInteractor.price = calculateOrderAmounts.subtotal

        } else {
            // Otherwise the base is AppData.price plus any positive existing discount, which
            // undoes that discount. For example, 90.0 unpaid with a 1000-cent discount gives
            // 100.0.
            fragment.tableOrdersPresenter.tableOrdersInteractor.price = AppData.price

            if (mainOrder!!.discount != null && mainOrder!!.discount.amount > 0) {
                fragment.tableOrdersPresenter.tableOrdersInteractor.price += mainOrder!!.discount.amount / 100.0
            }

        }
        // The base is stored on the interactor, which the watchers and the OK listener also
        // receive, and is read back here as the value they are built with.
        val price = fragment.tableOrdersPresenter.tableOrdersInteractor.price
        etAmount.filters = arrayOf<InputFilter>(
            DiscountDialogInputFilter(
                15,
                AppData.decimalDigits,
                price
            )
        )

        val alertDialog: AlertDialog

        alertDialog = alertDialogBuilder.create()
        // indirimYuzde holds AppData.discountAmount. A positive value prefills the amount field
        // with it and the percentage field with AppData.discountPerc; otherwise both fields start
        // empty.
        val indirimYuzde = AppData.discountAmount
        if (indirimYuzde > 0) {
            etAmount.setText(Util.FormatDecimalNoGrouping(indirimYuzde))
            etPercentage.setText(Util.FormatDecimalNoGrouping(AppData.discountPerc))
        } else {
            etAmount.setText("")
            etPercentage.setText("")
        }

        // The watchers are attached after the prefill, so setting the initial text does not
        // trigger them. Each field gets a watcher that names itself first and the other field
        // second, with mode 0 for percentage and 1 for amount.
        etPercentage.addTextChangedListener(
            TableDiscountTextWatcher(
                fragment.tableOrdersPresenter.tableOrdersInteractor,
                etPercentage,
                etAmount,
                price,
                0
            )
        )
        etAmount.addTextChangedListener(
            TableDiscountTextWatcher(
                fragment.tableOrdersPresenter.tableOrdersInteractor,
                etAmount,
                etPercentage,
                price,
                1
            )
        )

        btnHelp.setOnClickListener(
            KitchenUserActivityClickListener(
                22,
                fragment.tableOrdersPresenter.tableOrdersInteractor,
                fragment.requireActivity()
            )
        )

        // The OK listener receives both amount fields, the reason field, the dialog, the base
        // price, the activity and the presenter.
        btnOk.setOnClickListener(
            TableDiscountOkClickListener(
                fragment.tableOrdersPresenter.tableOrdersInteractor,
                etPercentage,
                etDiscountReason,
                etAmount,
                alertDialog,
                price,
                fragment.requireActivity(),
                fragment.tableOrdersPresenter
            )
        )

        // Touching outside cancels the dialog, which runs TableDiscountCancelListener. The cancel
        // button instead uses KitchenUserActivityClickListener with code 24.
        alertDialog.setCanceledOnTouchOutside(true)
        alertDialog.setOnCancelListener(TableDiscountCancelListener())

        btnCancel.setOnClickListener(KitchenUserActivityClickListener(
            alertDialog,
            fragment.tableOrdersPresenter.tableOrdersInteractor,
            24))

        // The reset button passes the three input fields and the dialog to
        // CashUserSettingsDialogClickListener.
        btnResetDiscount.setOnClickListener(
            CashUserSettingsDialogClickListener(
                fragment.tableOrdersPresenter.tableOrdersInteractor,
                fragment.requireActivity(),
                etPercentage,
                etAmount,
                etDiscountReason,
                fragment.tableOrdersPresenter,
                alertDialog
            )
        )
        // All listeners are attached before the dialog is shown.
        alertDialog.show()
    }

    /**
     * Builds the order-detail options dialog with edit, delete and discount buttons, each enabled
     * according to the user's authorizations.
     */
    private fun onOtherOptionsDetailClick(view: View) {
        TableOrdersFragment.logger.userAction(fragment.mainOrder!!.id, "MASA(${fragment.selectedtable!!.tableId}) SIPARIS DETAY EKRANINDA DIGER SECENEKLER tiklandi")
        fragment.tableOrdersPresenter.tableOrdersInteractor.inject()
        val builder = AlertDialog.Builder(fragment.requireActivity(), R.style.AlertDialogTheme)
        // This local view shadows the method parameter, and the buttons below are found in the
        // inflated layout.
        val view = fragment.requireActivity().layoutInflater.inflate(R.layout.fragment_table_orders_dialog_options_ondetail, null)
        builder.setView(view)
        val dialog = builder.create()

        val btnDiscount: Button        = view.findViewById<Button>(R.id.btnPopupDiscount)
        val btnPopupEdit: Button       = view.findViewById<Button>(R.id.btnPopupEdit)
        val btnPopupDelete: Button     = view.findViewById<Button>(R.id.btnPopupDelete)

        // Without EDIT_TABLE_ORDERS the edit button is dimmed and disabled; with it, the button is
        // fully opaque and enabled.
        if (!fragment.tableOrdersPresenter.tableOrdersInteractor.userService!!.
            isUserAuthorized(Constants.UserAuthorizations.EDIT_TABLE_ORDERS.getCode(), AppData.user.getId())) {
            btnPopupEdit.setAlpha(.5f);
            btnPopupEdit.setEnabled(false);
        }
        else
        {
            btnPopupEdit.setAlpha(1f);
            btnPopupEdit.setEnabled(true);
        }
        // Delete gets ReviewRatingClickListener code 11 only when the user holds
        // CANCEL_TABLE_ORDERS. Otherwise it is set up as unauthorized and gets no listener from
        // here.
        if (!fragment.tableOrdersPresenter.tableOrdersInteractor.userService!!.
            isUserAuthorized(Constants.UserAuthorizations.CANCEL_TABLE_ORDERS.getCode(), AppData.user.getId())  ) {
            TableOrdersInteractor.setupUnauthorizedButton(btnPopupDelete, fragment.requireActivity())
        }
        else
        {
            btnPopupDelete.setAlpha(1f);
            btnPopupDelete.setEnabled(true);
            // The order and table passed in are the ones the fragment holds when the dialog opens.
            btnPopupDelete.setOnClickListener(ReviewRatingClickListener(fragment.tableOrdersPresenter.tableOrdersInteractor as Any, dialog, fragment.mainOrder!!, fragment.tableOrdersPresenter, fragment.selectedtable!!, 11))
        }

        if (!fragment.tableOrdersPresenter.tableOrdersInteractor.userService!!.
            isUserAuthorized(Constants.UserAuthorizations.DISCOUNT.getCode(), AppData.user.getId())  ) {
            TableOrdersInteractor.setupUnauthorizedButton(btnDiscount, fragment.requireActivity())
        }
        else{
            // Discount uses the two-argument TableOrderOptionsClickListener, with the dialog and
            // the presenter.
            btnDiscount.setOnClickListener(TableOrderOptionsClickListener(dialog, fragment.tableOrdersPresenter))
        }

        // The edit listener is attached whatever the authorization. When the button was disabled
        // above, taps are not delivered to it.
        btnPopupEdit.setOnClickListener(ReviewRatingClickListener(fragment.tableOrdersPresenter.tableOrdersInteractor, dialog, fragment.mainOrder!!, fragment.tableOrdersPresenter, fragment.requireActivity(), fragment.selectedtable!!))

        // The dialog is shown only after all three buttons are set up.
        dialog.show()
    }
}
