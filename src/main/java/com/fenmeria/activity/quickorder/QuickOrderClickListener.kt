/*
 * Routes the clicks of the quick order screen's buttons through one listener class, choosing the
 * action by the integer given at construction. Each instance holds one QuickOrderFragment and one
 * classId, and onClick switches on classId to run inline code or a private helper. That code reads
 * and writes the fragment's views and the static state kept in AppData and QuickOrderFragment:
 * price, discount, tax, payment amounts and cart lists. Most amounts are derived as AppData.price
 * minus discountAmount plus taxAmount, so those fields must be current before a payment click
 * runs. Heavier work, such as saving an order or taking a partial payment, goes to the fragment's
 * presenter or to the QuickOrderInteractor cast from its zzb field, and several branches open
 * dialogs whose buttons get their own listener objects.
 */
package com.fenmeria.activity.quickorder

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bupos.R
import com.fenmeria.activity.DiscountInfoClickListener
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.onlineorders.OnlineOrdersFragment
import com.fenmeria.activity.report.DialogCancelClickListener
import com.fenmeria.calculationManager.CalculationHelper
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.util.ContextDialogClickListener
import com.fenmeria.util.DialogActionClickListener
import com.fenmeria.util.DiscountDialogInputFilter
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.HelpClickListener
import com.fenmeria.util.Util
import com.fenmeria.util.customerutil.CustomerPicker

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * One instance serves one button. classId is fixed at construction and picks the branch of
 * onClick, so each button of the same fragment needs its own listener instance. Values 0 to 28
 * have explicit branches, and any other value runs the numeric keypad handling in the else branch,
 * which reads btnSpecial's text as a quantity.
 */
class QuickOrderClickListener : View.OnClickListener {
    @JvmField
    val classId: Int
    /**
     * Declared nullable although the only constructor takes a non-null fragment. Every use goes
     * through !!, which throws NullPointerException if the field is null.
     */
    val fragment: QuickOrderFragment?

    constructor(fragment: QuickOrderFragment, classId: Int) {
        this.fragment = fragment
        this.classId = classId
    }


    /**
     * Raises the guest count shown in txtNumberOfCustomers by one and rewrites the per-guest share
     * of the amount due. Example: price 100, discount 10, tax 8 and a count of 2 become a count of
     * 3 and a share of 98 / 3 ≈ 32.67, formatted with the currency symbol. Any Throwable raised
     * inside, such as text that does not parse as an Int, is passed to Util.getErrorAndShowMsg and
     * its result is logged instead of propagating.
     */
    private fun increaseCustomerCount(v: View?) {
        QuickOrderFragment.logger.userAction("Kişi sayısı ARTTIR tiklandi")
        try {
            // The count is read back from the view text, so that text is the only place the guest
            // count lives here. A non-numeric or empty text throws NumberFormatException, which
            // the catch below handles.
            val customerCount =
                fragment!!.txtNumberOfCustomers.getText().toString().toInt()
            val newCustomerCount = customerCount + 1

            fragment!!.txtNumberOfCustomers.setText(newCustomerCount.toString() + "")
            // The prefix is the localized guest label followed by " : ", so the final text reads
            // like "<Guest> : 32.67" with the currency symbol added by the formatter.
            var label: String = LoginActivity.stringResources.getString(R.string.Guest)
            val countLabel = "$label : "
            label = countLabel
            // The amount due is price minus discount plus tax, divided by the new count. All
            // operands are Double, so there is no integer truncation of the share.
            val perPerson =
                (AppData.price - AppData.discountAmount + AppData.taxAmount) /
                        newCustomerCount
            val perPersonText = label + Util.formatPriceWithCurrencySymbol(perPerson)
            fragment!!.totalPerCount.setText(perPersonText)
        } catch (e: Throwable) {
            QuickOrderFragment.log.error(
                "btnIncreasePeopleCount error. " + Util.getErrorAndShowMsg(
                    e,
                    fragment!!.activity
                )
            )
        }
    }

    /**
     * Mirrors increaseCustomerCount but lowers the count, and it stops at one. When the count is
     * already 1 or lower, neither the count nor the per-guest text changes. Example: a count of 3
     * with an amount due of 90 becomes 2 and shows a share of 45.
     */
    private fun decreaseCustomerCount(v: View?) {
        QuickOrderFragment.logger.userAction("Kişi sayısı AZALT tiklandi")
        try {
            val customerCount =
                fragment!!.txtNumberOfCustomers.getText().toString().toInt()
            // This guard keeps the divisor at 1 or more on this path, so the per-guest division
            // below never divides by zero here.
            if (customerCount > 1) {
                val newCustomerCount = customerCount - 1
                fragment!!.txtNumberOfCustomers.setText(newCustomerCount.toString() + "")
                var label: String = LoginActivity.stringResources.getString(R.string.Guest)
                val countLabel = "$label : "
                label = countLabel
                val perPerson =
                    (AppData.price - AppData.discountAmount + AppData.taxAmount) /
                            newCustomerCount
                val perPersonText =
                    label + Util.formatPriceWithCurrencySymbol(perPerson)
                fragment!!.totalPerCount.setText(perPersonText)
            }
        } catch (e: Throwable) {
            QuickOrderFragment.log.error(
                "btnDecreasePeopleCount error. " + Util.getErrorAndShowMsg(
                    e,
                    fragment!!.activity
                )
            )
        }
    }

    /**
     * Puts the whole amount due into the meal ticket fields and empties the cash and credit
     * fields, so only the ticket type holds the total. The keyboard is closed before the try
     * block, so a failure in that call is not handled by the catch below.
     */
    private fun mealTicketPaymentClick(v: View?) {
        QuickOrderFragment.logger.userAction("Yemek Fisi odemesi tiklandi")
        Util.closeKeyboard(fragment!!.requireActivity())
        try {
            // The rounded amount due is passed to splitValues together with the whole-part and
            // decimal-part ticket views.
            QuickOrderFragment.splitValues(
                Util.FormatDecimalDouble(
                    AppData.price - AppData.discountAmount +
                            AppData.taxAmount
                ), fragment!!.tvTicketPaymentAmount, fragment!!.tvTicketPaymentAmountDecimal
            )
            // Focus moves to the ticket fields before the other fields are emptied. The clearFocus
            // calls at the end then drop focus from all six amount views, the ticket views
            // included.
            fragment!!.setViewOnFocusTicket()

            // The static cash and credit amounts are zeroed along with their views, so the stored
            // amounts match what is shown. ticketPaymentAmount itself is not assigned in this
            // method.
            QuickOrderFragment.cashPaymentAmount = 0.0
            QuickOrderFragment.creditPaymentAmount = 0.0
            fragment!!.tvCreditPaymentAmount.setText("")
            fragment!!.tvCashPaymentAmount.setText("")
            fragment!!.tvCreditPaymentAmountDecimal.setText("")
            fragment!!.tvCashPaymentAmountDecimal.setText("")
            fragment!!.tvCreditPaymentAmount.clearFocus()
            fragment!!.tvCreditPaymentAmountDecimal.clearFocus()
            fragment!!.tvCashPaymentAmount.clearFocus()
            fragment!!.tvCashPaymentAmountDecimal.clearFocus()
            fragment!!.tvTicketPaymentAmount.clearFocus()
            fragment!!.tvTicketPaymentAmountDecimal.clearFocus()
        } catch (e: Throwable) {
            QuickOrderFragment.log.error(
                "btnCreditPayment error. " + Util.getErrorAndShowMsg(
                    e,
                    fragment!!.activity
                )
            )
        }
    }

    /**
     * Follows the same flow as mealTicketPaymentClick with the roles swapped: the amount due goes
     * to the credit fields, and the cash and ticket fields are cleared. It logs directly through
     * the wrapped logger with the username and updatedOrderId. AppData.user!! is read before the
     * try block, so a missing user throws there without being caught.
     */
    private fun creditCardPaymentClick(v: View?) {
        val logger = QuickOrderFragment.logger
        val username = AppData.user!!.username
        val message = "Kredi karti odemesi tiklandi(" + fragment!!.updatedOrderId + ")"
        // The first {} receives the username and the second the message, which ends with the order
        // id in parentheses.
        logger.logger.info("{} userAction: {}", username, message)
        Util.closeKeyboard(fragment!!.requireActivity())
        try {
            QuickOrderFragment.splitValues(
                Util.FormatDecimalDouble(
                    AppData.price - AppData.discountAmount +
                            AppData.taxAmount
                ), fragment!!.tvCreditPaymentAmount, fragment!!.tvCreditPaymentAmountDecimal
            )
            // As in the ticket handler, focus is set on the credit views first and then cleared
            // from every amount view below.
            fragment!!.setViewOnFocusCredit()

            // Cash and ticket amounts are zeroed here, while creditPaymentAmount is left as it is.
            QuickOrderFragment.cashPaymentAmount = 0.0
            QuickOrderFragment.ticketPaymentAmount = 0.0
            fragment!!.tvTicketPaymentAmount.setText("")
            fragment!!.tvCashPaymentAmount.setText("")
            fragment!!.tvTicketPaymentAmountDecimal.setText("")
            fragment!!.tvCashPaymentAmountDecimal.setText("")
            fragment!!.tvCreditPaymentAmount.clearFocus()
            fragment!!.tvCreditPaymentAmountDecimal.clearFocus()
            fragment!!.tvCashPaymentAmount.clearFocus()
            fragment!!.tvCashPaymentAmountDecimal.clearFocus()
            fragment!!.tvTicketPaymentAmount.clearFocus()
            fragment!!.tvTicketPaymentAmountDecimal.clearFocus()
        } catch (e: Throwable) {
            QuickOrderFragment.log.error(
                "btnCreditPayment error. " + Util.getErrorAndShowMsg(
                    e,
                    fragment!!.activity
                )
            )
        }
    }

