package com.fenmeria.activity.customermanagement

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.calculationManager.CalculationHelper
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CashCustomerAddressObserver
import com.fenmeria.cashObserver.HistoryObserver
import com.fenmeria.dao.OrderDaoImpl
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Order
import com.fenmeria.model.PriceInfo
import com.fenmeria.model.ShareOrderDetailForm
import com.fenmeria.model.TableModel
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.getTotalPaymentAmount
import com.fenmeria.util.Util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import kotlin.math.abs

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Shows one order's details and fills a ShareOrderDetailForm from the same text placed on screen,
 * so the shared text matches what is displayed.
 */
class CustomerDetailActivity : AppCompatActivity(),
    CashActiveObserver, HistoryObserver, CashCustomerAddressObserver {

    val log: Logger = LoggerFactory.getLogger(CustomerDetailActivity::class.java)

    var orderId: Long = 0

    lateinit var tvOrderState: TextView

    /**
     * Only assigned when the order has an unpaid lending record. Otherwise it keeps whatever value
     * it held before.
     */
    var debtAmount = 0.0

    lateinit var shareOrderDetailForm: ShareOrderDetailForm

    lateinit var orderService: OrderService
    lateinit var settingsService: SettingsService
    lateinit var tableService: TableService
    lateinit var userService: UserService

    lateinit var discountActiveprice: TextView
    lateinit var llAdressInfoGone: LinearLayout
    lateinit var llDisRef: LinearLayout
    lateinit var llInvisible: ConstraintLayout
    lateinit var llMessengerGone: LinearLayout
    lateinit var llOrderInfo: LinearLayout
    lateinit var llOrderNote: LinearLayout
    lateinit var llPersonCount: LinearLayout
    lateinit var llShareDetail: LinearLayout
    lateinit var llTableID: LinearLayout
    lateinit var llbackdetail: ConstraintLayout
    lateinit var llbuttons: ConstraintLayout
    lateinit var lldebt: LinearLayout
    lateinit var llgoneDis: LinearLayout
    lateinit var llgoneDistotal: LinearLayout
    lateinit var llgoneTax: LinearLayout
    lateinit var price_info: TextView
    lateinit var totalAfterDisPrice: TextView
    lateinit var totalPrice: TextView
    lateinit var totalPrice1: TextView
    lateinit var tvOrderStateTitle: TextView
    lateinit var tvTaxAmount: TextView
    lateinit var tvTaxName: TextView
    lateinit var txrMessengerName: TextView
    lateinit var txtAdressInfo: TextView
    lateinit var txtOrderNote: TextView
    lateinit var txtOrderTableId: TextView
    lateinit var txtOrderType: TextView
    lateinit var txtPersonCount: TextView
    lateinit var txt_active_completed_time: TextView
    lateinit var txt_active_orders_info: TextView
    lateinit var txt_active_user_name: TextView
    lateinit var txt_dis_ref: TextView
    lateinit var txttotallend: TextView


    /**
     * Fills the detail screen for finalUpdatedOrder. diningOptionProperties is only passed on to
     * displayOrderDetailInfo at the end. Any failure is caught at the bottom, so the screen can be
     * left partly filled.
     */
    fun displayOrderDetail(finalUpdatedOrder: Order, diningOptionProperties: ArrayList<*>) {
        log.info("CustomerDetailActivity-> displayOrderDetail")
        // A new form on every call stops fields from the previous order carrying over. Fields that
        // this order's branch never sets keep the form's defaults.
        shareOrderDetailForm = ShareOrderDetailForm()
        llShareDetail.visibility = View.VISIBLE
        llInvisible.visibility = View.VISIBLE
        try {
            orderId = finalUpdatedOrder.id
            val lendingOrder = (orderService as OrderServiceImpl).getLendingOrderWithOrder(orderId)
            // The debt panel and its buttons appear only for a lending record that exists and is
            // not PAID. A missing record and a paid one both show the back panel instead.
            if (lendingOrder != null && lendingOrder.state != Constants.LendingState.PAID.code) {
                llbuttons.visibility = View.VISIBLE
                lldebt.visibility = View.VISIBLE
                llbackdetail.visibility = View.GONE
                var dept = lendingOrder.debt
                // The order total is divided by 100 to put it on the same scale as the debt. For
                // example, 12550 gives 125.5, and a debt of 130.0 is then capped to 125.5.
                val orderTotalAmount = finalUpdatedOrder.totalAmount / 100.0
                // The remaining debt shown never exceeds the order total
                if (dept > orderTotalAmount) dept = orderTotalAmount
                debtAmount = dept
                // AppData.isSymbolOnLeft decides whether the currency symbol goes before or after
                // the amount, with one space between them.
                txttotallend.text = if (AppData.isSymbolOnLeft)
                    AppData.symbollocale + " " + Util.FormatDecimal(dept)
                else
                    Util.FormatDecimal(dept) + " " + AppData.symbollocale
            } else {
                llbuttons.visibility = View.GONE
                lldebt.visibility = View.INVISIBLE
                llbackdetail.visibility = View.VISIBLE
            }
            val editedHistoryList = (orderService as OrderServiceImpl).getOrderEditHistoryList(finalUpdatedOrder)
            var orderItemOptionList = ((orderService as OrderServiceImpl).orderDao as OrderDaoImpl).getOrderItemOptionListByOrderId(orderId)
            // An empty result from the live tables triggers a lookup in the archive. The same
            // fallback applies to products and payments below.
            if (orderItemOptionList.size == 0) orderItemOptionList = (orderService as OrderServiceImpl).getArchieveOrderItemOptionListByOrderId(orderId)
            var orderItemProductList = ((orderService as OrderServiceImpl).orderDao as OrderDaoImpl).getOrderItemProductListByOrderId(orderId)
            if (orderItemProductList.size == 0) orderItemProductList = (orderService as OrderServiceImpl).getArchieveOrderItemProductListByOrderId(orderId)
            var orderPaymentList = (orderService as OrderServiceImpl).getOrderPaymentList(finalUpdatedOrder.id)
            if (orderPaymentList.size == 0) orderPaymentList = (orderService as OrderServiceImpl).getArchiveOrderPaymentListByOrder(orderId)
            val userName = (userService as UserServiceImpl).getUserHistoryWithHID(finalUpdatedOrder.userHistoryId).userName
            val totalAmount = finalUpdatedOrder.totalAmount

            // The shared option list is emptied here and only refilled just before the end. If an
            // exception is thrown in between, it stays empty.
            AppData.finalUpdatedPropertiesList.clear()
            val priceInfoList = ArrayList<PriceInfo>()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            simpleDateFormat.timeZone = TimeZone.getDefault()

            // Each payment is checked against CASH, CREDIT_CARD and every entry in
            // AppData.paymentTypeList. A payment that matches more than one of these adds one row
            // per match.
            for (item in orderPaymentList) {
                if (item.paymentTypeCode == Constants.PaymentTypeCode.CASH.code)
                    priceInfoList.add(PriceInfo(item.paymentType, (item.amount / 100).toDouble()))
                if (item.paymentTypeCode == Constants.PaymentTypeCode.CREDIT_CARD.code)
                    priceInfoList.add(PriceInfo(item.paymentType, (item.amount / 100).toDouble()))
                for (paymentType in AppData.paymentTypeList)
                    if (item.paymentTypeCode == paymentType.id)
                        priceInfoList.add(PriceInfo(item.paymentType, (item.amount / 100).toDouble()))
            }

            val orderAmounts = CalculationHelper.calculateOrderAmounts(finalUpdatedOrder)
            // !(x > 0.0) treats zero, negative and NaN amounts all as "none". When neither a
            // discount nor a tax applies, only the plain total row is shown.
            if (!(orderAmounts.discountAmount > 0.0) && !(orderAmounts.taxAmount > 0.0)) {
                llgoneDis.visibility = View.INVISIBLE
                llgoneTax.visibility = View.INVISIBLE
                llgoneDistotal.visibility = View.INVISIBLE
                totalPrice1.text = Util.formatPriceWithCurrencySymbol(orderAmounts.totalAmount)
                totalPrice.text = LoginActivity.getStringResources().getString(R.string.Total) + " : "
                shareOrderDetailForm.totalPrice = totalPrice.text.toString() + totalPrice1.text.toString()
            } else {
                llgoneDistotal.visibility = View.VISIBLE
                // With a discount or tax, the first row shows the subtotal and the final total
                // moves to totalAfterDisPrice.
                totalPrice.setText(R.string.araTotal)
                totalPrice1.text = Util.formatPriceWithCurrencySymbol(orderAmounts.subtotal)
                shareOrderDetailForm.subtotal = totalPrice.text.toString() + totalPrice1.text.toString()
                totalAfterDisPrice.text = Util.formatPriceWithCurrencySymbol(orderAmounts.totalAmount)
                shareOrderDetailForm.totalPrice = LoginActivity.getStringResources().getString(R.string.Total) + ":" + totalAfterDisPrice.text
                if (orderAmounts.discountAmount > 0.0) {
                    llgoneDis.visibility = View.VISIBLE
                    discountActiveprice.text = Util.formatPriceWithCurrencySymbol(orderAmounts.discountAmount)
                    shareOrderDetailForm.discount = LoginActivity.getStringResources().getString(R.string.Discount) + ":" + discountActiveprice.text
                } else llgoneDis.visibility = View.INVISIBLE

                // The tax row needs both a positive computed tax and a tax object on the order.
                // The name lookup at 173 dereferences that object.
                if (orderAmounts.taxAmount > 0.0 && finalUpdatedOrder.tax != null) {
                    llgoneTax.visibility = View.VISIBLE
                    tvTaxAmount.text = Util.formatPriceWithCurrencySymbol(abs(orderAmounts.taxAmount))
                    val saleTax = (settingsService as SettingsServiceImpl).getSaleTaxWithName(finalUpdatedOrder.tax.taxName)
                    // A tax name with no matching sale tax setting is labelled as added to price
                    // (taxtype1).
                    val taxType = saleTax?.type ?: Constants.SaleTaxType.ADDED_TO_PRICE.code
                    val taxTypeName = if (taxType == Constants.SaleTaxType.INCLUDED_IN_PRICE.code) LoginActivity.getStringResources().getString(R.string.taxtype2) else LoginActivity.getStringResources().getString(R.string.taxtype1)
                    // A name of VAT with percentage 18 renders as "VAT(%18 - " followed by the
                    // type label and ")".
                    tvTaxName.text = finalUpdatedOrder.tax.taxName + "(%" + finalUpdatedOrder.tax.percentage + " - " + taxTypeName + ")"
                } else llgoneTax.visibility = View.INVISIBLE
            }

            val order = (orderService as OrderServiceImpl).getOrder(finalUpdatedOrder.id)
            // The "tick" row is only added when the fetched order exists and its id is not
            // positive.
            if (order != null && order.id <= 0L) {
                val paymentAmount = priceInfoList.getTotalPaymentAmount()
                if (paymentAmount == 0.0) priceInfoList.add(PriceInfo(LoginActivity.getStringResources().getString(R.string.tick), totalAmount / 100))
                else if (paymentAmount < totalAmount) priceInfoList.add(PriceInfo(LoginActivity.getStringResources().getString(R.string.tick), (totalAmount - paymentAmount) / 100))
            }

            val stringBuilder = StringBuilder()
            // Each payment row ends with a newline, so the shared priceInfo is a multi-line string
            // with one row per line.
            for (item in priceInfoList) stringBuilder.append(item.paymentType).append(" ").append(Util.formatPriceWithCurrencySymbol(item.paymentAmount.toDouble())).append("\n")
            price_info.text = stringBuilder
            shareOrderDetailForm.priceInfo = price_info.text.toString()

            txt_active_user_name.text = userName
            shareOrderDetailForm.orderuser = LoginActivity.getStringResources().getString(R.string.Orderer) + userName

            // kk gives hours 1 to 24, so times just after midnight read 24 rather than 00. The
            // trailing space in the pattern makes split(" ") return the date at index 0 and the
            // time at index 1.
            val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd kk:mm:ss ")
            dateFormat.timeZone = TimeZone.getDefault()
            // Both dates are formatted in the device's default zone, so "today" means the local
            // calendar day.
            val currentDate = dateFormat.format(Date(System.currentTimeMillis())).split(" ")[0]
            val orderDate = dateFormat.format(finalUpdatedOrder.created).split(" ")[0]
            // An order from today shows only its time plus the report38 label. Older orders show
            // the full date and time.
            if (currentDate == orderDate) {
                val timeStr = dateFormat.format(finalUpdatedOrder.created).split(" ")[1]
                val lblDate = LoginActivity.getStringResources().getString(R.string.report38)
                txt_active_completed_time.text = "$timeStr ($lblDate)"
            } else txt_active_completed_time.text = dateFormat.format(finalUpdatedOrder.created)
            shareOrderDetailForm.created = LoginActivity.getStringResources().getString(R.string.Order_Time) + txt_active_completed_time.text

            // Builds other than the "buposPlay" flavor label orders as sales
            val statusValue: String?
            if ("buposPlay" != Constants.FlavorType.REPOS.description
                && "buposPlay" != Constants.FlavorType.REPOS_PLAY_STORE.description
                && "buposPlay" != Constants.FlavorType.WAITER.description
            ) {
                // Only the first four states use separate Sale and Order wording. The remaining
                // states share the same strings in both branches.
                when (finalUpdatedOrder.orderState) {
                    Constants.OrderState.ORDER_COMPLETED.code -> statusValue = getString(R.string.SaleState_Completed)
                    Constants.OrderState.DELETED.code -> statusValue = getString(R.string.SaleState_Canceled)
                    Constants.OrderState.EDITED.code -> statusValue = getString(R.string.SaleState_Edited)
                    Constants.OrderState.ORDER_RECIEVED.code -> statusValue = getString(R.string.Sale_Recieved)
                    Constants.OrderState.MERGED.code -> statusValue = getString(R.string.orderStateMerged)
                    Constants.OrderState.LINKED.code -> statusValue = getString(R.string.orderStateLinked)
                    Constants.OrderState.ACCEPTED.code -> statusValue = getString(R.string.orderStateAccepted)
                    Constants.OrderState.REJECTED.code -> statusValue = getString(R.string.orderStateRejected)
                    Constants.OrderState.PREPARING.code -> statusValue = getString(R.string.orderStatePreparing)
                    Constants.OrderState.ONDELIVERY.code -> statusValue = getString(R.string.orderStateOnDelivery)
                    else -> statusValue = null
                }
            } else {
                when (finalUpdatedOrder.orderState) {
                    Constants.OrderState.ORDER_COMPLETED.code -> statusValue = getString(R.string.OrderState_Completed)
                    Constants.OrderState.DELETED.code -> statusValue = getString(R.string.OrderState_Canceled)
                    Constants.OrderState.EDITED.code -> statusValue = getString(R.string.OrderState_Edited)
                    Constants.OrderState.ORDER_RECIEVED.code -> statusValue = getString(R.string.Order_Recieved)
                    Constants.OrderState.MERGED.code -> statusValue = getString(R.string.orderStateMerged)
                    Constants.OrderState.LINKED.code -> statusValue = getString(R.string.orderStateLinked)
                    Constants.OrderState.ACCEPTED.code -> statusValue = getString(R.string.orderStateAccepted)
                    Constants.OrderState.REJECTED.code -> statusValue = getString(R.string.orderStateRejected)
                    Constants.OrderState.PREPARING.code -> statusValue = getString(R.string.orderStatePreparing)
                    Constants.OrderState.ONDELIVERY.code -> statusValue = getString(R.string.orderStateOnDelivery)
                    else -> statusValue = null
                }
            }

            // orderType selects which info rows stay in llOrderInfo. Every branch calls
            // initOrderInfosView first and then removes the rows that do not apply. Any other
            // value leaves the rows as initOrderInfosView set them and sets no type text.
            when (finalUpdatedOrder.orderType) {
                0 -> {
                    initOrderInfosView()
                    if (finalUpdatedOrder.orderNote != null) {
                        llOrderNote.visibility = View.VISIBLE
                        txtOrderNote.text = finalUpdatedOrder.orderNote.toString()
                        shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text
                    } else {
                        llOrderNote.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llOrderNote)
                    }
                    // Only type 0 also requires a positive discount amount before showing the
                    // reference. The other types show it whenever a discount object exists.
                    if (finalUpdatedOrder.discount != null && finalUpdatedOrder.discount.amount > 0) {
                        llDisRef.visibility = View.VISIBLE
                        txt_dis_ref.text = finalUpdatedOrder.discount.reference.toString()
                        shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text
                    } else {
                        llDisRef.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llDisRef)
                    }

                    txtOrderType.text = LoginActivity.getStringResources().getString(R.string.Restaurant_Pocket_Order)
                    shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text
                    llMessengerGone.visibility = View.INVISIBLE
                    llAdressInfoGone.visibility = View.INVISIBLE
                    llOrderInfo.removeView(llMessengerGone)
                    llOrderInfo.removeView(llAdressInfoGone)
                    llOrderInfo.removeView(llTableID)
                    llOrderInfo.removeView(llPersonCount)
                    llTableID.visibility = View.INVISIBLE
                    llPersonCount.visibility = View.INVISIBLE
                }
                1 -> {
                    initOrderInfosView()
                    // llDisRef is detached before it is added again at 285, because addView throws
                    // IllegalStateException if the view still has a parent.
                    llOrderInfo.removeView(llDisRef)
                    if (finalUpdatedOrder.orderNote != null) {
                        llOrderNote.visibility = View.VISIBLE
                        txtOrderNote.text = finalUpdatedOrder.orderNote.toString()
                        shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text
                    } else {
                        llOrderNote.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llOrderNote)
                    }
                    // addView appends at the end, so these three rows sit in this order below
                    // whatever initOrderInfosView left in place.
                    llOrderInfo.addView(llAdressInfoGone)
                    llOrderInfo.addView(llMessengerGone)
                    llOrderInfo.addView(llDisRef)

                    txtOrderType.text = LoginActivity.getStringResources().getString(R.string.Address_Pocket_Order)
                    shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text
                    llMessengerGone.visibility = View.VISIBLE
                    llAdressInfoGone.visibility = View.VISIBLE
                    if (finalUpdatedOrder.discount != null) {
                        llDisRef.visibility = View.VISIBLE
                        txt_dis_ref.text = finalUpdatedOrder.discount.reference.toString()
                        shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text
                    } else {
                        llDisRef.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llDisRef)
                    }

                    /** order info  */
                    val currentPocketOrder = pocketOrderService.getPocketOrderFromOrderId(finalUpdatedOrder.id)
                    if (currentPocketOrder != null) {
                        // An empty messenger string is shown as the Not_Inputed label.
                        txrMessengerName.text = if (currentPocketOrder.messenger == "") LoginActivity.getStringResources().getString(R.string.Not_Inputed) else currentPocketOrder.messenger
                        shareOrderDetailForm.courier = LoginActivity.getStringResources().getString(R.string.Order_Courier) + txrMessengerName.text
                        txtAdressInfo.text = currentPocketOrder.customerAddressHistory.address
                        shareOrderDetailForm.address = LoginActivity.getStringResources().getString(R.string.Order_Address) + txtAdressInfo.text
                    } else {
                        // When no live pocket order exists, the courier and address are read from
                        // the archived pocket order.
                        val currentArchivePocketOrder = pocketOrderService.getArchivePocketOrderFromOrderId(finalUpdatedOrder.id)
                        txrMessengerName.text = if (currentArchivePocketOrder.messenger == "") LoginActivity.getStringResources().getString(R.string.Not_Inputed) else currentArchivePocketOrder.messenger
                        shareOrderDetailForm.courier = LoginActivity.getStringResources().getString(R.string.Order_Courier) + txrMessengerName.text
                        txtAdressInfo.text = currentArchivePocketOrder.customerAddressHistory.address
                        shareOrderDetailForm.address = LoginActivity.getStringResources().getString(R.string.Order_Address) + txtAdressInfo.text
                    }
                    llOrderInfo.removeView(llTableID)
                    llTableID.visibility = View.INVISIBLE
                    llOrderInfo.removeView(llPersonCount)
                    llPersonCount.visibility = View.INVISIBLE
                }
                2 -> {
                    initOrderInfosView()
                    if (finalUpdatedOrder.orderNote != null) {
                        llOrderNote.visibility = View.VISIBLE
                        txtOrderNote.text = finalUpdatedOrder.orderNote.toString()
                        shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text
                    } else {
                        llOrderNote.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llOrderNote)
                    }
                    if (finalUpdatedOrder.discount != null) {
                        llDisRef.visibility = View.VISIBLE
                        txt_dis_ref.text = finalUpdatedOrder.discount.reference.toString()
                        shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text
                    } else {
                        llDisRef.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llDisRef)
                    }
                    // The quick_Order label is used only when the flavour literal equals one of
                    // the two BUPOS descriptions.
                    if ("buposPlay" != Constants.FlavorType.BUPOS.description
                        && "buposPlay" != Constants.FlavorType.BUPOS_PLAY_STORE.description
                    ) txtOrderType.text = LoginActivity.getStringResources().getString(R.string.Restaurant_Order)
                    else txtOrderType.text = LoginActivity.getStringResources().getString(R.string.quick_Order)

                    shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text
                    llMessengerGone.visibility = View.INVISIBLE

                    llAdressInfoGone.visibility = View.INVISIBLE
                    llOrderInfo.removeView(llMessengerGone)
                    llOrderInfo.removeView(llAdressInfoGone)

                    llOrderInfo.removeView(llTableID)
                    llTableID.visibility = View.INVISIBLE
                    llOrderInfo.removeView(llPersonCount)
                    llPersonCount.visibility = View.INVISIBLE
                }
                3 -> {
                    initOrderInfosView()
                    if (finalUpdatedOrder.orderNote != null) {
                        llOrderNote.visibility = View.VISIBLE
                        txtOrderNote.text = finalUpdatedOrder.orderNote.toString()
                        shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text
                    } else {
                        llOrderNote.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llOrderNote)
                    }
                    if (finalUpdatedOrder.discount != null) {
                        llDisRef.visibility = View.VISIBLE
                        txt_dis_ref.text = finalUpdatedOrder.discount.reference.toString()
                        shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text
                    } else {
                        llDisRef.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llDisRef)
                    }

                    val orderedTable: TableModel
                    // Both -1 and 0 mean the order has no table. In that case the table and
                    // person-count rows are removed and the table name is left blank.
                    if (finalUpdatedOrder.tableHistoryId != -1L && finalUpdatedOrder.tableHistoryId != 0L) {
                        val orderTableId = (tableService as TableServiceImpl).getTableHistoryWithHID(finalUpdatedOrder.tableHistoryId).tableId
                        orderedTable = (tableService as TableServiceImpl).getTable(orderTableId)
                        llTableID.visibility = View.VISIBLE
                        llPersonCount.visibility = View.VISIBLE
                        txtPersonCount.text = finalUpdatedOrder.personCount.toString()
                        txtOrderTableId.text = orderedTable.tableName
                        shareOrderDetailForm.tableName = LoginActivity.getStringResources().getString(R.string.OrderTableId) + txtOrderTableId.text

                        // Non-NORMAL tables relabel the order type. They also overwrite the user
                        // name set at 192, which only works because this runs after that line.
                        if (orderedTable.tableordertype == Constants.TableOrderType.NORMAL.code) txtOrderType.text = LoginActivity.getStringResources().getString(R.string.Table_Order)
                        else {
                            txtOrderType.text = LoginActivity.getStringResources().getString(R.string.onlinetableorder)
                            txt_active_user_name.text = LoginActivity.getStringResources().getString(R.string.onlineorder)
                        }
                    } else {
                        llOrderInfo.removeView(llTableID)
                        llTableID.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llPersonCount)
                        llPersonCount.visibility = View.INVISIBLE
                        txtOrderTableId.text = ""
                        shareOrderDetailForm.tableName = LoginActivity.getStringResources().getString(R.string.OrderTableId) + txtOrderTableId.text

                        txtOrderType.text = LoginActivity.getStringResources().getString(R.string.Table_Order)
                    }
                    shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text
                    llMessengerGone.visibility = View.INVISIBLE
                    llAdressInfoGone.visibility = View.INVISIBLE
                    llOrderInfo.removeView(llMessengerGone)
                    llOrderInfo.removeView(llAdressInfoGone)
                }
                4 -> {
                    initOrderInfosView()
                    // The same detach-then-add sequence as type 1. Without the removal here,
                    // addView at 417 would throw.
                    llOrderInfo.removeView(llDisRef)
                    if (finalUpdatedOrder.orderNote != null) {
                        llOrderNote.visibility = View.VISIBLE
                        txtOrderNote.text = finalUpdatedOrder.orderNote.toString()
                        shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text
                    } else {
                        llOrderNote.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llOrderNote)
                    }
                    llOrderInfo.addView(llAdressInfoGone)
                    llOrderInfo.addView(llMessengerGone)
                    llOrderInfo.addView(llDisRef)

                    llMessengerGone.visibility = View.INVISIBLE
                    llOrderInfo.removeView(llMessengerGone)
                    txtOrderType.text = LoginActivity.getStringResources().getString(R.string.onlineorder)
                    shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text
                    llMessengerGone.visibility = View.VISIBLE
                    llAdressInfoGone.visibility = View.VISIBLE
                    if (finalUpdatedOrder.discount != null) {
                        llDisRef.visibility = View.VISIBLE
                        txt_dis_ref.text = finalUpdatedOrder.discount.reference.toString()
                        shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text
                    } else {
                        llDisRef.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llDisRef)
                    }
                    /** order info  */
                    val currentPocketOrder = pocketOrderService.getPocketOrderFromOrderId(finalUpdatedOrder.id)
                    if (currentPocketOrder != null) {
                        txrMessengerName.text = if (currentPocketOrder.messenger == "") LoginActivity.getStringResources().getString(R.string.Not_Inputed) else currentPocketOrder.messenger
                        shareOrderDetailForm.courier = LoginActivity.getStringResources().getString(R.string.Order_Courier) + txrMessengerName.text
                        txtAdressInfo.text = currentPocketOrder.customerAddressHistory.address
                        shareOrderDetailForm.address = LoginActivity.getStringResources().getString(R.string.Order_Address) + txtAdressInfo.text
                    } else {
                        val currentArchivePocketOrder = pocketOrderService.getArchivePocketOrderFromOrderId(finalUpdatedOrder.id)
                        txrMessengerName.text = if (currentArchivePocketOrder.messenger == "") LoginActivity.getStringResources().getString(R.string.Not_Inputed) else currentArchivePocketOrder.messenger
                        shareOrderDetailForm.courier = LoginActivity.getStringResources().getString(R.string.Order_Courier) + txrMessengerName.text
                        txtAdressInfo.text = currentArchivePocketOrder.customerAddressHistory.address
                        shareOrderDetailForm.address = LoginActivity.getStringResources().getString(R.string.Order_Address) + txtAdressInfo.text
                    }

                    llOrderInfo.removeView(llTableID)
                    llTableID.visibility = View.INVISIBLE
                    llOrderInfo.removeView(llPersonCount)
                    llPersonCount.visibility = View.INVISIBLE

                }
                5 -> {
                    initOrderInfosView()
                    if (finalUpdatedOrder.orderNote != null) {
                        llOrderNote.visibility = View.VISIBLE
                        txtOrderNote.text = finalUpdatedOrder.orderNote.toString()
                        shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text
                    } else {
                        llOrderNote.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llOrderNote)
                    }
                    if (finalUpdatedOrder.discount != null) {
                        llDisRef.visibility = View.VISIBLE
                        txt_dis_ref.text = finalUpdatedOrder.discount.reference.toString()
                        shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text
                    } else {
                        llDisRef.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llDisRef)
                    }

                    txtOrderType.text = LoginActivity.getStringResources().getString(R.string.addmoney)
                    shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text

                    llMessengerGone.visibility = View.INVISIBLE
                    llAdressInfoGone.visibility = View.INVISIBLE
                    llOrderInfo.removeView(llMessengerGone)
                    llOrderInfo.removeView(llAdressInfoGone)
                    llOrderInfo.removeView(llTableID)
                    llTableID.visibility = View.INVISIBLE
                    llOrderInfo.removeView(llPersonCount)
                    llPersonCount.visibility = View.INVISIBLE
                }
                6 -> {
                    initOrderInfosView()
                    if (finalUpdatedOrder.orderNote != null) {
                        llOrderNote.visibility = View.VISIBLE
                        txtOrderNote.text = finalUpdatedOrder.orderNote.toString()
                        shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text
                    } else {
                        llOrderNote.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llOrderNote)
                    }
                    if (finalUpdatedOrder.discount != null) {
                        llDisRef.visibility = View.VISIBLE
                        txt_dis_ref.text = finalUpdatedOrder.discount.reference.toString()
                        shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text
                    } else {
                        llDisRef.visibility = View.INVISIBLE
                        llOrderInfo.removeView(llDisRef)
                    }

                    txtOrderType.text = LoginActivity.getStringResources().getString(R.string.onlinecashier)
                    shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text

                    llMessengerGone.visibility = View.INVISIBLE
                    llAdressInfoGone.visibility = View.INVISIBLE
                    llOrderInfo.removeView(llMessengerGone)
                    llOrderInfo.removeView(llAdressInfoGone)
                    llOrderInfo.removeView(llTableID)
                    llTableID.visibility = View.INVISIBLE
                    llOrderInfo.removeView(llPersonCount)
                    llPersonCount.visibility = View.INVISIBLE
                }
                else -> {
                }
            }

            // Refills the shared list cleared at 134 with the options found for this order, which
            // may come from the archive.
            AppData.finalUpdatedPropertiesList.addAll(orderItemOptionList)
            // statusValue is null for any orderState not listed in the when blocks above.
            tvOrderState.text = statusValue
            // Uses the same flavour test as the status wording, so the title says Sale or Order
            // consistently with the state text.
            if ("buposPlay" != Constants.FlavorType.REPOS.description
                && "buposPlay" != Constants.FlavorType.REPOS_PLAY_STORE.description
                && "buposPlay" != Constants.FlavorType.WAITER.description
            ) txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Sale) + " " + finalUpdatedOrder.id + " " + getString(R.string.Info)
            else txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Order) + " " + finalUpdatedOrder.id + " " + getString(R.string.Info)

            shareOrderDetailForm.title = txt_active_orders_info.text.toString()
            // The share text combines the static state title with the status string.
            shareOrderDetailForm.orderState = tvOrderStateTitle.text.toString() + statusValue
            finalUpdatedOrder.orderItemList = finalUpdatedOrder.orderItemList
            // The same Order instance is published to both AppData.finalUpdatedOrder and
            // AppData.updatedOrder.
            AppData.finalUpdatedOrder = finalUpdatedOrder
            finalUpdatedOrder.setOrderItemList(finalUpdatedOrder.orderItemList)
            AppData.updatedOrder = finalUpdatedOrder

            // Runs last, after the option list and the AppData order fields have been set and
            // every header row above is filled.
            displayOrderDetailInfo(
                diningOptionProperties,
                orderItemOptionList,
                orderItemProductList,
                editedHistoryList
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
