/*
 * Runs one action for each click on the online orders screen, chosen by the integer classId fixed
 * at construction. It reads and writes the views, services and selected order of the
 * OnlineOrdersFragment, along with payment text fields and amounts kept in the fragment's
 * companion. Many ids do no work of their own and only call performClick on a fragment button, so
 * the same handler runs whichever view was touched. The actions are: filling one payment method
 * with the order total, opening the customer address on a map, sharing the order as text,
 * accepting an order and optionally messaging the customer a short link, choosing a courier,
 * preparing and submitting payment, opening the order editor, and showing the sort dialog. Actions
 * that need the network check connectivity first and show an error message when offline. Dialog
 * buttons are wired to other listener classes by mode number.
 */
package com.fenmeria.activity.onlineorders

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.bupos.R
import com.fenmeria.activity.CashierUserActivityHelper
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityHelper
import com.fenmeria.activity.kitchen.KitchenSettingsItemClickListener
import com.fenmeria.activity.quickorder.OrderData
import com.fenmeria.activity.AlertDialogDismissClickListener
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.cloud.AccountProfileDialogClickListener
import com.fenmeria.cloud.CreateAccountActivityHelper
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.ReposException
import com.fenmeria.model.User
import com.fenmeria.util.ConnectivityUtil
import com.fenmeria.util.DynamicLinkUtil
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util

import java.util.Date

import jxl.biff.drawing.Chart

import kotlin.math.MathKt

import org.slf4j.Logger

/**
 * Handles every click on the online orders screen. classId selects the action, so one instance is
 * bound to one kind of view, and many ids only forward to a fragment button through performClick
 * so both entry points run that button's own listener.
 * Ids 29, 30 and 31 handle the cash payment, online settings and meal ticket payment buttons.
 */