    /**
     * Lists every order in AppData.orderStack in a single-choice dialog. Each entry's text holds
     * the optional note, the completion time, the item count with the total, and one line per item
     * with its name and quantity but no price. orderWaitingList maps each row's index to its order
     * so that the item-click listener can resolve a tap back to the order.
     */
    private fun showWaitingOrders(v: View?) {
        QuickOrderFragment.logger.userAction("BEKLEYEN SIPARISLERI GOSTER tiklandi")
        val presenter = fragment!!.quickOrderPresenter
        var activity = fragment!!.requireActivity()
        // zzb is cast to QuickOrderInteractor, and a different runtime type throws
        // ClassCastException, which this method does not catch. inject() is called before
        // mealService and menuService are used in the loop.
        val quickInteractor = presenter.zzb as QuickOrderInteractor
        quickInteractor.inject()
        val orderWaitingList = HashMap<Int?, Order?>()
        val dialog = AlertDialog.Builder(
            activity, R.style.AlertDialogTheme
        )
        dialog.setTitle(LoginActivity.stringResources.getString(R.string.selectstackorder))
        @SuppressLint("SimpleDateFormat") val formatter: DateFormat =
            SimpleDateFormat(
                "dd.MM.yyy - kk:mm"
            )
        formatter.timeZone = TimeZone.getDefault()
        val waitingOrderArrayList = ArrayList<String?>()
        var numberOfWaitingOrder = 0
        // Both collections are filled in the same loop, so index i of waitingOrderArrayList
        // matches key i of orderWaitingList. An empty stack leaves both empty, and the dialog
        // still opens with only its title.
        for (stackOrder in AppData.orderStack) {
            val orderItemList = stackOrder.orderItemList
            // Either branch yields a 24-hour HH:mm:ss pattern, so each entry shows only the time
            // of day of stackOrder.completed, not its date.
            val sdf: SimpleDateFormat
            if (Locale.getDefault().language == "en") {
                sdf = SimpleDateFormat("HH:mm:ss")
            } else {
                sdf = SimpleDateFormat("HH:mm:ss")
            }
            val stringBuilder = StringBuilder()
            // The note line is added only when orderNote is neither null nor empty, and it is
            // followed by a newline so that the date starts on its own line.
            if (stackOrder.orderNote != null && stackOrder.orderNote != "") {
                stringBuilder.append(LoginActivity.stringResources.getString(R.string.note_or_name))
                stringBuilder.append(" ")
                stringBuilder.append(stackOrder.orderNote)
                stringBuilder.append("\n")
            }
            stringBuilder.append("*")
            stringBuilder.append(LoginActivity.stringResources.getString(R.string.Date))
            stringBuilder.append(": ")
            stringBuilder.append(sdf.format(stackOrder.completed))
            stringBuilder.append("\n*")
            // numOfItems counts order item rows, not summed quantities. Two rows of quantity 3
            // each show as (2).
            val numOfItems = orderItemList.size.toString() + ""

            // isSymbolOnLeft decides whether the currency symbol comes before or after the
            // formatted total. For a total of 12.5 with two rows, the line reads "<total
            // label>(2): <symbol> 12.50" in one case and "<total label>(2): 12.50 <symbol>" in the
            // other, depending on FormatDecimal's output.
            var forTitle: String?
            if (AppData.isSymbolOnLeft) {
                forTitle = LoginActivity.stringResources
                    .getString(R.string.TotalUPCASE) + "(" + numOfItems +
                        "): " + AppData.symbollocale + " " +
                        Util.FormatDecimal(
                            stackOrder.getTotalAmount().toDouble()
                        ) + "\n"
            } else {
                forTitle = (LoginActivity.stringResources
                    .getString(R.string.TotalUPCASE) + "(" + numOfItems +
                        "): " + Util.FormatDecimal(
                    stackOrder.getTotalAmount().toDouble()
                )) + " " + AppData.symbollocale + "\n"
            }


            stringBuilder.append(forTitle)
            for (orderItem in orderItemList) {
                // Items of type 1 are looked up through the meal history and every other type
                // through the menu history. Both lookups are keyed by itemId and itemHistoryId
                // together.
                if (orderItem.type == 1) {
                    val mealHistory = quickInteractor.mealService.getMealFromHistory(
                        orderItem.itemId, orderItem.itemHistoryId
                    )
                    // Stored quantities are divided by 1000 for display, so 2000 shows as 2 and
                    // 1500 as 1.5.
                    stringBuilder.append(" ->").append(mealHistory.mealName).append(" x ")
                        .append(Util.FormatDecimalForQuantity(orderItem.quantity / 1000.0))
                        .append(" \n") //price is not displayed.
                } else {
                    val menuHistory = quickInteractor.menuService.getMenuFromHistory(
                        orderItem.itemId,
                        orderItem.itemHistoryId
                    )
                    // The menu line uses the same layout and the same quantity scaling by 1000 as
                    // the meal line above.
                    stringBuilder.append(" ->").append(menuHistory.menuName).append(" x ")
                        .append(Util.FormatDecimalForQuantity(orderItem.quantity / 1000.0))
                        .append(" \n") //price is not displayed.
                }
            }

            waitingOrderArrayList.add(stringBuilder.toString() + "")
            // The post-increment stores the order under the current index and then advances it,
            // keeping each key equal to its row's position in the text list.
            orderWaitingList[numberOfWaitingOrder++] = stackOrder
        }
        // Row taps go to QuickOrderInteractorOnDialogItemClick, which receives the index-to-order
        // map, the presenter and 0. The map is passed through an unchecked cast to HashMap<Any?,
        // Any?>.
        dialog.setItems(
            waitingOrderArrayList.toTypedArray<CharSequence?>(),
            QuickOrderInteractorOnDialogItemClick(orderWaitingList as HashMap<Any?, Any?>, presenter, 0)
        )
        val myAlertDialog = dialog.create()
        myAlertDialog.show()
    }

    /**
     * Only logs and delegates. The fragment's updatePaymentInfoAndCloseKeyboard does all the work
     * for the cash button.
     */
    private fun cashPaymentClick(v: View?) {
        QuickOrderFragment.logger.userAction("Nakit odeme tiklandi")
        fragment!!.updatePaymentInfoAndCloseKeyboard()
    }

    /**
     * Opens the partial payment screen, with a confirmation dialog first whenever a discount is in
     * effect. Discounts are checked at three levels in order: AppData.discountAmount, then
     * AppData.discount, then the discount of the current table's main order. The screen opens
     * directly only when all three are absent or not positive. Example: discountAmount 0,
     * AppData.discount null and tableId -1 open it directly, while discountAmount 5 leads to the
     * warning dialog.
     */
    private fun partialPaymentClick(v: View?) {
        QuickOrderFragment.logger.userAction("Kismi odeme tiklandi")
        // When the literal flavor string equals the waiter flavor's description, a user without
        // the payment-receiving authorization gets the partial pay button disabled, and the method
        // stops there.
        if ("buposPlay" == Constants.FlavorType.WAITER.description) {
            if (!(fragment!!.userService).isUserAuthorized(
                    Constants.UserAuthorizations.RECEIVE_PAYMENT.code, AppData.user!!.id
                )
            ) {
                fragment!!.btnPayPartial.setEnabled(false)
                return
            }
        }
        // Without any discount the partial payment screen opens directly, otherwise a warning is shown first
        if (!(AppData.discountAmount > 0.0)) {
            // AppData.discount is consulted only when discountAmount is zero or negative. A
            // positive amount on that object still falls through to the warning dialog.
            val dis = AppData.discount
            if (dis == null || !(dis.amount > 0.0)) {
                // A negative tableId means no table is attached, so there is no table discount to
                // check.
                if (fragment!!.tableId < 0) {
                    fragment!!.openPartialPaymentScreenQuickOrder()
                    return
                }
                val table = (fragment!!.tableService).getTable(fragment!!.tableId)
                // A table id that resolves to no table is handled the same way as having no table
                // at all.
                if (table == null) {
                    fragment!!.openPartialPaymentScreenQuickOrder()
                    return
                }
                val mainOrder = fragment!!.getMainOrder(table)
                // Short-circuit evaluation matters here: discount is read only after mainOrder is
                // known to be non-null, and amount only after discount is.
                if (mainOrder == null
                    || mainOrder.discount == null
                    || !(mainOrder.discount.amount > 0.0)
                ) {
                    fragment!!.openPartialPaymentScreenQuickOrder()
                    return
                }
            }
        }
        // The task is created with 2 and handed to the OK button's DialogActionClickListener.
        // backFromPartialClick builds the same action class with 1 for its own refresh.
        val task = QuickOrderFragmentAction(fragment, 2)
        val dialog = AlertDialog.Builder(
            fragment!!.requireContext(), R.style.AlertDialogTheme
        )
        // Inflating with a null parent means the layout params on dialog_2button's root view are
        // not applied, and the dialog sizes the view itself.
        val itemView: View = fragment!!.getLayoutInflater()
            .inflate(R.layout.dialog_2button, null)
        dialog.setView(itemView)
        val txtMessage = itemView.findViewById<TextView>(R.id.txtMessage)

        val btnOk = itemView
            .findViewById<View?>(R.id.confirm_button) as Button
        val btnCancel = itemView
            .findViewById<View?>(R.id.cancel_button) as Button

        btnOk.setText(LoginActivity.stringResources.getString(R.string.ok))
        btnCancel.setText(LoginActivity.stringResources.getString(R.string.cancel))
        txtMessage.setText(LoginActivity.stringResources.getString(R.string.orderDiscountWarn))

        val alertDialog = dialog.create()
        // setCancelable(false) blocks dismissal by the back key and by outside taps, so the dialog
        // closes only through its two buttons' listeners.
        alertDialog.setCancelable(false)
        btnOk.setOnClickListener(
            DialogActionClickListener(
                fragment, task, alertDialog, 1
            )
        )
        btnCancel.setOnClickListener(
            DialogCancelClickListener(alertDialog, 0)
        )

        // The dialog is shown only while the activity is not finishing and the fragment is still
        // added. Showing a dialog on a finishing activity can fail with a bad window token.
        if (!(fragment!!.requireActivity()).isFinishing() && fragment!!.isAdded()) {
            alertDialog.show()
        }
    }

