package com.fenmeria.activity.customermanagement

import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bupos.R
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CashCustomerAddressObserver
import com.fenmeria.cashObserver.HistoryObserver
import com.fenmeria.model.Customer
import com.fenmeria.services.CustomerServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl

/**
 * Also serves as the cash-active, history and customer-address observer for those observer
 * interfaces.
 */
class CustomerDetailActivity : AppCompatActivity(), CashActiveObserver, HistoryObserver,
    CashCustomerAddressObserver {
    /**
     * Only assigned from outside this class, and only used by isCustomerHasLendingOrder.
     */
    lateinit var orderService: OrderService

    lateinit var llOrderInfo: LinearLayout
    lateinit var llPersonCount: LinearLayout
    lateinit var llUserOrderInfo: LinearLayout
    lateinit var llOrderState: LinearLayout
    lateinit var llCreate: LinearLayout
    lateinit var llOrderTip: LinearLayout
    lateinit var llTableID: LinearLayout

    lateinit var llbackdetail: ConstraintLayout
    lateinit var llOrdersDetail: LinearLayout
    lateinit var llpayment: LinearLayout
    lateinit var llShareDetail: LinearLayout
    lateinit var llbuttons: ConstraintLayout
    lateinit var lldebt: LinearLayout
    lateinit var llCash: LinearLayout
    lateinit var llcredit: LinearLayout
    lateinit var llmap: LinearLayout


    lateinit var btnbackdetail: Button
    lateinit var btnComplete: Button
    lateinit var btnback2: Button
    lateinit var btnTickOrderPayment: Button
    lateinit var btnCancelActive: Button
    lateinit var btnPay: Button



    lateinit var btnCreditPayment: ImageView
    lateinit var btnCashPayment: ImageView
    lateinit var imgsharedetail: ImageButton
    lateinit var imgmap: ImageButton

    lateinit var txtOrderNote: TextView
    lateinit var txt_active_completed_time: TextView
    lateinit var txt_active_user_name: TextView
    lateinit var tvOrderState: TextView
    lateinit var totalPrice1: TextView
    lateinit var txt_active_orders_info: TextView
    lateinit var price_info: TextView
    lateinit var totalPrice: TextView
    lateinit var totalAfterDisPrice: TextView
    lateinit var discountActiveprice: TextView
    lateinit var txtOrderType:TextView


    lateinit var llInvisible: ConstraintLayout
    lateinit var llgoneDistotal: LinearLayout
    lateinit var llgoneDis: LinearLayout
    lateinit var llgoneTax: LinearLayout
    lateinit var llEditHis: LinearLayout
    lateinit var llMessengerGone: LinearLayout

    lateinit var tvTaxName: TextView
    lateinit var tvTaxAmount: TextView
    lateinit var layoutgoneListView: ListView

    lateinit var txrMessengerName: TextView

    lateinit var llAdressInfoGone: LinearLayout
    lateinit var txtAdressInfo: TextView
    lateinit var txtOrderTableId: TextView
    lateinit var txtPersonCount: TextView




    lateinit var tv_total_account: TextView
    lateinit var tvOrderStateTitle: TextView
    lateinit var tvCashPaymentAmount: EditText
    lateinit var tvCreditPaymentAmount: EditText
    lateinit var tvCashPaymentAmountDecimal: EditText
    lateinit var tvCreditPaymentAmountDecimal: EditText
    lateinit var tvTotalPayment: TextView
    lateinit var tvRemainPayment: TextView
    lateinit var tvChangePayment: TextView
    lateinit var llDisRef: LinearLayout
    lateinit var txt_dis_ref: TextView
    lateinit var llOrderNote: LinearLayout
    lateinit var txtCashSeperator: TextView
    lateinit var txtCreditSeperator: TextView


    lateinit var txttotallend: TextView


    /**
     * Only ever appended to in this class and never cleared, so entries from earlier calls stay in
     * the list and repeated calls add duplicates.
     */
    val tickOrderList = ArrayList<Any>()



    /**
     * Must run after the content view holding all these ids is set, and before initOrderInfosView
     * or any other use of these lateinit views. An id missing from the layout makes findViewById
     * return null, which fails when assigned to these non-null properties.
     */
    fun initOrderDetailViews(){

        txt_active_completed_time = findViewById(R.id.txt_active_completed_time)

        txt_active_user_name = findViewById(R.id.txt_active_user_name)
        tvOrderState = findViewById(R.id.tvOrderState)
        totalPrice1 = findViewById(R.id.totalPrice1)
        btnCancelActive = findViewById(R.id.btnCancelActive)
        txt_active_orders_info = findViewById(R.id.txt_active_orders_info)
        llInvisible = findViewById(R.id.llInvisible)
        price_info = findViewById(R.id.price_info)

        llgoneDis = findViewById(R.id.llgoneDis)
        llgoneDistotal = findViewById(R.id.llgoneDistotal)
        llgoneTax = findViewById(R.id.llgoneTax)
        tvTaxAmount = findViewById(R.id.tvTaxAmount)
        tvTaxName = findViewById(R.id.tvTaxName)
        discountActiveprice = findViewById(R.id.discountActiveprice)
        totalPrice = findViewById(R.id.totalPrice)
        totalAfterDisPrice = findViewById(R.id.totalAfterDisPrice)
        // Several properties are bound to ids with different names: txrOrderType,
        // layoutgoneEditHis, llShareOrder, llOrderTableId, imgshare and llCredit. Search by id,
        // not by property name, when changing the layout.
        txtOrderType = findViewById(R.id.txrOrderType)
        llEditHis = findViewById(R.id.layoutgoneEditHis)
        llMessengerGone = findViewById(R.id.llMessengerGone)
        txrMessengerName = findViewById(R.id.txrMessengerName)
        llAdressInfoGone = findViewById(R.id.llAdressInfoGone)
        txtAdressInfo = findViewById(R.id.txtAdressInfo)
        llDisRef = findViewById(R.id.llDisRef)
        txt_dis_ref = findViewById(R.id.txt_dis_ref)
        llShareDetail = findViewById(R.id.llShareOrder)
        llOrderNote = findViewById(R.id.llOrderNote)
        txtOrderNote = findViewById(R.id.txtOrderNote)


        llOrderInfo = findViewById(R.id.llOrderInfo)
        llUserOrderInfo = findViewById(R.id.llUserOrderInfo)
        llOrderState = findViewById(R.id.llOrderState)
        llCreate = findViewById(R.id.llCreate)
        llOrderTip = findViewById(R.id.llOrderTip)
        llTableID = findViewById(R.id.llOrderTableId)
        txtOrderTableId = findViewById(R.id.txtOrderTableId)
        llPersonCount = findViewById(R.id.llPersonCount)
        txtPersonCount = findViewById(R.id.txtPersonCount)
        llmap = findViewById(R.id.llmap)
        imgmap = findViewById(R.id.imgmap)

        tv_total_account = findViewById(R.id.tv_total_account)
        btnCashPayment = findViewById(R.id.btnCashPayment)
        btnCreditPayment = findViewById(R.id.btnCreditPayment)

        tvCashPaymentAmount = findViewById(R.id.tvCashPaymentAmount)
        tvCreditPaymentAmount = findViewById(R.id.tvCreditPaymentAmount)
        tvCashPaymentAmountDecimal = findViewById(R.id.tvCashPaymentAmountDecimal)
        tvCreditPaymentAmountDecimal = findViewById(R.id.tvCreditPaymentAmountDecimal)

        tvTotalPayment = findViewById(R.id.tvTotalPayment)
        tvRemainPayment = findViewById(R.id.tvRemainPayment)
        tvChangePayment = findViewById(R.id.tvChangePayment)
        btnComplete = findViewById(R.id.btnComplete)
        btnback2 = findViewById(R.id.btnback2)
        llpayment = findViewById(R.id.llpayment)
        llOrdersDetail = findViewById(R.id.llOrdersDetail)
        val tvOrderer = findViewById<TextView>(R.id.tvOrderer)
        val tvOrderNote = findViewById<TextView>(R.id.tvOrderNote)
        val tvOrderType = findViewById<TextView>(R.id.tvOrderType)
        val tvOrderAddress = findViewById<TextView>(R.id.tvOrderAddress)
        txttotallend = findViewById(R.id.txttotallend)
        btnPay = findViewById(R.id.btnPay)
        llbuttons = findViewById(R.id.llbuttons)

        lldebt = findViewById(R.id.lldebt)
        llbackdetail = findViewById(R.id.llbackdetail)
        btnbackdetail = findViewById(R.id.btnbackdetail)


        tvOrderStateTitle = findViewById(R.id.tvOrderStateTitle)

        imgsharedetail = findViewById(R.id.imgshare)
        layoutgoneListView = findViewById(R.id.layoutgoneListView)

        txtCashSeperator = findViewById(R.id.txtcashseparator)
        txtCreditSeperator = findViewById(R.id.txtcreditseparator)


        llCash = findViewById(R.id.llCash)
        llcredit = findViewById(R.id.llCredit)

        val llInfoActiveOrders =
            findViewById<LinearLayout>(R.id.llInfoActiveOrders)

        btnTickOrderPayment = findViewById(R.id.btnTickOrderPayment)


    }

    // Rebuilds the order info section with its rows in a fixed order
    fun initOrderInfosView(){

        // Every row is detached first so that the addView calls below neither throw for an
        // existing parent nor duplicate rows. Each row must be a child of llOrderInfo or have no
        // parent, or addView throws IllegalStateException. Any other child of llOrderInfo is
        // dropped.
        llOrderInfo.removeAllViews()
        llOrderInfo.addView(llCreate)
        llOrderInfo.addView(llUserOrderInfo)
        llOrderInfo.addView(llOrderState)
        llOrderInfo.addView(llOrderTip)
        llOrderInfo.addView(llTableID)
        llOrderInfo.addView(llPersonCount)
        llOrderInfo.addView(llOrderNote)
        llOrderInfo.addView(llDisRef)

    }

    // Adds the customer's type-1 orders (current and archived) from every history entry to tickOrderList
    fun isCustomerHasLendingOrder(customer: Customer) :Boolean{
        // Both services are cast to their Impl classes, so any other implementation throws
        // ClassCastException here. orderService must already be assigned, or reading it throws
        // UninitializedPropertyAccessException.
        for (history in (customerService as CustomerServiceImpl).getCustomerAllHistoryList(
            customer.id
        )) {
            // Current and archived orders are both added, so the result covers orders in either
            // store.
            tickOrderList.addAll((orderService as OrderServiceImpl).getCustomerOrderList(1, history.historyId))
            tickOrderList.addAll((orderService as OrderServiceImpl).getArchiveCustomerOrderList(1, history.historyId))
        }
        // True whenever the list is non-empty, which includes orders left from a previous call,
        // not only those found for this customer.
        if (tickOrderList.size > 0) {
            return true

        }else{
            return false

        }

    }
}