class OnlineOrdersFragmentClickListener(private val fragment: OnlineOrdersFragment, private val classId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Shared by the map case (4) and the accept case (8). It stays null when the repository
        // lookup throws, and both cases use that null to skip their follow-up work.
        var clickedOrder:PocketOrder?=null
        // Local alias of the fragment's logger, used by cases 29 and 31.
        val log: Logger = OnlineOrdersFragment.log
        // Each branch is picked only by the classId given to the constructor. The view argument is
        // not used to decide what happens.
        when(classId) {
            // Shows the order detail panel and hides the online payment panel. Case 10 does the
            // reverse.
            0-> {
                fragment.llDetail.visibility = View.VISIBLE
                fragment.llonlinepayment.visibility = View.GONE
            }
            1-> {
                // Hides the soft keyboard before the payment fields are refilled and unfocused.
                Chart.closeKeyboard(fragment.requireActivity())
                OnlineOrdersFragment.log.info("CashRegisterTableQuickOrder-> btnCreditPayment.setOnClickListener")
                try {
                    // Marks the credit field as the active one before the whole order total is
                    // placed in it.
                    fragment.setViewOnFocusCredit()
                    // totalAmount is divided by 100 before splitting, so 2550 becomes 25.5. That
                    // value goes into the credit whole-part and decimal-part views.
                    OnlineOrdersFragment.splitValues(fragment.orderSelected.totalAmount.toDouble() / 100.0, OnlineOrdersFragment.tvCreditPaymentAmount, OnlineOrdersFragment.tvCreditPaymentAmountDecimal)
                    // The cash and ticket fields are emptied so that only the credit method holds
                    // an amount.
                    OnlineOrdersFragment.tvTicketPaymentAmount.text = ""
                    OnlineOrdersFragment.tvCashPaymentAmount.text = ""
                    OnlineOrdersFragment.tvTicketPaymentAmountDecimal.text = ""
                    OnlineOrdersFragment.tvCashPaymentAmountDecimal.text = ""
                    // Focus is cleared from all six amount views, so none of them stays in edit
                    // mode after the values change.
                    OnlineOrdersFragment.tvCreditPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvCreditPaymentAmountDecimal.clearFocus()
                    OnlineOrdersFragment.tvCashPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvCashPaymentAmountDecimal.clearFocus()
                    OnlineOrdersFragment.tvTicketPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvTicketPaymentAmountDecimal.clearFocus()

                } catch (ex: Throwable) {
                    OnlineOrdersFragment.log.error("btnCreditPayment error. " + Util.getErrorAndShowMsg(ex, fragment.requireActivity()))
                }


            }
            2-> {
                // Forwards to the cash payment button, so its own click handler runs.
                fragment.btnCashPayment.performClick()
            }
            3-> {
                fragment.btnCreditPayment.performClick()
            }
            4-> {
                try {
                    // Loads the online order record that belongs to the fragment's current
                    // orderId. A ReposException leaves clickedOrder null, and then nothing is
                    // opened.
                    clickedOrder = fragment.pocketOrderService.getPocketOrderFromOrderId(fragment.orderId)

                } catch (e: ReposException) {
                    OnlineOrdersFragment.logger.recordException("onCreateView", Util.getErrorMsg(e), e)
                }
                if (clickedOrder != null) {
                    // An address containing "http" is treated as an address that carries a link.
                    // Any other address is sent to a map search as plain text. A null
                    // customerAddressHistory throws at the !! operator.
                    if (clickedOrder.customerAddressHistory!!.address.contains("http")) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        var url = ""
                        val matcher = Patterns.WEB_URL.matcher(clickedOrder.customerAddressHistory!!.address)
                        // Every WEB_URL match overwrites url, so only the last link in the address
                        // is opened. If there is no match, url stays empty.
                        while (matcher.find()) {
                            url = matcher.group()
                        }
                        intent.data = Uri.parse(url)
                        // resolveActivity returns null when no installed app can handle the view
                        // intent. In that case the "no map" message is shown instead of starting
                        // an activity.
                        if (intent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                            fragment.requireActivity().startActivity(intent)
                        } else {
                            LoginActivityHelper.showMessageWithDuration(R.string.noMap, fragment.requireActivity(), 1)
                        }
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW)
                        // The whole address is URL-encoded into the query of a map search URL, so
                        // spaces and commas survive as one query value.
                        intent.data = Uri.parse("http://maps.google.co.in/maps?q=" + Uri.encode(clickedOrder!!.customerAddressHistory!!.address))
                        if (intent.resolveActivity(fragment.requireActivity().packageManager) != null) {
                            fragment.requireActivity().startActivity(intent)
                        } else {
                            LoginActivityHelper.showMessageWithDuration(R.string.noMap, fragment.requireActivity(), 1)
                        }
                    }
                }
            }
            5-> {
                // Forwards to the meal ticket payment button.
                fragment.btnMealPlugPayment.performClick()
            }
            6-> {
                // Shares the order as plain text through the system chooser.
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, LoginActivity.getStringResources()!!.getString(R.string.shareorderDetail))
                // shareOrderDetail produces HTML, which is converted to plain text. On API 24 and
                // above the CreateAccountActivityHelper.fromHtml helper does this; below it, the
                // older Html.fromHtml overload does.
                intent.putExtra(Intent.EXTRA_TEXT, (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    CreateAccountActivityHelper.fromHtml(fragment.shareOrderDetail(fragment.shareOrderDetailForm).toString())
                else
                    Html.fromHtml(fragment.shareOrderDetail(fragment.shareOrderDetailForm).toString())).toString())
                fragment.startActivity(Intent.createChooser(intent, LoginActivity.getStringResources()!!.getString(R.string.shareAppChooseOne)))
            }
            7-> {
                // Forwards to the active order cancel button.
                fragment.btnCancelOrderActive.performClick()
            }
            8-> {
                OnlineOrdersFragment.log.info("CashRegisterOnlineOrders -> btnAcceptOrder clicked")
                // Accepting requires a connection. When offline, nothing is written and the
                // update-state error is shown.
                if (ConnectivityUtil.isConnected(AppData.mainApplication)) {
                    val date = Date(System.currentTimeMillis())
                    // Builds the edit history entry for the state change. id -1, the current
                    // user's latest history id, the PREPARING detail code, the current time and
                    // the UPDATE action are all recorded with it.
                    val history = Order.EditHistoryBuilder().id(-1L)
                        .orderId(fragment.orderSelected.id)
                        .userHistoryId(fragment.userService.getMaxUserHistroyId(AppData.user.id))
                        .detailCode(Constants.OrderDetailCode.PREPARING.code)
                        .completed(date)
                        .actionId(Constants.Action.UPDATE.code)
                        .build()
                    // The order state and its history entry are written to the local database
                    // before the screen is cleared and the order is printed.
                    fragment.orderService.updateOrderState(fragment.orderSelected.id, Constants.OrderState.PREPARING.code, history, Constants.DataOperationAction.LOCALDB.action)
                    fragment.clearScreen()
                    fragment.printOrder()
                    // The customer notification runs only when messaging on acceptance is enabled.
                    // The order has already been accepted and printed by this point, so any early
                    // return below only skips the message.
                    if (AppData.isSendSMSWhenOrderAccepted) {
                        try {
                            // Loads the online order again by the selected order's id to get the
                            // customer and address records. If the lookup throws or finds nothing,
                            // the method returns without a message.
                            clickedOrder = fragment.pocketOrderService.getPocketOrderFromOrderId(fragment.orderSelected.id)
                        } catch (e: ReposException) {
                            OnlineOrdersFragment.logger.recordException("onCreateView", Util.getErrorMsg(e), e)
                        }
                        if (clickedOrder == null) return
                        val customerHistory = clickedOrder.customerHistory
                        val customerAddressHistory = clickedOrder.customerAddressHistory
                        val orderId = fragment.orderSelected.id
                        // Three delivery routes share one pattern: build the order link, shorten
                        // it, and hand the result to OnlineOrdersShortLinkListener. Its last
                        // argument is 0 for the NetGSM route, 1 for WhatsApp and 2 for the
                        // device's own SMS app.
                        if (AppData.selectedSmsOption == Constants.SMSOption.NETGSM.code) {
                            // The NetGSM route needs a verified cash-register SMS account. Without
                            // one, the settings alert is shown and no message is sent.
                            if (!AppData.isCashRegisterSMSVerified) {
                                LoginActivityHelper.showMessage(R.string.settingsalertsms3, fragment.requireActivity())
                                return
                            }
                            // The check is strictly greater than the limit. A count equal to
                            // SMS_LIMIT still passes, and the next send takes it past the limit.
                            if (AppData.smsCount > AppData.SMS_LIMIT) {
                                // The fixed flavor name is compared with two flavor descriptions
                                // to pick the message. When it equals neither, the generic text is
                                // shown; otherwise the store-specific text is shown.
                                if ("buposPlay" != Constants.FlavorType.BUPOS.description && "buposPlay" != Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                                    LoginActivityHelper.showMessage(R.string.smscounterror, fragment.requireActivity())
                                } else {
                                    LoginActivityHelper.showMessage(R.string.smscounterrormarketpos, fragment.requireActivity())
                                }
                                return
                            }
                            // The NetGSM route accepts only customers whose country code is
                            // exactly "90". Any other code shows a flavor-specific error and
                            // returns. A null customerHistory throws at the !! operator.
                            if (customerHistory!!.countryCode != "90") {
                                if ("buposPlay" != Constants.FlavorType.BUPOS.description && "buposPlay" != Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                                    LoginActivityHelper.showMessage(R.string.netgsmerror, fragment.requireActivity())
                                } else {
                                    LoginActivityHelper.showMessage(R.string.netgsmerrormarketpos, fragment.requireActivity())
                                }
                                return
                            }
                            try {
                                // Restaurant data is read before the account setting is checked
                                // and passed to the link listener for the outgoing text.
                                val data = fragment.restaurantDataService.data
                                // The account setting must be neither null nor the literal string
                                // "null". Otherwise no link is built and the customer gets no
                                // message, with no error shown.
                                if (fragment.settingsService.getValue("GOOGLE_ACCOUNT") != null && fragment.settingsService.getValue("GOOGLE_ACCOUNT") != "null") {
                                    fragment.settingsService.getValue("GOOGLE_ACCOUNT")
                                    val phone = customerAddressHistory!!.phone
                                    val link = buildOrderLink(orderId)
                                    fragment.requireActivity()
                                    val util = DynamicLinkUtil(0)
                                    // createShortLink starts the shortening with the full order
                                    // link. The listener assigned next receives the result,
                                    // together with the customer, restaurant data and phone.
                                    util.createShortLink(link)
                                    util.onResultListener = OnlineOrdersShortLinkListener(fragment, customerHistory, data, phone, 0)
                                    // Every SMS sent through NetGSM is counted against the limit
                                    val smsCount = ++AppData.smsCount
                                    // The new count is saved in settings right away, so the limit
                                    // check above sees it the next time the app starts.
                                    fragment.settingsService.insertOrUpdate("CASH_REGISTER_SMS_COUNT ", smsCount.toString())
                                }
                            } catch (e: Exception) {
                                LoginActivityHelper.showMessageWithDuration(R.string.pocketOrdermsgError, fragment.context, 0)
                            }
                        } else if (AppData.selectedSmsOption == Constants.SMSOption.WHATSAPP.code) {
                            try {
                                val data = fragment.restaurantDataService.data
                                if (fragment.settingsService.getValue("GOOGLE_ACCOUNT") != null && fragment.settingsService.getValue("GOOGLE_ACCOUNT") != "null") {
                                    fragment.settingsService.getValue("GOOGLE_ACCOUNT")
                                    val phone = customerAddressHistory!!.phone
                                    val link = buildOrderLink(orderId)
                                    fragment.requireActivity()
                                    val util = DynamicLinkUtil(0)
                                    util.createShortLink(link)
                                    util.onResultListener = OnlineOrdersShortLinkListener(fragment, customerHistory, data, phone, 1)
                                }
                            } catch (e: Exception) {
                                LoginActivityHelper.showMessageWithDuration(R.string.pocketOrdermsgError, fragment.context, 0)
                            }
                        } else {
                            // Before the device SMS route is used, an SMSTO intent with an empty
                            // recipient is built. It only checks whether any app on the device can
                            // send SMS.
                            val intent = Intent(Intent.ACTION_SENDTO)
                            intent.data = Uri.parse("smsto:")
                            // When no SMS app is found, a "no SMS support" message is shown and no
                            // link is built.
                            if (!OnlineOrdersFragment.isAvailableSMSSupport(AppData.mainApplication, intent)) {
                                LoginActivityHelper.showMessageWithDuration(R.string.nosupportsms, fragment.context, 0)
                            } else {
                                try {
                                    val data = fragment.restaurantDataService.data
                                    if (fragment.settingsService.getValue("GOOGLE_ACCOUNT") != null && fragment.settingsService.getValue("GOOGLE_ACCOUNT") != "null") {
                                        fragment.settingsService.getValue("GOOGLE_ACCOUNT")
                                        val phone = customerAddressHistory!!.phone
                                        val link = buildOrderLink(orderId)
                                        fragment.requireActivity()
                                        val util = DynamicLinkUtil(0)
                                        util.createShortLink(link)
                                        util.onResultListener = OnlineOrdersShortLinkListener(fragment, customerHistory, data, phone, 2)
                                    }
                                } catch (e: Exception) {
                                    LoginActivityHelper.showMessageWithDuration(R.string.pocketOrdermsgError, fragment.context, 0)
                                }
                            }
                        }
                    }
                }
                else{
                    OnlineOrdersFragment.log.error("CashRegisterOnlineOrders -> btnAcceptOrder -> internet connection error")
                    LoginActivityHelper.showMessage(R.string.errorOnUpdateState, fragment.context)
                }
            }
            9-> {
                // Index given to each courier as it is added. The same index is the position of
                // the courier's name in the dialog list.
                var counter = 0
                if(ConnectivityUtil.isConnected(AppData.mainApplication)){
                    // Fetches the users with the courier role. When there are none, the order is
                    // sent at once with courier id -1 instead of showing a picker.
                    val users = fragment.userService.getUserList(Constants.RoleCode.COURIER.description)
                    if (users.size > 0) {
                        val userHashMap = HashMap<Int, User>()
                        val builder = AlertDialog.Builder(fragment.activity)
                        builder.setTitle(LoginActivity.getStringResources()!!.getString(R.string.Hint_Customer_Courier))
                        val items = ArrayList<String>()
                        for (user in users) {
                            items.add(user.username)
                            // The map key equals the item's position in the dialog, so the item
                            // click listener can get the chosen User from the clicked index.
                            userHashMap[counter] = user
                            counter++
                        }
                        // The first name is safe to read because the list is known to be non-empty
                        // here. It only seeds the typed array passed to toArray.
                        val ordList: CharSequence = items[0]
                        // toArray fills the given one-element array when there is one courier. For
                        // more couriers it allocates a larger array of the same type. The result
                        // holds all names in list order.
                        val chForm: Array<CharSequence> = items.toArray(arrayOf(ordList))

                        // Mode 2 of KitchenSettingsItemClickListener receives the clicked index
                        // and the index-to-courier map.
                        builder.setItems(chForm, KitchenSettingsItemClickListener(2, fragment, userHashMap))

                        val alertDialog = builder.create()
                        alertDialog.show()
                    } else {
                        fragment.SendOrder(-1)
                    }
                }
                else{
                    OnlineOrdersFragment.log.error("CashRegisterOnlineOrders -> btnSendOrder -> internet connection error")
                    LoginActivityHelper.showMessage(R.string.errorOnUpdateState, fragment.context)
                }
            }
            // Switches from the detail panel to the payment panel and prepares it for the selected
            // order.
            10-> {
                fragment.llDetail.visibility = View.GONE

                fragment.llonlinepayment.visibility = View.VISIBLE
                var sb: StringBuilder = StringBuilder()
                // Builds the label text, the "Amount to be paid" string followed by " : ", then
                // the total in main units. A total of 2550 becomes 25.5 before FormatDecimal
                // formats it.
                LoginActivityHelper.appendString(sb, " : ", R.string.Amount_to_Paid)
                sb.append(Util.FormatDecimal(fragment.orderSelected.totalAmount.toDouble() / 100.0))
                var t: String = sb.toString()
                // The currency symbol goes before or after the amount, separated by one space,
                // depending on AppData.isSymbolOnLeft.
                if (AppData.isSymbolOnLeft) {
                    t = StringBuilder().apply {
                        append(AppData.symbollocale)
                        append(" ")
                        append(t)
                    }.toString()
                } else {
                    t += " " + AppData.symbollocale
                }
                fragment.tvTotalAccount.text = t
                // All six amount fields are emptied before any stored payment is applied, so
                // nothing from a previous order remains.
                OnlineOrdersFragment.tvCashPaymentAmount.text = ""
                OnlineOrdersFragment.tvCashPaymentAmountDecimal.text = ""
                OnlineOrdersFragment.tvCreditPaymentAmount.text = ""
                OnlineOrdersFragment.tvTicketPaymentAmount.text = ""
                OnlineOrdersFragment.tvCreditPaymentAmountDecimal.text = ""
                OnlineOrdersFragment.tvTicketPaymentAmountDecimal.text = ""
                try {
                    // The payments already recorded for the order choose which method is
                    // pre-filled. With no recorded payments, all fields stay empty.
                    val paymentList = fragment.orderService.getOrderPaymentList(fragment.orderSelected.id)

                    // Each payment writes the whole order total, not its own amount, into its
                    // method's fields and clicks that method's button.
                    for (payment in paymentList){
                        // Type 1 maps to cash, type 2 to credit and AppData.payment_code to meal
                        // ticket. Any other code falls back to cash.
                        if (payment.paymentTypeCode == 1L){
                            OnlineOrdersFragment.splitValues(fragment.orderSelected.totalAmount.toDouble() / 100.0, OnlineOrdersFragment.tvCashPaymentAmount, OnlineOrdersFragment.tvCashPaymentAmountDecimal)
                            fragment.btnCashPayment.performClick()
                        }
                        else if (payment.paymentTypeCode == 2L){
                            OnlineOrdersFragment.splitValues(fragment.orderSelected.totalAmount.toDouble() / 100.0, OnlineOrdersFragment.tvCreditPaymentAmount, OnlineOrdersFragment.tvCreditPaymentAmountDecimal)
                            fragment.btnCreditPayment.performClick()

                        }
                        else if (payment.paymentTypeCode == AppData.payment_code ){
                            OnlineOrdersFragment.splitValues(fragment.orderSelected.totalAmount.toDouble() / 100.0, OnlineOrdersFragment.tvTicketPaymentAmount, OnlineOrdersFragment.tvTicketPaymentAmountDecimal)
                            fragment.btnMealPlugPayment.performClick()
                        }
                        else{
                            OnlineOrdersFragment.splitValues(fragment.orderSelected.totalAmount.toDouble() / 100.0, OnlineOrdersFragment.tvCashPaymentAmount, OnlineOrdersFragment.tvCashPaymentAmountDecimal)
                            fragment.btnCashPayment.performClick()
                        }
                    }
                } catch (e: ReposException) {
                    OnlineOrdersFragment.logger.recordException("onCreateView", Util.getErrorMsg(e), e)
                }
            }
            11-> {
                OnlineOrdersFragment.log.info("CashRegisterOnlineOrders -> btnPay clicked")
                if (ConnectivityUtil.isConnected(AppData.mainApplication)) {
                    // Pays the selected order using the amounts held in the fragment's companion
                    // fields. Those amounts are in main units, while totalAmount is in hundredths.
                    val onlineOrdersPresenter = fragment.onlineOrdersPresenter
                    val activity = fragment.requireActivity()
                    val orderSelected = fragment.orderSelected
                    val data = OrderData()
                    data.cashPaymentAmount = OnlineOrdersFragment.cashPaymentAmount
                    data.creditPaymentAmount = OnlineOrdersFragment.creditPaymentAmount
                    data.remainingAmoount = OnlineOrdersFragment.remainingAmoount
                    data.ticketPaymentAmount = OnlineOrdersFragment.ticketPaymentAmount
                    // The presenter's logger property is cast to OnlineOrdersInteractor and
                    // injected before use. If the object is of another type, the cast throws
                    // ClassCastException.
                    val interactor = onlineOrdersPresenter.logger as OnlineOrdersInteractor
                    interactor.inject()
                    // Example: with totalAmount 2550 the total is 25.5, so a credit amount of 30.0
                    // opens the confirmation dialog. With credit 25.5 and remaining 0.0, payment
                    // proceeds directly. With cash 20.0 and remaining 5.5, Error9 is shown.
                    if (data.creditPaymentAmount > orderSelected.totalAmount.toDouble() / 100.0) {
                        // Credit payment exceeds the order total: ask for confirmation first
                        val mBuilder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                        // Tablet screens get the larger two-button layout. Both layouts must
                        // provide txtMessage, confirm_button and cancel_button.
                        val mView = if (!ScreenOrientationManager.isScreenSetForTablet) {
                            activity.layoutInflater.inflate(R.layout.dialog_2button, null)
                        } else {
                            activity.layoutInflater.inflate(R.layout.dialog_2button_big, null)
                        }
                        mBuilder.setView(mView)
                        val txtMessage = mView.findViewById<TextView>(R.id.txtMessage)
                        val btnOK = mView.findViewById<Button>(R.id.confirm_button)
                        val btnEscape = mView.findViewById<Button>(R.id.cancel_button)
                        txtMessage.text = CashierUserActivityHelper.buildTwoButtonMessage(R.string.ok, btnOK, R.string.cancel, btnEscape, R.string.CreditPaymentAlert)
                        val mAlertDialog = mBuilder.create()
                        // Confirming runs mode 4 of AccountProfileDialogClickListener with the
                        // same interactor, amounts and order. Cancelling dismisses the dialog, and
                        // no payment is made.
                        btnOK.setOnClickListener(AccountProfileDialogClickListener(interactor, mAlertDialog, data, onlineOrdersPresenter, activity, orderSelected, 4))
                        btnEscape.setOnClickListener(AlertDialogDismissClickListener(mAlertDialog, 16))
                        mAlertDialog.show()
                    } else if (data.remainingAmoount <= 0.0) {
                        // Payment goes ahead only when nothing remains to be paid. A zero or
                        // negative remaining amount is accepted.
                        interactor.getPayment(onlineOrdersPresenter, activity, orderSelected, data)
                    } else {
                        // Some amount is still unpaid, so Error9 is shown and nothing is
                        // submitted.
                        LoginActivityHelper.showMessage(R.string.Error9, activity)
                    }
                }
                else{
                    OnlineOrdersFragment.log.error("CashRegisterOnlineOrders -> btnPay -> internet connection error")
                    LoginActivityHelper.showMessage(R.string.errorOnUpdateState, fragment.context)
                }
            }
            12 , 13 , 14-> {
                // Three views share the print-after-complete button's handler.
                fragment.btnPrintnaftercomplete.performClick()
            }
            15-> {
                // Forwards to the map layout, whose own listener opens the address.
                fragment.llmap.performClick()
            }
            16-> {
                // Prints the selected order directly, without a state change.
                fragment.printOrder()
            }
            17 , 18-> {
                // Both ids forward to the active order cancel button.
                fragment.btnCancelOrderActive.performClick()
            }
            19-> {
                OnlineOrdersFragment.log.info("CashRegisterOnlineOrders-> btnEditOrder.setOnClickListener")

                // Opens the quick order editor for the fragment's orderId in plain update mode.
                // Case 20 differs only in using the online order update mode.
                val quickOrderFragment = QuickOrderFragment.newInstance(OnlineOrdersFragment.finalOrderType, Constants.OrderActionType.UPDATE.code,  -1, fragment.orderId)
                // The editor replaces the content of frame_container. addToBackStack lets Back
                // return to this screen.
                fragment.requireActivity().supportFragmentManager.beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.frame_container, quickOrderFragment, null).commit()
            }
            20->{
                OnlineOrdersFragment.log.info("CashRegisterOnlineOrders-> btnEditOrder2.setOnClickListener")

                val quickOrderFragment = QuickOrderFragment.newInstance(OnlineOrdersFragment.finalOrderType, Constants.OrderActionType.ONLINE_ORDER_UPDATE.code,  -1, fragment.orderId)
                fragment.requireActivity().supportFragmentManager.beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.frame_container, quickOrderFragment, null).commit()
            }
            21-> {
                // Ids 21 to 28 are handled by the private methods below.
                onCancelOrderActiveClick(view)
            }
            22-> {
                onCancelActiveClick(view)
            }
            23-> {
                onBackAfterCompleteClick(view)
            }
            24-> {
                onBackAfterCompleteClick2(view)
            }
            25-> {
                onBackAfterCompleteClick3(view)
            }
            26-> {
                onCashPaymentClick(view)
            }
            27-> {
                onCreditPaymentClick(view)
            }
            28-> {
                onMealPlugPaymentClick(view)
            }
            // classId: 29 = cash payment, 30 = open online settings, 31 = meal ticket payment
            29 -> {
                // Same steps as the credit branch (1), but the cash field receives the total and
                // the credit and ticket fields are emptied.
                Chart.closeKeyboard(fragment.requireActivity())
                log.info("CashRegisterTableQuickOrder-> btnCashPayment.setOnClickListener")
                try {
                    fragment.setViewOnFocusCash()
                    OnlineOrdersFragment.splitValues(
                        fragment.orderSelected.totalAmount / 100.0,
                        OnlineOrdersFragment.tvCashPaymentAmount,
                        OnlineOrdersFragment.tvCashPaymentAmountDecimal
                    )
                    OnlineOrdersFragment.tvTicketPaymentAmount.setText("")
                    OnlineOrdersFragment.tvCreditPaymentAmount.setText("")
                    OnlineOrdersFragment.tvTicketPaymentAmountDecimal.setText("")
                    OnlineOrdersFragment.tvCreditPaymentAmountDecimal.setText("")
                    OnlineOrdersFragment.tvCreditPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvCreditPaymentAmountDecimal.clearFocus()
                    OnlineOrdersFragment.tvCashPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvCashPaymentAmountDecimal.clearFocus()
                    OnlineOrdersFragment.tvTicketPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvTicketPaymentAmountDecimal.clearFocus()
                } catch (ex: Throwable) {
                    log.error("btnCashPayment error. " + Util.getErrorAndShowMsg(ex, fragment.requireActivity()))
                }
            }
            30 -> {
                // Starts the online settings screen as a new activity on top of the current one.
                fragment.startActivity(Intent(fragment.requireContext(), OnlineSettingsActivity::class.java))
            }
            31 -> {
                // Same steps as the credit branch (1), but the ticket field receives the total and
                // the cash and credit fields are emptied.
                Chart.closeKeyboard(fragment.requireActivity())
                log.info("CashRegisterTableQuickOrder-> btnMealPlugPayment.setOnClickListener")
                try {
                    fragment.setViewOnFocusTicket()
                    OnlineOrdersFragment.splitValues(
                        fragment.orderSelected.totalAmount / 100.0,
                        OnlineOrdersFragment.tvTicketPaymentAmount,
                        OnlineOrdersFragment.tvTicketPaymentAmountDecimal
                    )
                    OnlineOrdersFragment.tvCreditPaymentAmount.setText("")
                    OnlineOrdersFragment.tvCashPaymentAmount.setText("")
                    OnlineOrdersFragment.tvCreditPaymentAmountDecimal.setText("")
                    OnlineOrdersFragment.tvCashPaymentAmountDecimal.setText("")
                    OnlineOrdersFragment.tvCreditPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvCreditPaymentAmountDecimal.clearFocus()
                    OnlineOrdersFragment.tvCashPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvCashPaymentAmountDecimal.clearFocus()
                    OnlineOrdersFragment.tvTicketPaymentAmount.clearFocus()
                    OnlineOrdersFragment.tvTicketPaymentAmountDecimal.clearFocus()
                } catch (ex: Throwable) {
                    log.error("btnCreditPayment error. " + Util.getErrorAndShowMsg(ex, fragment.requireActivity()))
                }
            }
            else->{
                // Any classId without its own branch opens the sort order dialog.
                val mBuilder = AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme)

                val mView = fragment.layoutInflater.inflate(R.layout.dialog_sorttypes_orders, null)

                mBuilder.setView(mView)
                val val_timebased =  mView.findViewById<TextView>(R.id.btnTimeBased)
                val val_OrderStatBased = mView.findViewById<TextView>(R.id.btnOrderStatusBased)
                val val_AmountBased = mView.findViewById<TextView>(R.id.btnAmountBased)
                val val_OrderNoBased =  mView.findViewById<TextView>(R.id.btnOrderNumberBased)
                val val_img1 =  mView.findViewById<ImageView>(R.id.img1)
                val val_img2 =  mView.findViewById<ImageView>(R.id.img2)
                val val_img3 =  mView.findViewById<ImageView>(R.id.img3)
                val val_img4 =  mView.findViewById<ImageView>(R.id.img4)
                val valll1 =  mView.findViewById<LinearLayout>(R.id.ll1)
                val valll2 =  mView.findViewById<LinearLayout>(R.id.ll2)
                val valll3 =  mView.findViewById<LinearLayout>(R.id.ll3)
                val valll4 =  mView.findViewById<LinearLayout>(R.id.ll4)
                val mAlertDialog = mBuilder.create()

                // Each arrow shows ascending only when its group's increasing sort type is the
                // current one. In every other case, including when another group is active, it
                // shows descending.
                if(AppData.sortingType==Constants.SortingType.TIME_INC.code)
                    val_img1.background  =  ResourcesCompat.getDrawable(LoginActivity.getStringResources()!! , R.drawable.ascending, MathKt.get().theme)
                else
                    val_img1.background  =  ResourcesCompat.getDrawable(LoginActivity.getStringResources()!! , R.drawable.descending, MathKt.get().theme)
                if(AppData.sortingType==Constants.SortingType.ORDERSTATE_INC.code)
                    LoginActivityHelper.setImageBackground(LoginActivity.getStringResources()!!, R.drawable.ascending, val_img2)
                else
                    LoginActivityHelper.setImageBackground(LoginActivity.getStringResources()!!, R.drawable.descending, val_img2)
                if(AppData.sortingType==Constants.SortingType.AMOUNT_INC.code)
                    LoginActivityHelper.setImageBackground(LoginActivity.getStringResources()!!, R.drawable.ascending, val_img3)
                else
                    LoginActivityHelper.setImageBackground(LoginActivity.getStringResources()!!, R.drawable.descending, val_img3)
                if(AppData.sortingType==Constants.SortingType.ORDERNO_INC.code)
                    LoginActivityHelper.setImageBackground(LoginActivity.getStringResources()!!, R.drawable.ascending, val_img4)
                else
                    LoginActivityHelper.setImageBackground(LoginActivity.getStringResources()!!, R.drawable.descending, val_img4)

                // The group matching the current sort type, in either direction, is highlighted.
                // Its layout gets the white border while the other three get blue, and its label
                // gets a login_text_color background with white text while the others get the
                // reverse. If sortingType matches no group, no highlight is applied.
                if(AppData.sortingType==Constants.SortingType.TIME_INC.code||AppData.sortingType==Constants.SortingType.TIME_DEC.code){
                    // Each setLayoutBackground call returns the Resources it was given, which is
                    // then passed to the next call. So ll1, ll2 and ll3 get their borders in turn,
                    // and ll4's drawable is loaded last through ResourcesCompat.
                    valll4.background = ResourcesCompat.getDrawable(
                        LoginActivityHelper.setLayoutBackground(
                            LoginActivityHelper.setLayoutBackground(
                                LoginActivityHelper.setLayoutBackground(LoginActivity.getStringResources()!!, R.drawable.border_white_checkbox, valll1),
                                R.drawable.border_blue_checkbox, valll2),
                            R.drawable.border_blue_checkbox, valll3),
                        R.drawable.border_blue_checkbox, MathKt.get().theme)

                    val_timebased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                    val_OrderStatBased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.White))
                    val_AmountBased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.White))
                    val_OrderNoBased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.White))

                    val_timebased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.White))
                    val_OrderStatBased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                    val_AmountBased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                    val_OrderNoBased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                }
                else if(AppData.sortingType==Constants.SortingType.ORDERSTATE_INC.code||AppData.sortingType==Constants.SortingType.ORDERSTATE_DEC.code){
                    valll4.background = ResourcesCompat.getDrawable(
                        LoginActivityHelper.setLayoutBackground(
                            LoginActivityHelper.setLayoutBackground(
                                LoginActivityHelper.setLayoutBackground(LoginActivity.getStringResources()!!, R.drawable.border_blue_checkbox, valll1),
                                R.drawable.border_white_checkbox, valll2),
                            R.drawable.border_blue_checkbox, valll3),
                        R.drawable.border_blue_checkbox, MathKt.get().theme)

                    val_timebased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.White))
                    val_OrderStatBased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                    val_AmountBased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.White))
                    val_OrderNoBased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.White))

                    val_timebased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                    val_OrderStatBased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.White))
                    val_AmountBased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                    val_OrderNoBased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                }
                else if(AppData.sortingType==Constants.SortingType.AMOUNT_INC.code||AppData.sortingType==Constants.SortingType.AMOUNT_DEC.code){
                    valll4.background = ResourcesCompat.getDrawable(
                        LoginActivityHelper.setLayoutBackground(
                            LoginActivityHelper.setLayoutBackground(
                                LoginActivityHelper.setLayoutBackground(LoginActivity.getStringResources()!!, R.drawable.border_blue_checkbox, valll1),
                                R.drawable.border_blue_checkbox, valll2),
                            R.drawable.border_white_checkbox, valll3),
                        R.drawable.border_blue_checkbox, MathKt.get().theme)

                    val_timebased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.White))
                    val_OrderStatBased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.White))
                    val_AmountBased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                    val_OrderNoBased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.White))

                    val_timebased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                    val_OrderStatBased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                    val_AmountBased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.White))
                    val_OrderNoBased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                }
                else if(AppData.sortingType==Constants.SortingType.ORDERNO_INC.code||AppData.sortingType==Constants.SortingType.ORDERNO_DEC.code){
                    valll4.background = ResourcesCompat.getDrawable(
                        LoginActivityHelper.setLayoutBackground(
                            LoginActivityHelper.setLayoutBackground(
                                LoginActivityHelper.setLayoutBackground(LoginActivity.getStringResources()!!, R.drawable.border_blue_checkbox, valll1),
                                R.drawable.border_blue_checkbox, valll2),
                            R.drawable.border_blue_checkbox, valll3),
                        R.drawable.border_white_checkbox, MathKt.get().theme)

                    val_timebased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.White))
                    val_OrderStatBased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.White))
                    val_AmountBased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.White))
                    val_OrderNoBased.setBackgroundColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))

                    val_timebased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                    val_OrderStatBased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                    val_AmountBased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.login_text_color))
                    val_OrderNoBased.setTextColor( LoginActivity.getStringResources()!! .getColor(R.color.White))

                }
                // Each sort label opens mode 1 to 4 of OnlineOrdersDialogClickListener, with the
                // same dialog so the listener can close it.
                val_timebased.setOnClickListener(OnlineOrdersDialogClickListener(fragment, mAlertDialog, 1))
                val_OrderStatBased.setOnClickListener(OnlineOrdersDialogClickListener(fragment, mAlertDialog, 2))
                val_AmountBased.setOnClickListener(OnlineOrdersDialogClickListener(fragment, mAlertDialog, 3))
                val_OrderNoBased.setOnClickListener(OnlineOrdersDialogClickListener(fragment, mAlertDialog, 4))

                mAlertDialog.show()
            }
        }
    }

    // Link to the order on the online shop; developer accounts use the dev subdomain
    private fun buildOrderLink(orderId: Long): String {
        return if (AppData.isDevUser) {
            if ("buposPlay" != Constants.FlavorType.BUPOS.description && "buposPlay" != Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                "https://" + AppData.onlinerestaurantDomain.replace(".storefront-a.example", "").replace("www.", "") + ".dev.storefront-a.example/orders/" + orderId
            } else {
                "https://" + AppData.onlinerestaurantDomain.replace(".storefront-b.example", "").replace("www.", "") + ".dev.storefront-b.example/orders/" + orderId
            }
        } else {
            "https://" + AppData.onlinerestaurantDomain.replace("www.", "") + "/orders/" + orderId
        }
    }

    /**
     * Asks for confirmation before cancelling the active order. Only the OK button, through mode 0
     * of OnlineOrdersDialogClickListener, goes on with the cancel.
     */
    private fun onCancelOrderActiveClick(view: View?) {
        OnlineOrdersFragment.log.info("CashRegisterOnlineOrders-> btnCancelOrderActive.setOnClickListener")
        // Cancelling requires a connection. When offline, the update-state error is shown and no
        // dialog opens.
        if (ConnectivityUtil.isConnected(AppData.mainApplication)) {
            var mBuilder = AlertDialog.Builder(fragment.context, R.style.AlertDialogTheme)
            var mView = fragment.layoutInflater.inflate(R.layout.dialog_2button, null)
            mBuilder.setView(mView)
            val btnCancel = mView.findViewById<TextView>(R.id.txtMessage)
            val btnOK = mView.findViewById<Button>(R.id.confirm_button)
            val btnEscape = mView.findViewById<Button>(R.id.cancel_button)
            btnCancel.text = CashierUserActivityHelper.buildTwoButtonMessage(R.string.ok, btnOK, R.string.cancel, btnEscape, R.string.Alert_Cancel_Message2)

            val mAlertDialog = mBuilder.create()
            btnOK.setOnClickListener(OnlineOrdersDialogClickListener(fragment, mAlertDialog, 0))
            // The escape button dismisses the dialog through mode 14 of
            // AlertDialogDismissClickListener, leaving the order unchanged.
            btnEscape.setOnClickListener(AlertDialogDismissClickListener(mAlertDialog, 14))
            mAlertDialog.show()
        }
        else{
            OnlineOrdersFragment.log.error("CashRegisterOnlineOrders -> btnCancelOrderActive -> internet connection error")
            LoginActivityHelper.showMessage(R.string.errorOnUpdateState, fragment.context)
        }
    }

    /**
     * Leaves the current order without changing it. The screen is cleared and the list adapter is
     * told its data changed, so the list redraws.
     */
    private fun onCancelActiveClick(view: View?) {
        OnlineOrdersFragment.log.info("CashRegisterOnlineOrders-> btnCancelActive.setOnClickListener")
        fragment.clearScreen()
        fragment.adapter.notifyDataSetChanged()

    }

    /**
     * These three methods forward to the same back-after-complete button, so their three views
     * share its handler.
     */
    private fun onBackAfterCompleteClick(view: View?) {
        fragment.btnbackaftercomplete.performClick()
    }
    private fun onBackAfterCompleteClick2(view: View?) {
        fragment.btnbackaftercomplete.performClick()
    }
    private fun onBackAfterCompleteClick3(view: View?) {
        fragment.btnbackaftercomplete.performClick()
    }

    /**
     * These three methods forward to the cash, credit and meal ticket buttons, whose own listeners
     * fill the chosen method.
     */
    private fun onCashPaymentClick(view: View?) {
        fragment.btnCashPayment.performClick()
    }

    private fun onCreditPaymentClick(view: View?) {
        fragment.btnCreditPayment.performClick()
    }

    private fun onMealPlugPaymentClick(view: View?) {
        fragment.btnMealPlugPayment.performClick()
    }
}