    /**
     * Leaves the partial payment view and resets all partial state so that the full order can be
     * paid again. The steps run in this order: hide the partial layout and show the main layout
     * for the current orientation, zero the partial amounts, update the partial tax display, clear
     * the paid and partial cart lists and each item's paidquantity, and run a fragment refresh.
     * Then AppData.price is rebuilt from the full cart before the summary, the order info and the
     * payment type selection are refreshed.
     */
    private fun backFromPartialClick(v: View?) {
        QuickOrderFragment.logger.userAction("GERI tusu tiklandi")
        fragment!!.llpartial.setVisibility(View.GONE)
        // Portrait shows llpos4 and landscape shows llpos3.
        if (!QuickOrderFragment.isOrientationLandscape()) {
            fragment!!.llpos4.setVisibility(View.VISIBLE)
        } else {
            fragment!!.llpos3.setVisibility(View.VISIBLE)
        }
        AppData.partialprice = 0.0
        fragment!!.cashPaymentAmountPartial = 0.0
        fragment!!.creditPaymentAmountPartial = 0.0
        fragment!!.ticketPaymentAmountPartial = 0.0

        // Called after AppData.partialprice and the three partial payment amounts are reset to
        // zero.
        fragment!!.updatePartialTaxUI()


        fragment!!.remainingAmoountPartial = 0.0
        AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear()
        // Resetting paidquantity on every cart item keeps items marked as paid during the
        // abandoned partial session from counting as paid afterwards.
        for (item in AppData.ORDER_CART_ITEM_LIST) {
            item.paidquantity = 0.0
        }
        AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear()
        // A click handler already runs on the UI thread, so runOnUiThread runs the action with 1
        // immediately instead of posting it. That refresh therefore happens before AppData.price
        // is recomputed below.
        fragment!!.requireActivity().runOnUiThread(
            QuickOrderFragmentAction(
                fragment, 1
            )
        )

        // The price is rebuilt from zero. Each row adds (unit price + unitoptionPrice) ×
        // mainquantity, using unitdiscountPrice instead of unitPrice when totaldiscountPrice is
        // positive. Example: unitPrice 10, unitdiscountPrice 8, option 2, mainquantity 3 and
        // totaldiscountPrice 6 give (8 + 2) × 3 = 30.
        AppData.price = 0.0
        for (i in AppData.ORDER_CART_ITEM_LIST.indices) {
            if (AppData.ORDER_CART_ITEM_LIST.get(i).totaldiscountPrice > 0) {
                AppData.price = AppData.price +
                        (AppData.ORDER_CART_ITEM_LIST.get(i).unitdiscountPrice +
                                AppData.ORDER_CART_ITEM_LIST.get(i).unitoptionPrice) *
                        AppData.ORDER_CART_ITEM_LIST.get(i).mainquantity
            } else {
                AppData.price = AppData.price +
                        (AppData.ORDER_CART_ITEM_LIST.get(i).unitPrice +
                                AppData.ORDER_CART_ITEM_LIST.get(i).unitoptionPrice) *
                        AppData.ORDER_CART_ITEM_LIST.get(i).mainquantity
            }
        }
        // The summary and the order info are refreshed only after the price loop, so both see the
        // rebuilt price.
        fragment!!.refreshSummaryAdapter()
        fragment!!.refreshOrderInfo()
        // In portrait, the payment image button's click handler is triggered programmatically.
        // Landscape skips this step.
        if (!QuickOrderFragment.isOrientationLandscape()) {
            fragment!!.imgBtnPayment.performClick()
        }
        // Runs last, after the price and the summary are up to date.
        fragment!!.selectFirstEnabledPaymentType()
    }

    /**
     * Finishes a partial payment through the interactor, or asks for confirmation first when the
     * partial credit amount exceeds the partial price plus tax. When lending mode is on and a
     * partial ticket amount is entered, an error alert is shown instead. Nothing happens when
     * partialprice is zero or less, or when AppData.orderType is 1.
     */
    private fun completePartialPaymentClick(v: View?) {
        QuickOrderFragment.logger.userAction("Kismi odemeyi TAMAMLA tiklandi")
        if (AppData.isPaymentTypeLending && fragment!!.ticketPaymentAmountPartial > 0.0) {
            GuiUtil.showAlert(
                fragment!!.requireContext(),
                LoginActivity.stringResources.getString(
                    R.string.partialpaymentquickordererror
                )
            )
        } else {
            if (AppData.partialprice > 0.0 && AppData.orderType != 1) {
                val presenter = fragment!!.quickOrderPresenter
                val order = fragment!!.getOrderData()
                val activity = fragment!!.requireActivity()
                val orderTypeInt = AppData.orderType
                // The interactor is cast from zzb and inject() is called before it or the dialog
                // listener below uses it.
                val interactor = presenter.zzb as QuickOrderInteractor
                interactor.inject()

                // Tax amount of the order, negative values count as zero
                val order_partialprice_withouttax =
                    (if (order.tax == null || order.tax.amount < 0.0) 0.0 else order.tax.amount)
                // With partialprice 50 and tax 4.5 the limit is 54.5. A partial credit of 60 opens
                // the confirmation dialog, while exactly 54.5 goes straight to doPartialPayment.
                if (order.creditPaymentAmountPartial >
                    (AppData.partialprice + order_partialprice_withouttax)
                ) {
                    val dialogCredit = AlertDialog.Builder(
                        activity, R.style.AlertDialogTheme
                    )
                    val itemView: View = activity.layoutInflater.inflate(R.layout.dialog_2button, null)
                    dialogCredit.setView(itemView)

                    val txtMessage = itemView.findViewById<TextView>(R.id.txtMessage)

                    val btnOk = itemView
                        .findViewById<View?>(R.id.confirm_button) as Button
                    val btnCancel = itemView
                        .findViewById<View?>(R.id.cancel_button) as Button

                    btnOk.setText(LoginActivity.stringResources.getString(R.string.ok))
                    btnCancel.setText(LoginActivity.stringResources.getString(R.string.cancel))
                    txtMessage.setText(LoginActivity.stringResources.getString(R.string.CreditPaymentAlert))

                    // The OK button hands the interactor, the dialog, the order, the presenter,
                    // the activity, the order type and 0 to QuickOrderInteractorOnButtonClick. The
                    // Cancel button only receives the dialog and 1.
                    val dialogOp = dialogCredit.create()
                    btnOk.setOnClickListener(
                        QuickOrderInteractorOnButtonClick(
                            interactor, dialogOp, order, presenter, activity, orderTypeInt, 0
                        )
                    )
                    btnCancel.setOnClickListener(DialogCancelClickListener(dialogOp, 1))
                    dialogOp.show()
                } else {
                    // Within the limit, the partial payment goes straight to the interactor
                    // without a dialog.
                    interactor.doPartialPayment(presenter, order, activity, orderTypeInt)
                }
            }
        }
    }

    /**
     * Same effect as classId 12: the presenter clears the order using the fragment's activity.
     */
    private fun cancelOrderClick(v: View?) {
        QuickOrderFragment.logger.userAction("IPTAL tiklandi")
        fragment!!.quickOrderPresenter.clearOrder(fragment!!.requireActivity())
    }

    /**
     * Dispatches on classId. Cases 0 to 14 are handled inline. Cases 15 to 28 forward to the
     * private helpers or to another view's performClick. Any other value treats btnSpecial's text
     * as a quantity typed on the numeric keypad.
     */
    override fun onClick(v: View?) {
        when (classId) {
            // Logs the choice and hands over to setScreenForAddressOrder without changing any
            // other state.
            0 -> {
                QuickOrderFragment.logger.userAction("KURYE secenegi tiklandi")
                fragment!!.setScreenForAddressOrder()
            }

            // Needs at least one user with the courier role code. With one or more, a customer
            // picker dialog opens. With none, a non-cancelable dialog states that such a user must
            // be added and offers a help button whose link depends on the flavor.
            1 -> {
                QuickOrderFragment.logger.userAction("PAKET SERVIS secenegi tiklandi")
                val userListRole = (fragment!!.userService)
                    .getUserList(Constants.RoleCode.COURIER.description)
                if (userListRole.size > 0) {
                    val fragmentManager =
                        (fragment!!.requireActivity()).getSupportFragmentManager()
                    val ft = fragmentManager.beginTransaction()
                    // The picker is created with 0 and the localized select-customer title, and it
                    // is shown under the tag CUSTOMER_PICKER.
                    val customerPicker = CustomerPicker.newInstance(
                        0,
                        LoginActivity.stringResources.getString(R.string.selectCustomer)
                    )
                    // The listener is set after newInstance and before show.
                    // CustomerPickedListener receives both the fragment and the picker itself.
                    customerPicker.listener = CustomerPickedListener(
                        fragment,
                        customerPicker
                    )
                    customerPicker.show(ft, "CUSTOMER_PICKER")
                } else {
                    // The placeholder "XXX" in the localized message is replaced by the courier
                    // role's description.
                    val message = LoginActivity.stringResources
                        .getString(R.string.UserManagement_ContText1)
                        .replace("XXX", Constants.Role.COURIER.getDescription())
                    val lang = Locale.getDefault().language
                    // url stays empty when the literal flavor string matches none of the four
                    // flavor descriptions, and the help button is still wired with that empty
                    // value.
                    var url = ""
                    if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription() ||
                        "buposPlay" == Constants.FlavorType.REPOS.getDescription()
                    ) {
                        // Within each flavor group, both language branches append the device
                        // language code as the lang query parameter.
                        if (lang == "tr") {
                            url = "https://help-one.example/en-help-center/how-to-add-courier-user/?lang=" +
                                    Locale.getDefault().language
                        } else {
                            url =
                                "https://help-one.example/en-help-center/how-to-add-courier-user/?lang=" +
                                        Locale.getDefault().language
                        }
                    } else if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.getDescription() ||
                        "buposPlay" == Constants.FlavorType.BUPOS.getDescription()
                    ) {
                        if (lang == "tr") {
                            url =
                                "https://help-two.example/help-center/how-to-add-courrier-user/?lang=" +
                                        Locale.getDefault().language
                        } else {
                            url =
                                "https://help-two.example/help-center/how-to-add-courrier-user/?lang=" +
                                        Locale.getDefault().language
                        }
                    }

                    val context = fragment!!.requireContext()
                    val inflater = LayoutInflater.from(context)
                    val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
                    val dialogView = inflater.inflate(R.layout.dialog_with_helpbtn, null)
                    builder.setView(dialogView)
                    val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                    val btnOk = dialogView.findViewById<View?>(R.id.confirm_button) as Button
                    val btnHelp = dialogView.findViewById<View?>(R.id.btnHelp) as ImageButton
                    btnOk.setText(LoginActivity.stringResources.getString(R.string.ok))
                    txtMessage.setText(message)
                    val alertDialog = builder.create()
                    alertDialog.setCancelable(false)
                    // HelpClickListener receives the chosen url and the context. The OK button's
                    // ContextDialogClickListener receives the context, the dialog and 20.
                    btnHelp.setOnClickListener(HelpClickListener(0, url, context))
                    btnOk.setOnClickListener(ContextDialogClickListener(context, alertDialog, 20))
                    // The context is cast to Activity to check isFinishing, and the dialog is
                    // shown only while that activity is not finishing.
                    if (!(context as Activity).isFinishing()) {
                        alertDialog.show()
                    }
                }
            }

            // Logs the choice and hands over to setScreenForRestOrder.
            2 -> {
                QuickOrderFragment.logger.userAction("GEL AL secenegi tiklandi")
                fragment!!.setScreenForRestOrder()
            }

            // Resets the search box to its empty state: text, focus, the shared search result
            // list, hint and both text colors. Clearing AppData.searchedOrderProductList together
            // with the text keeps an earlier result list from outliving the search.
            3 -> {
                QuickOrderFragment.logger.userAction("ARAMAYI TEMIZLE tiklandi")
                fragment!!.edtSearch.setText("")
                fragment!!.edtSearch.clearFocus()
                AppData.searchedOrderProductList.clear()
                fragment!!.edtSearch.setHint(
                    LoginActivity.stringResources.getString(R.string.Hint_Search_Tablet)
                )
                fragment!!.edtSearch.setTextColor(
                    LoginActivity.stringResources.getColor(R.color.login_text_color)
                )
                fragment!!.edtSearch.setHintTextColor(
                    LoginActivity.stringResources.getColor(R.color.login_text_color_flu)
                )
            }

            // The flag is set before openCustomOrDefaultKeyboard is called, so it is already in
            // place when the keyboard opens. Case 6 is the same with the flag set to false.
            4 -> {
                QuickOrderFragment.logger.userAction("Nakit odeme ondalik deger giris alani tiklandi")
                AppData.isCustomKeybordAmountDecimalEnable = true
                fragment!!.openCustomOrDefaultKeyboard()
            }

            // Cancels sales tax for this sale and redraws the whole payment summary: the tax
            // fields are zeroed, the price is rebuilt from the cart, and the totals, discount, tax
            // label, per-guest share, remaining or change amount and total paid are all rewritten.
            // Every amount below reads AppData.taxAmount, so the tax reset has to come first.
            5 -> {
                QuickOrderFragment.logger.userAction("Vergiyi iptal tikladi")
                // The case 7, 8 and 10 branches pass these two flags to
                // CalculationHelper.calculateTaxAmount, so later partial tax calculations also see
                // the cancellation.
                AppData.isSaleTaxCanceled = true
                AppData.isSaleTaxSelected = false
                // INVISIBLE hides the tax line but keeps its space in the layout, unlike GONE.
                fragment!!.llTaxLine.setVisibility(View.INVISIBLE)

                // Only portrait rebuilds the top of the tablet payment screen here.
                if (!QuickOrderFragment.isOrientationLandscape()) {
                    fragment!!.createTabletPaymentScreenTop()
                }
                AppData.tax = null
                AppData.taxAmounttoDB = 0.0
                AppData.taxAmounttoShow = 0.0
                AppData.taxAmount = 0.0
                AppData.price = 0.0
                // Same rebuild as in backFromPartialClick. With tax now zero, the amount due
                // becomes price minus discount.
                for (i in AppData.ORDER_CART_ITEM_LIST.indices) {
                    if (AppData.ORDER_CART_ITEM_LIST.get(i).totaldiscountPrice > 0) {
                        AppData.price = AppData.price +
                                (AppData.ORDER_CART_ITEM_LIST.get(i).unitdiscountPrice +
                                        AppData.ORDER_CART_ITEM_LIST.get(i).unitoptionPrice) *
                                AppData.ORDER_CART_ITEM_LIST.get(i).mainquantity
                    } else {
                        AppData.price = AppData.price +
                                (AppData.ORDER_CART_ITEM_LIST.get(i).unitPrice +
                                        AppData.ORDER_CART_ITEM_LIST.get(i).unitoptionPrice) *
                                AppData.ORDER_CART_ITEM_LIST.get(i).mainquantity
                    }
                }
                // Example with price 40 and discount 5: the subtotal shows 40, the amount to pay
                // shows 35, and the total shows 40.
                fragment!!.tvtotal.setText(
                    "(" + LoginActivity.stringResources.getString(R.string.Subtotal) + " : " +
                            Util.formatPriceWithCurrencySymbol(
                                AppData.price
                            ) + ")"
                )
                fragment!!.tvTotalAccount.setText(
                    LoginActivity.stringResources
                        .getString(R.string.Amount_to_Paid) + " : " +
                            Util.formatPriceWithCurrencySymbol(
                                AppData.price - AppData.discountAmount + AppData.taxAmount
                            )
                )
                fragment!!.tvMidSum.setText(
                    LoginActivity.stringResources.getString(R.string.Total) + " : " +
                            Util.formatPriceWithCurrencySymbol(AppData.price)
                )

                fragment!!.tvDiscount.setText(
                    LoginActivity.stringResources.getString(R.string.Discount_Amount) +
                            " " + Util.formatPriceWithCurrencySymbol(AppData.discountAmount)
                )
                // The tax label is rewritten only when AppData.saleTax is non-null, and it is
                // built from taxAmounttoShow, which is now 0.
                if (AppData.saleTax != null) {
                    val taxLabel = QuickOrderFragment.formatTaxLabel(
                        AppData.saleTax, AppData.taxAmounttoShow
                    )
                    fragment!!.tvTaxAmount.setText(taxLabel)
                }
                // Uses the current guest count without changing it, read from the view text as in
                // increaseCustomerCount.
                val customerCount =
                    fragment!!.txtNumberOfCustomers.getText().toString().toInt()
                var label: String = LoginActivity.stringResources.getString(R.string.Guest)
                val countLabel = "$label : "
                label = countLabel
                val perPerson =
                    (AppData.price - AppData.discountAmount + AppData.taxAmount) /
                            customerCount
                val perPersonText =
                    label + Util.formatPriceWithCurrencySymbol(perPerson)
                fragment!!.totalPerCount.setText(perPersonText)

                QuickOrderFragment.remainingAmount = 0.0


                // The remaining amount is the rounded price minus discount plus tax, minus the sum
                // of all three payment amounts, and the result is rounded again. Example: price
                // 40, discount 5 and cash 50 give -15, so the change shows 15 and the remaining
                // field shows "-".
                QuickOrderFragment.remainingAmount = Util.FormatDecimalDouble(Util.FormatDecimalDouble(AppData.price) -
                        AppData.discountAmount + AppData.taxAmount -
                        (QuickOrderFragment.cashPaymentAmount + QuickOrderFragment.creditPaymentAmount +
                                QuickOrderFragment.ticketPaymentAmount))
                // A negative value shows change, zero shows "-" in both fields, and a positive
                // value shows the remainder. Each case then calls the matching bottom-screen check
                // on the fragment.
                if (QuickOrderFragment.remainingAmount < 0) {
                    fragment!!.tvChangePayment.setText(
                        Util.formatPriceWithCurrencySymbol(
                            -QuickOrderFragment.remainingAmount
                        )
                    )
                    fragment!!.tvRemainPayment.setText("-")
                    fragment!!.checkTabletPaymentScreenBotNoRemain()
                } else if (QuickOrderFragment.remainingAmount == 0.0) {
                    fragment!!.tvRemainPayment.setText("-")
                    fragment!!.tvChangePayment.setText("-")
                    fragment!!.checkTabletPaymentScreenBotNoChange()
                } else {
                    fragment!!.tvRemainPayment.setText(
                        Util.formatPriceWithCurrencySymbol(
                            QuickOrderFragment.remainingAmount
                        )
                    )
                    fragment!!.tvChangePayment.setText("-")
                    fragment!!.checkTabletPaymentScreenBotNoChange()
                }
                // When neither credit nor ticket holds an amount, the new amount due is passed to
                // updateSinglePaymentAmount. Otherwise the split amounts stay as they were
                // entered.
                if (QuickOrderFragment.creditPaymentAmount == 0.0 && QuickOrderFragment.ticketPaymentAmount == 0.0) {
                    fragment!!.updateSinglePaymentAmount(
                        Util.FormatDecimalDouble(AppData.price - AppData.discountAmount + AppData.taxAmount)
                    )
                    // In landscape, focus is also cleared from llx.
                    if (QuickOrderFragment.isOrientationLandscape()) {
                        fragment!!.llx.clearFocus()
                    }
                }
                fragment!!.tvTotalPayment.setText(
                    Util.formatPriceWithCurrencySymbol(
                        QuickOrderFragment.cashPaymentAmount +
                                QuickOrderFragment.creditPaymentAmount + QuickOrderFragment.ticketPaymentAmount
                    )
                )
                // The number in parentheses is the count of cart rows, not of units.
                fragment!!.txtOrderSummary.setText(
                    LoginActivity.stringResources
                        .getString(R.string.Order_Summary) + " (" + AppData.ORDER_CART_ITEM_LIST.size + ")"
                )
                fragment!!.tvCreditPaymentAmount.clearFocus()
            }

            6 -> {
                QuickOrderFragment.logger.userAction("Nakit odeme deger giris alani tiklandi")
                AppData.isCustomKeybordAmountDecimalEnable = false
                fragment!!.openCustomOrDefaultKeyboard()
            }

            // Partial meal ticket payment, run only when hasPartialProducts() is true. Tax is
            // recalculated for the partial price, the partial amount plus that tax goes into the
            // partial ticket fields, and the partial credit and cash fields are emptied. Cases 8
            // and 10 follow the same steps for credit and cash.
            7 -> {
                Util.closeKeyboard(fragment!!.requireActivity())
                QuickOrderFragment.logger.userAction("Kısmı yemek fişi ödemesine tıklandı ")
                if (QuickOrderFragment.hasPartialProducts()) {
                    try {
                        val isHasWarn = AppData.hasShownSubscriptionWarning

                        val partialPretax = AppData.partialprice

                        // calculateTaxAmount receives the fragment's tax order, the partial
                        // pre-tax price, the settings service and both sale tax flags. The result
                        // is applied before splitValues reads AppData.taxAmount, so any tax update
                        // made by applyTaxResultAndUpdateUI is included in the split.
                        val result = CalculationHelper.calculateTaxAmount(
                            fragment!!.getOrderForTaxCalculation(), partialPretax,
                            fragment!!.settingsService,
                            AppData.isSaleTaxCanceled, AppData.isSaleTaxSelected
                        )
                        fragment!!.applyTaxResultAndUpdateUI(result)

                        // Example: partialprice 20 and taxAmount 1.6 put 21.6 into the partial
                        // ticket fields.
                        QuickOrderFragment.splitValues(
                            AppData.partialprice + AppData.taxAmount,
                            fragment!!.tvTicketPaymentAmountPartial,
                            fragment!!.tvTicketPaymentAmountDecimalPartial
                        )
                        fragment!!.setViewOnFocusTicketPartial()
                        fragment!!.tvCreditPaymentAmountPartial.setText("")
                        fragment!!.tvCashPaymentAmountPartial.setText("")
                        fragment!!.tvCreditPaymentAmountDecimalPartial.setText("")
                        fragment!!.tvCashPaymentAmountDecimalPartial.setText("")
                        fragment!!.tvCreditPaymentAmountPartial.clearFocus()
                        fragment!!.tvCreditPaymentAmountDecimalPartial.clearFocus()
                        fragment!!.tvCashPaymentAmountPartial.clearFocus()
                        fragment!!.tvCashPaymentAmountDecimalPartial.clearFocus()
                        fragment!!.tvTicketPaymentAmountPartial.clearFocus()
                        fragment!!.tvTicketPaymentAmountDecimalPartial.clearFocus()
                    } catch (e: Throwable) {
                        // Any Throwable from the tax calculation or the view updates is passed to
                        // Util.getErrorAndShowMsg, and its result is logged.
                        QuickOrderFragment.log.error(
                            "btnMealPlugPaymentPartial error. " + Util.getErrorAndShowMsg(
                                e, fragment!!.activity
                            )
                        )
                    }
                }
            }

            // Same steps as case 7, except the partial credit fields receive the amount and the
            // partial ticket and cash fields are emptied.
            8 -> {
                Util.closeKeyboard(fragment!!.requireActivity())
                QuickOrderFragment.logger.userAction("Kısmı kredi ödemesine tıklandı ")
                if (QuickOrderFragment.hasPartialProducts()) {
                    try {
                        val isHasWarn = AppData.hasShownSubscriptionWarning

                        val partialPretax = AppData.partialprice

                        val result = CalculationHelper.calculateTaxAmount(
                            fragment!!.getOrderForTaxCalculation(), partialPretax,
                            fragment!!.settingsService,
                            AppData.isSaleTaxCanceled, AppData.isSaleTaxSelected
                        )
                        // As in case 7, the tax result is applied before the credit split reads
                        // AppData.taxAmount.
                        fragment!!.applyTaxResultAndUpdateUI(result)

                        QuickOrderFragment.splitValues(
                            AppData.partialprice + AppData.taxAmount,
                            fragment!!.tvCreditPaymentAmountPartial,
                            fragment!!.tvCreditPaymentAmountDecimalPartial
                        )
                        fragment!!.setViewOnFocusCreditPartial()
                        fragment!!.tvTicketPaymentAmountPartial.setText("")
                        fragment!!.tvCashPaymentAmountPartial.setText("")
                        fragment!!.tvTicketPaymentAmountDecimalPartial.setText("")
                        fragment!!.tvCashPaymentAmountDecimalPartial.setText("")
                        fragment!!.tvCreditPaymentAmountPartial.clearFocus()
                        fragment!!.tvCreditPaymentAmountDecimalPartial.clearFocus()
                        fragment!!.tvCashPaymentAmountPartial.clearFocus()
                        fragment!!.tvCashPaymentAmountDecimalPartial.clearFocus()
                        fragment!!.tvTicketPaymentAmountPartial.clearFocus()
                        fragment!!.tvTicketPaymentAmountDecimalPartial.clearFocus()
                    } catch (e: Throwable) {
                        QuickOrderFragment.log.error(
                            "btnCreditPaymentPartial error. " + Util.getErrorAndShowMsg(
                                e, fragment!!.activity
                            )
                        )
                    }
                }
            }

            // Toggles the product view between card and list. The button icon switches to the
            // other style's image, the stored mode flips, and the pager adapter, if one is set, is
            // told to redraw. A stored value that matches neither description leaves everything
            // unchanged.
            9 -> {
                QuickOrderFragment.logger.userAction("GORUNUM DEGISTIRILDI ")
                if (AppData.listOrCardQuickOrder == Constants.ListType.CARD.getDescription()) {
                    fragment!!.imgBtnChangeView.setBackground(
                        ContextCompat.getDrawable(
                            fragment!!.requireContext(), R.drawable.card_list_big_icon
                        )
                    )

                    AppData.listOrCardQuickOrder = Constants.ListType.LIST.getDescription()
                    // notifyDataSetChanged is skipped while the shared pager has no adapter.
                    if (QuickOrderFragment.mViewPager.getAdapter() != null) {
                        QuickOrderFragment.mViewPager.getAdapter()!!.notifyDataSetChanged()
                    }
                } else if (AppData.listOrCardQuickOrder == Constants.ListType.LIST.getDescription()) {
                    fragment!!.imgBtnChangeView.setBackground(
                        ContextCompat.getDrawable(
                            fragment!!.requireContext(),
                            R.drawable.ic_menu_simple_list_24px
                        )
                    )
                    AppData.listOrCardQuickOrder = Constants.ListType.CARD.getDescription()
                    if (QuickOrderFragment.mViewPager.getAdapter() != null) {
                        QuickOrderFragment.mViewPager.getAdapter()!!.notifyDataSetChanged()
                    }
                }
            }

            // Same steps as case 7, except the partial cash fields receive the amount and the
            // partial ticket and credit fields are emptied.
            10 -> {
                Util.closeKeyboard(fragment!!.requireActivity())
                QuickOrderFragment.logger.userAction("Kısmı nakit ödeme tıklandı ")
                if (QuickOrderFragment.hasPartialProducts()) {
                    try {
                        val isHasWarn = AppData.hasShownSubscriptionWarning

                        val partialPretax = AppData.partialprice

                        val result = CalculationHelper.calculateTaxAmount(
                            fragment!!.getOrderForTaxCalculation(), partialPretax,
                            fragment!!.settingsService,
                            AppData.isSaleTaxCanceled, AppData.isSaleTaxSelected
                        )
                        fragment!!.applyTaxResultAndUpdateUI(result)

                        QuickOrderFragment.splitValues(
                            AppData.partialprice + AppData.taxAmount,
                            fragment!!.tvCashPaymentAmountPartial,
                            fragment!!.tvCashPaymentAmountDecimalPartial
                        )
                        fragment!!.setViewOnFocusCashPartial()
                        fragment!!.tvTicketPaymentAmountPartial.setText("")
                        fragment!!.tvCreditPaymentAmountPartial.setText("")
                        fragment!!.tvTicketPaymentAmountDecimalPartial.setText("")
                        fragment!!.tvCreditPaymentAmountDecimalPartial.setText("")
                        fragment!!.tvCreditPaymentAmountPartial.clearFocus()
                        fragment!!.tvCreditPaymentAmountDecimalPartial.clearFocus()
                        fragment!!.tvCashPaymentAmountPartial.clearFocus()
                        fragment!!.tvCashPaymentAmountDecimalPartial.clearFocus()
                        fragment!!.tvTicketPaymentAmountPartial.clearFocus()
                        fragment!!.tvTicketPaymentAmountDecimalPartial.clearFocus()
                    } catch (e: Throwable) {
                        QuickOrderFragment.log.error(
                            "btnCashPaymentPartial error. " + Util.getErrorAndShowMsg(
                                e, fragment!!.activity
                            )
                        )
                    }
                }
            }

            // Completes the order screen according to order_action_type. An online order update
            // goes back to the online orders list, a table quick order inserts a table order, a
            // table update updates it, and a table order add goes to the interactor. Any other
            // action type only writes the info log line.
            11 -> {
                QuickOrderFragment.log.info("QuickOrderFragment-> btnOrderComplete-> setOnClickListener")
                if (fragment!!.order_action_type == Constants.OrderActionType.ONLINE_ORDER_UPDATE.getCode()) {
                    // The action bar is set before frame_container is replaced with a new
                    // OnlineOrdersFragment. commit() schedules the replacement rather than running
                    // it at once, and no back stack entry is added.
                    fragment!!.manageActionBar(
                        R.drawable.delivery_van_big_icon,
                        LoginActivity.stringResources.getString(R.string.onlineMarketsetting)
                    )
                    val fragmentManager =
                        (fragment!!.requireActivity()).getSupportFragmentManager()
                    val transaction =
                        fragmentManager.beginTransaction().replace(
                            R.id.frame_container, OnlineOrdersFragment(), null
                        )
                    transaction.commit()
                } else if (fragment!!.order_action_type == Constants.OrderActionType.TABLE_QUICK_ORDER.getCode()) {
                    // In this branch the order is inserted before the user action is logged. In
                    // the update and add branches, the log comes first.
                    fragment!!.quickOrderPresenter.insertTableOrder(
                        fragment!!.getOrderData(), fragment!!.requireActivity(), fragment!!.tableId
                    )
                    QuickOrderFragment.logger.userAction(
                        fragment!!.updatedOrderId, "MASA(" + fragment!!.tableId + ") YENI SIPARIS tiklandi"
                    )
                } else if (fragment!!.order_action_type == Constants.OrderActionType.TABLE_UPDATE.getCode()) {
                    QuickOrderFragment.logger.userAction(
                        fragment!!.updatedOrderId, "MASA(" + fragment!!.tableId + ") SIPARIS GUNCELLE tiklandi"
                    )
                    val order = fragment!!.getOrderData()

                    fragment!!.quickOrderPresenter.updateTableOrder(
                        order, fragment!!.requireActivity(), fragment!!.tableId
                    )
                } else if (fragment!!.order_action_type == Constants.OrderActionType.TABLE_ORDER_ADD.getCode()) {
                    QuickOrderFragment.logger.userAction(
                        fragment!!.updatedOrderId, "MASA(" + fragment!!.tableId + ") URUN EKLE GUNCELLE tiklandi"
                    )

                    // The presenter, the order data, the activity and the table id are each read
                    // into locals once, then passed to addTableOrder on the interactor cast from
                    // zzb.
                    val presenterAdd = fragment!!.quickOrderPresenter
                    val orderAdd = fragment!!.getOrderData()
                    val activityAdd = fragment!!.requireActivity()
                    val tableIdAdd = fragment!!.tableId

                    (presenterAdd.zzb as QuickOrderInteractor).addTableOrder(
                        presenterAdd, orderAdd, activityAdd, tableIdAdd
                    )
                }
            }

            // Same effect as cancelOrderClick: the presenter clears the order using the fragment's
            // activity.
            12 -> {
                QuickOrderFragment.logger.userAction("Siparis Ozeti ekraninda VAZGEC tiklandi")
                fragment!!.quickOrderPresenter
                    .clearOrder(fragment!!.requireActivity())
            }

            // Opens the discount dialog. The percentage and amount fields get input filters, are
            // prefilled from any existing discount, and are each watched by a DiscountTextWatcher.
            // OK and reset use the two constructors of DiscountApplyClickListener, Cancel uses
            // DialogActionClickListener, and outside taps cancel through DiscountCancelListener.
            13 -> {
                QuickOrderFragment.logger.userAction("Siparis Ozeti ekraninda INDIRIM tiklandi")
                val presenter = fragment!!.quickOrderPresenter
                val activity = fragment!!.requireActivity()
                val interactor = presenter.zzb as QuickOrderInteractor
                val li = LayoutInflater.from(activity)

                val promptsView =
                    li.inflate(R.layout.dialog_discount, null)
                val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                // A blank centered TextView serves as the custom title, and nothing here sets its
                // text.
                val title = TextView(activity)
                title.gravity = Gravity.CENTER

                builder.setCustomTitle(title)

                val btnOk = promptsView
                    .findViewById<View?>(R.id.btnOk) as Button
                val btnReset = promptsView
                    .findViewById<View?>(R.id.btnResetDiscount) as Button
                val btnCancel = promptsView
                    .findViewById<View?>(R.id.btnCancel) as Button
                val txtDiscountPercentage = promptsView
                    .findViewById<View?>(R.id.txtDiscountPercentage) as EditText
                val txtDiscount = promptsView
                    .findViewById<View?>(R.id.txtDiscountAmount) as EditText

                // The percentage field's filter is built with 3, the configured decimal digits and
                // a cap of 100.0.
                txtDiscountPercentage.setFilters(
                    arrayOf<InputFilter?>(
                        DiscountDialogInputFilter(
                            3,
                            AppData.decimalDigits, 100.0
                        )
                    )
                )
                // A zero or negative price is clamped to 0.0, so the amount filter's upper limit
                // is never negative.
                val mPrice = if (AppData.price > 0) AppData.price else 0.0

                txtDiscount.setFilters(
                    arrayOf<InputFilter?>(
                        DiscountDialogInputFilter(
                            15,
                            AppData.decimalDigits, mPrice
                        )
                    )
                )
                val txtDiscountReferens = promptsView
                    .findViewById<View?>(R.id.txtDiscountReference) as EditText
                val tvDiscountPercentage = promptsView
                    .findViewById<View?>(R.id.tvDiscountPercentage) as TextView
                val tvCurrency = promptsView
                    .findViewById<View?>(R.id.tvCurrency) as TextView


                val btnHelp = promptsView
                    .findViewById<View?>(R.id.btnHelp) as ImageButton

                //set currs symbol and %
                tvCurrency.setText(AppData.symbollocale)
                // Appends "(<Maximum label>%<level>)" to the label's existing text. With a
                // discount level of 20, the suffix reads "(<Maximum label>%20)".
                tvDiscountPercentage.setText(
                    tvDiscountPercentage.getText().toString() +
                            "(" +
                            LoginActivity.stringResources.getString(R.string.Maximum) +
                            "%" + AppData.cashRegisterDiscountLevel + ")"
                )
                builder.setView(promptsView)

                val alert = builder.create()
                // With a positive discount, the interactor's fields and both inputs start from
                // AppData's discount. Otherwise the interactor's fields are zeroed and both inputs
                // emptied. This prefill happens before the watchers are added below, so these
                // writes do not reach DiscountTextWatcher.
                if (AppData.discountAmount > 0) {
                    interactor.discountAmount = AppData.discountAmount
                    interactor.discountPercentage = AppData.discountPerc
                    txtDiscount.setText(Util.FormatDecimalNoGrouping(AppData.discountAmount))
                    txtDiscountPercentage.setText(
                        Util.FormatDecimalNoGrouping(
                            AppData.discountPerc
                        )
                    )
                } else {
                    interactor.discountAmount = 0.0
                    interactor.discountPercentage = 0.0
                    txtDiscount.setText("")
                    txtDiscountPercentage.setText("")
                }

                // Each watcher receives the field it watches, the other field and the interactor.
                // The percentage side is built with 0 and the amount side with 1.
                txtDiscountPercentage.addTextChangedListener(
                    DiscountTextWatcher(interactor, txtDiscountPercentage, txtDiscount, 0)
                )
                txtDiscount.addTextChangedListener(
                    DiscountTextWatcher(interactor, txtDiscount, txtDiscountPercentage, 1)
                )

                btnHelp.setOnClickListener(
                    DiscountInfoClickListener(
                        19,
                        interactor,
                        activity
                    )
                )
                // OK receives both inputs, the reference field, the dialog, the activity and the
                // presenter. The reset button below uses the other constructor with the same
                // objects in a different order.
                btnOk.setOnClickListener(
                    DiscountApplyClickListener(
                        interactor, txtDiscountPercentage, txtDiscountReferens, txtDiscount, alert, activity, presenter
                    )
                )
                // Outside taps cancel the dialog, and cancellation goes to DiscountCancelListener.
                // The Cancel button instead goes to DialogActionClickListener with 2.
                alert.setCanceledOnTouchOutside(true)
                alert.setOnCancelListener(
                    DiscountCancelListener(interactor, presenter)
                )

                btnCancel.setOnClickListener(
                    DialogActionClickListener(
                        interactor, presenter, alert, 2
                    )
                )
                btnReset.setOnClickListener(
                    DiscountApplyClickListener(
                        interactor, activity, txtDiscountPercentage, txtDiscount, txtDiscountReferens, presenter, alert
                    )
                )
                alert.show()
            }

            // Completes payment for the full order in stages. First come lending checks on the
            // static ticket amount, then the table-order permission check, then lending checks
            // again on the order's ticket amount, then the waiter authorization. After that come
            // the credit overpay and change overpay confirmations, and finally an insert or update
            // when nothing remains to be paid.
            14 -> {
                QuickOrderFragment.log.info("QuickOrderFragment-> btnCompleteOrder-> setOnClickListener")
                QuickOrderFragment.logger.userAction("Odeme ekraninda TAMAMLA tiklandi")
                // With lending mode on and a ticket amount entered, a missing customer opens the
                // customer dialog, and a customer not yet confirmed for lending goes to
                // confirmLendOrder. Both paths return before anything is saved, and isLendingOrder
                // is set to false when no customer is set.
                if (AppData.isPaymentTypeLending && QuickOrderFragment.ticketPaymentAmount > 0) {
                    if (AppData.customer == null) {
                        AppData.isLendingOrder = false
                        val quickOrderPresenter = fragment!!.quickOrderPresenter
                        val activity = fragment!!.requireActivity()
                        (quickOrderPresenter.zzb as QuickOrderInteractor).showCustomerDialog(
                            activity, quickOrderPresenter
                        )
                        return
                    }
                    if (!AppData.isLendingOrder) {
                        val quickOrderPresenter = fragment!!.quickOrderPresenter
                        val activity = fragment!!.requireActivity()
                        QuickOrderInteractor.confirmLendOrder(
                            activity, AppData.customer, fragment!!.getOrderData(),
                            quickOrderPresenter
                        )
                        QuickOrderFragment.log.info(
                            "UserEvent: Hizli Siparis odemesi(Musteri:{}) alindi", AppData.customer
                        )
                        return
                    }
                }
                val presenter = fragment!!.quickOrderPresenter
                val order = fragment!!.getOrderData()
                val activity = fragment!!.requireActivity()
                val orderTypeInt = AppData.orderType
                val interactor = presenter.zzb as QuickOrderInteractor
                val interactorLog = interactor.log
                interactor.inject()
                // Orders that are not table orders pass straight through. Table orders continue
                // only if ensureWaiterTableOrderAllowed returns true, and otherwise the branch
                // jumps to the final log line.
                if (orderTypeInt != Constants.OrderType.TABLE_ORDER.getCode()
                    || interactor.ensureWaiterTableOrderAllowed(activity)
                ) {
                    // This check reads order.ticketPaymentAmount from getOrderData, whereas the
                    // earlier one read the static QuickOrderFragment.ticketPaymentAmount.
                    if (AppData.isPaymentTypeLending && order.ticketPaymentAmount > 0.0) {
                        if (AppData.customer == null) {
                            AppData.isLendingOrder = false
                            interactor.showCustomerDialog(activity, presenter)
                            QuickOrderFragment.log.info("UserEvent: Hizli Siparis odemesi alindi")
                            return
                        }
                        if (!AppData.isLendingOrder) {
                            QuickOrderInteractor.confirmLendOrder(
                                activity, AppData.customer, order, presenter
                            )
                            QuickOrderFragment.log.info("UserEvent: Hizli Siparis odemesi alindi")
                            return
                        }
                    }
                    val userAuthorized: Boolean
                    // Only the waiter role is checked against RECEIVE_PAYMENT, and every other
                    // role counts as authorized.
                    if (AppData.user!!.roleCode == Constants.RoleCode.WAITER.getDescription()) {
                        userAuthorized = (interactor.userService).isUserAuthorized(
                            Constants.UserAuthorizations.RECEIVE_PAYMENT.code, AppData.user!!.id
                        )
                    } else {
                        userAuthorized = true
                    }
                    if (userAuthorized) {
                        // A credit amount above the amount due asks for confirmation first.
                        // Example: with an amount due of 50, a credit of 60 opens the credit
                        // alert, while a credit of 50 does not.
                        if (order.creditPaymentAmount > AppData.price - AppData.discountAmount + AppData.taxAmount) {
                            val dialogCredit = AlertDialog.Builder(
                                activity, R.style.AlertDialogTheme
                            )
                            val itemView: View = activity.layoutInflater.inflate(R.layout.dialog_2button, null)
                            dialogCredit.setView(itemView)

                            val txtMessage = itemView.findViewById<TextView>(R.id.txtMessage)
                            val btnOk = itemView
                                .findViewById<View?>(R.id.confirm_button) as Button
                            val btnCancel = itemView
                                .findViewById<View?>(R.id.cancel_button) as Button

                            btnOk.setText(LoginActivity.stringResources.getString(R.string.ok))
                            btnCancel.setText(LoginActivity.stringResources.getString(R.string.cancel))
                            txtMessage.setText(LoginActivity.stringResources.getString(R.string.CreditPaymentAlert))

                            val dialogOp = dialogCredit.create()
                            // This dialog passes 2 to QuickOrderInteractorOnButtonClick, the
                            // change dialog below passes 1, and completePartialPaymentClick passes
                            // 0 to the same class.
                            btnOk.setOnClickListener(
                                QuickOrderInteractorOnButtonClick(
                                    interactor, dialogOp, order, presenter, activity, orderTypeInt, 2
                                )
                            )
                            btnCancel.setOnClickListener(DialogCancelClickListener(dialogOp, 5))
                            dialogOp.show()
                        } else {
                            // A negative remaining amount is change owed to the customer.
                            val remainingAmoount = order.remainingAmoount
                            // Change larger than the whole amount due asks for confirmation first.
                            // Example: with an amount due of 20, a remaining amount of -25 means
                            // 25 in change, which is above 20, so the alert opens. A remaining
                            // amount of -15 skips it.
                            if (-remainingAmoount > AppData.price - AppData.discountAmount + AppData.taxAmount) {
                                val dialogChange = AlertDialog.Builder(
                                    activity, R.style.AlertDialogTheme
                                )
                                val itemView: View = activity.layoutInflater.inflate(R.layout.dialog_2button, null)
                                dialogChange.setView(itemView)

                                val txtMessage = itemView.findViewById<TextView>(R.id.txtMessage)
                                val btnOk = itemView
                                    .findViewById<View?>(R.id.confirm_button) as Button
                                val btnCancel = itemView
                                    .findViewById<View?>(R.id.cancel_button) as Button

                                btnOk.setText(LoginActivity.stringResources.getString(R.string.ok))
                                btnCancel.setText(LoginActivity.stringResources.getString(R.string.cancel))
                                txtMessage.setText(LoginActivity.stringResources.getString(R.string.ChangePaymentAlert))

                                val dialogOp = dialogChange.create()
                                btnOk.setOnClickListener(
                                    QuickOrderInteractorOnButtonClick(
                                        interactor, dialogOp, order, presenter, activity, orderTypeInt, 1
                                    )
                                )
                                btnCancel.setOnClickListener(DialogCancelClickListener(dialogOp, 2))
                                dialogOp.show()
                            } else {
                                // Without decimal digits the remaining amount is rounded before checking it
                                if (AppData.decimalDigits == 0) {
                                    // The rounded value is written back into the order, so the
                                    // check below and anything that later reads
                                    // order.remainingAmoount see the rounded figure. The values
                                    // before and after rounding are both logged.
                                    val roundedRemaining = Util.FormatDecimalDouble(remainingAmoount)
                                    order.remainingAmoount = roundedRemaining
                                    interactorLog.info(
                                        "[localeFix] completeOrder decimalDigits=0 remainingBefore={} remainingAfter={}",
                                        remainingAmoount, roundedRemaining
                                    )
                                }
                                val remainingAfterRounding = order.remainingAmoount
                                // Zero or less means the order is fully paid. The UPDATE action
                                // calls updateOrder, QUICK_ORDER calls insertOrder, and any other
                                // action saves nothing here.
                                if (remainingAfterRounding <= 0.0) {
                                    if (order.action == Constants.OrderActionType.UPDATE.getCode()) {
                                        interactor.updateOrder(presenter, order, activity, orderTypeInt)
                                    } else if (order.action == Constants.OrderActionType.QUICK_ORDER.getCode()) {
                                        interactor.insertOrder(presenter, order, activity, orderTypeInt)
                                    }
                                } else {
                                    // A positive remainder is logged at debug level and the Error9
                                    // alert is shown, and nothing is saved.
                                    interactorLog.debug(
                                        "Payment could NOT COMPLETE: Remaining Amount:{}",
                                        remainingAfterRounding
                                    )
                                    GuiUtil.showAlert(
                                        activity,
                                        LoginActivity.stringResources.getString(R.string.Error9)
                                    )
                                }
                            }
                        }
                    } else {
                        // A waiter without the authorization gets this alert, and nothing is
                        // saved.
                        GuiUtil.showAlert(
                            activity,
                            LoginActivity.stringResources.getString(R.string.no_receive_payment_auth)
                        )
                    }
                }
                // This line runs on every path that did not return early, including refusals,
                // alerts and opened dialogs.
                QuickOrderFragment.log.info(
                    "UserEvent: Hizli Siparis odemesi alindi"
                )
            }

            // Cases 15 to 28 forward to the helpers above. Cases 19, 21, 22 and 27 instead trigger
            // another view's click handler through performClick, so whatever listener that view
            // holds is the one that runs.
            15 -> increaseCustomerCount(v)
            16 -> decreaseCustomerCount(v)
            17 -> mealTicketPaymentClick(v)
            18 -> creditCardPaymentClick(v)
            19 -> fragment!!.btnCashPayment.performClick()
            20 -> showWaitingOrders(v)
            21 -> fragment!!.btnCreditPayment.performClick()
            22 -> fragment!!.btnMealPlugPayment.performClick()
            23 -> cashPaymentClick(v)
            24 -> partialPaymentClick(v)
            25 -> backFromPartialClick(v)
            26 -> completePartialPaymentClick(v)
            27 -> fragment!!.llgetstack.performClick()
            28 -> cancelOrderClick(v)
            else -> {
                // Validates btnSpecial's text as a quantity with at most three whole digits and at
                // most three decimals. Valid text is applied to the selected cart item, or else to
                // the item about to be added, and the keypad is cleared when neither is set.
                // Invalid text resets the button and dot key styles and shows a toast.
                var numberOfDotFound = false
                var containNumeratorLimit = ""
                val btnStr = fragment!!.btnSpecial.getText().toString()
                var count = 0

                // Counts the dots, and a second dot sets numberOfDotFound, which skips the pattern
                // and length checks. Example: "1.2.3" has two dots.
                for (i in 0..<btnStr.length) {
                    if (btnStr.get(i) == '.') {
                        count++
                        if (count > 1) {
                            numberOfDotFound = true
                        }
                    }
                }
                var pattern = false
                // The pattern accepts "12", ".5" and "123.456" but not "1234" or "1.2345". An
                // empty string would also match, but the isEmpty guard keeps it from getting here.
                if (!numberOfDotFound && !fragment!!.btnSpecial.getText().toString().isEmpty()) {
                    pattern = Pattern.matches(
                        "^(\\d{1,3})?(\\.\\d{1,3})?$",
                        fragment!!.btnSpecial.getText().toString()
                    )
                    // Splits on the dot after dropping trailing empty pieces. For example "12.5"
                    // becomes ["12", "5"] and "." becomes an empty array, which sets no limit
                    // message.
                    val spNumeratorSt = fragment!!.btnSpecial.getText().toString().split("\\.".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    // containNumeratorLimit is set when either side has more than three
                    // characters, and it makes the numberbigerror toast appear instead of the
                    // general number error. Example: "1234" sets it, while "12.5" does not.
                    if (spNumeratorSt.size > 0) {
                        if (spNumeratorSt[0].length > 3) {
                            containNumeratorLimit =
                                LoginActivity.stringResources.getString(R.string.numberbigerror)
                        }
                        if (spNumeratorSt.size == 2) {
                            if (spNumeratorSt[1].length > 3) {
                                containNumeratorLimit =
                                    LoginActivity.stringResources.getString(R.string.numberbigerror)
                            }
                        }
                    }
                }
                // Text is valid only if it does not end with ".", has at most one dot, is not
                // empty and matched the pattern. Example: "12." fails on the trailing dot, while
                // "12.5" passes.
                if (!fragment!!.btnSpecial.getText().toString().endsWith(".") && !numberOfDotFound && !fragment!!
                        .btnSpecial.getText()
                        .toString()
                        .isEmpty() && pattern
                ) {
                    // selectedItemFromCart takes priority over selectedItemToAddCart when both are
                    // set.
                    if (AppData.selectedItemFromCart != null) {
                        var quantity = 0.0


                        if (AppData.isCustomKeybordAmountDecimalEnable) {
                            quantity = fragment!!.btnSpecial.getText().toString().toDouble()
                        } else {
                            quantity = fragment!!.btnSpecial.getText().toString().toDouble()
                        }

                        QuickOrderFragment.logger.userAction("MIKTAR OZEL BUTON: Miktar (" + quantity + ") secilen urune uygulandi")
                        val item = AppData.selectedItemFromCart
                        // The warning check receives the item's zayiquantity plus ikramquantity
                        // before numeratorProcess applies the new quantity.
                        fragment!!.showIfNeedIkramZayiWarn(item.zayiquantity + item.ikramquantity)

                        fragment!!.quickOrderCartPresenter.numeratorProcess(
                            AppData.selectedItemFromCart, quantity
                        )
                        // After a valid entry, the special button returns to the blue style with
                        // white text.
                        fragment!!.btnSpecial.setBackground(
                            LoginActivity.stringResources
                                .getDrawable(
                                    R.drawable.blue_rectangle_with_corners_summary_big,
                                    MainApplication.appContext
                                        .getTheme()
                                )
                        )
                        fragment!!.btnSpecial.setTextColor(Color.WHITE)

                        // Portrait only: the quantity label is refreshed from the item after
                        // numeratorProcess has run.
                        if (!QuickOrderFragment.isOrientationLandscape()) {
                            fragment!!.txt_meal_quantity.setText(
                                AppData.selectedItemFromCart.quantity.toString() + ""
                            )
                        }
                    } else if (AppData.selectedItemToAddCart != null) {
                        val quantity =
                            fragment!!.btnSpecial.getText().toString().toDouble()
                        val item = AppData.selectedItemToAddCart
                        // Same warning check as for a cart item, using the item about to be added.
                        fragment!!.showIfNeedIkramZayiWarn(item.zayiquantity + item.ikramquantity)

                        fragment!!.quickOrderCartPresenter
                            .numeratorProcess(AppData.selectedItemToAddCart, quantity)
                        fragment!!.btnSpecial.setBackground(
                            LoginActivity.stringResources
                                .getDrawable(
                                    R.drawable.blue_rectangle_with_corners_summary_big,
                                    MainApplication.appContext
                                        .getTheme()
                                )
                        )
                        fragment!!.btnSpecial.setTextColor(Color.WHITE)
                        if (!QuickOrderFragment.isOrientationLandscape()) {
                            val selectedItemToAddCart =
                                AppData.selectedItemToAddCart
                            // The shared field is read again and checked for null before use,
                            // because it is a mutable static value read after numeratorProcess has
                            // run.
                            if (selectedItemToAddCart != null) {
                                fragment!!.txt_meal_quantity.setText(
                                    selectedItemToAddCart.quantity.toString() + ""
                                )
                            }
                        }
                    } else {
                        // With no item selected, selectedNumCount is set to -1.0 and the keypad is
                        // cleared through clearButton.
                        AppData.selectedNumCount = -1.0
                        fragment!!.clearButton()
                        fragment!!.btnSpecial.setBackground(
                            LoginActivity.stringResources
                                .getDrawable(
                                    R.drawable.blue_rectangle_with_corners_summary_big,
                                    MainApplication.appContext
                                        .getTheme()
                                )
                        )
                        fragment!!.btnSpecial.setTextColor(Color.WHITE)
                    }
                } else {
                    // Invalid input resets the entry buffer, the button text, the special and dot
                    // key styles and selectedNumCount. It then shows the limit message if one was
                    // set, and otherwise the general number error.
                    fragment!!.specialButtonString.clear()
                    fragment!!.btnSpecial.setText("")
                    fragment!!.btnSpecial.setBackground(
                        LoginActivity.stringResources
                            .getDrawable(
                                R.drawable.white_rectangle_with_corners_summary_big,
                                MainApplication.appContext
                                    .getTheme()
                            )
                    )
                    fragment!!.btnSpecial.setTextColor(
                        LoginActivity.stringResources
                            .getColor(R.color.login_text_color)
                    )
                    fragment!!.btnDot.setBackground(
                        LoginActivity.stringResources
                            .getDrawable(
                                R.drawable.white_rectangle_with_corners_summary_big,
                                MainApplication.appContext
                                    .getTheme()
                            )
                    )
                    fragment!!.btnDot.setTextColor(
                        LoginActivity.stringResources
                            .getColor(R.color.login_text_color)
                    )
                    AppData.selectedNumCount = -1.0
                    if (containNumeratorLimit.isNotEmpty()) {
                        Toast.makeText(fragment!!.context, containNumeratorLimit, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(
                            fragment!!.context,
                            LoginActivity.stringResources.getString(R.string.numbererror),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }
}
