package com.fenmeria.activity.customermanagement

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmeria.BuildConfig
import com.fenmeria.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CashCustomerAddressObserver
import com.fenmeria.cashObserver.HistoryObserver
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Customer
import com.fenmeria.model.Order
import com.fenmeria.services.OrderService

class CustomerDetailActivity : AppCompatActivity(), CashActiveObserver, HistoryObserver,
    CashCustomerAddressObserver {

    val tickOrderList = ArrayList<Order>()
    lateinit var rvCustomerOrdersList: RecyclerView
    lateinit var rvLastOrdersList: RecyclerView
    lateinit var rvCustomerTickOrdersList: RecyclerView
    lateinit var btnPay: Button
    lateinit var btnCancelActive: Button
    lateinit var btnComplete: Button
    lateinit var btnback2: Button
    lateinit var btnbackdetail: Button
    lateinit var ordersAdapter: CustomerOrdersAdapter
    lateinit var lastOrdersAdapter: CustomerOrdersAdapter
    lateinit var tickOrdersAdapter: CustomerOrdersAdapter
    lateinit var btnCashPayment: ImageView
    lateinit var btnCreditPayment: ImageView
    lateinit var llCash: LinearLayout
    lateinit var llcredit: LinearLayout
    lateinit var tvCashPaymentAmount: EditText
    lateinit var tvCashPaymentAmountDecimal: EditText
    lateinit var tvCreditPaymentAmount: EditText
    lateinit var tvCreditPaymentAmountDecimal: EditText

    lateinit var btnTickOrderPayment: Button
    lateinit var imgNoTickOrders: ImageView
    lateinit var imgNoAllOrder: ImageView
    lateinit var imgNoLastOrders: ImageView
    lateinit var llNoOrderHistory: LinearLayout
    lateinit var llNoAllOrderHistory: LinearLayout
    lateinit var llNoTickOrders: LinearLayout

    lateinit var llmap: LinearLayout
    lateinit var imgmap: ImageButton

    lateinit var imgsharedetail: ImageButton

    lateinit var orderService: OrderService

    lateinit var selectedCustomer: Customer

    /**
     * Rebuilds every list and adapter for the given customer. The views and orderService must
     * already be assigned, since reading an unset lateinit property throws. Each call replaces the
     * adapters rather than updating them.
     */
    fun configureCustomerOrdersList(customer: Customer) {
        selectedCustomer = customer
        val customerOrdersList = ArrayList<Order>()
        val customerAllHistoryList =
            customerService.getCustomerAllHistoryList(customer.id)
        // tickOrderList is a field handed to tickOrdersAdapter, so it is emptied and refilled in
        // place instead of replaced. The local customerOrdersList starts fresh on each call.
        tickOrderList.clear()
        // For every history entry, orders fetched with 0 go to the main list and orders fetched
        // with 1 go to tickOrderList, from both the live and the archive source.
        for (customerHistory in customerAllHistoryList) {
                customerOrdersList.addAll(
                    orderService.getCustomerOrderList(
                        0,
                        customerHistory.historyId
                    )
                )
                customerOrdersList.addAll(
                    orderService.getArchiveCustomerOrderList(
                        0,
                        customerHistory.historyId
                    )
                )
                tickOrderList.addAll(
                    orderService.getCustomerOrderList(
                        1,
                        customerHistory.historyId
                    )
                )
                tickOrderList.addAll(
                    orderService.getArchiveCustomerOrderList(
                        1,
                        customerHistory.historyId
                    )
                )
        }

            // Drops flags left over from the previous customer, then seeds every tick order as
            // false. Orders that share an id end up as one entry.
            AppData.historyOperations.clear()
        for (order in tickOrderList){
            AppData.historyOperations[order.id] = false
        }

        // Sorting ascending and then reversing leaves the largest time first.
        customerOrdersList.sortWith(compareBy { it.time })
        customerOrdersList.reverse()
        var lastOrdersList: MutableList<Order> = customerOrdersList
        // With three or fewer orders, both adapters get the same list. Otherwise subList returns a
        // view backed by customerOrdersList rather than a copy.
        if (customerOrdersList.size > 3) {
            lastOrdersList = customerOrdersList.subList(
                customerOrdersList.size - 3,
                customerOrdersList.size
            )
        }

        rvLastOrdersList.layoutManager = LinearLayoutManager(this)
        rvCustomerOrdersList.layoutManager = LinearLayoutManager(this)
        rvCustomerTickOrdersList.layoutManager = LinearLayoutManager(this)

        lastOrdersAdapter = CustomerOrdersAdapter(
            this,
            lastOrdersList,
            Constants.OrderTypeCustomer.ALL,
            orderService
        )
        ordersAdapter = CustomerOrdersAdapter(
            this,
            customerOrdersList,
            Constants.OrderTypeCustomer.ALL,
            orderService
        )
        tickOrdersAdapter = CustomerOrdersAdapter(
            this,
            tickOrderList,
            Constants.OrderTypeCustomer.LENDING,
            orderService
        )
        rvCustomerOrdersList.adapter = ordersAdapter
        rvLastOrdersList.adapter = lastOrdersAdapter
        rvCustomerTickOrdersList.adapter = tickOrdersAdapter
        // A single empty check drives both placeholders, because both adapters draw from the same
        // orders.
        if (customerOrdersList.size == 0) {
            llNoOrderHistory.visibility = View.VISIBLE
            llNoAllOrderHistory.visibility = View.VISIBLE
        } else {
            llNoOrderHistory.visibility = View.GONE
            llNoAllOrderHistory.visibility = View.GONE
        }

        if (tickOrderList.size == 0) {
            llNoTickOrders.visibility = View.VISIBLE
        } else {
            llNoTickOrders.visibility = View.GONE
        }

        // Only these two flavors get the bg_box background. Clearing the background with 0 first
        // means no earlier drawable is kept.
        if (BuildConfig.FLAVOR == Constants.FlavorType.BUPOS_PLAY_STORE.getDescription() ||
            BuildConfig.FLAVOR == Constants.FlavorType.BUPOS.getDescription()) {

            imgNoTickOrders.setBackgroundResource(0)
            imgNoLastOrders.setBackgroundResource(0)
            imgNoAllOrder.setBackgroundResource(0)

            imgNoTickOrders.background =  ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.bg_box, MainApplication.appContext.theme)
            imgNoLastOrders.background =  ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.bg_box, MainApplication.appContext.theme)
            imgNoAllOrder.background =  ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.bg_box, MainApplication.appContext.theme)
        }
    }

    /**
     * Wires every click, text and focus handler. addTextChangedListener adds watchers rather than
     * replacing them, so calling this twice runs each watcher twice.
     */
    fun configureOrderDetailListeners() {
        btnback2.setOnClickListener { customerOrderCloseScreen() }
        btnCancelActive.setOnClickListener { cancelPayment() }
        llCash.setOnClickListener { selectPaymentCash() }
        llcredit.setOnClickListener { selectPaymentCredit() }
        btnPay.setOnClickListener { makeCustomerPayment() }
        btnbackdetail.setOnClickListener { customerOrderDetailCloseScreen() }
        btnComplete.setOnClickListener { completePayment() }
        btnCashPayment.setOnClickListener { configurePaymentCash() }
        btnCreditPayment.setOnClickListener { configurePaymentCredit() }
        // Every keystroke in the whole-number field rewrites the decimal field. Typing "12" after
        // "50" was entered as decimals resets them to "00". An empty field clears the decimals and
        // disables btnCashPayment.
        tvCashPaymentAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                if (charSequence.length == 0) {
                    tvCashPaymentAmountDecimal.setText("")
                    btnCashPayment.isEnabled = false
                } else if (charSequence.length >= 1) {
                    tvCashPaymentAmountDecimal.setText("00")
                    btnCashPayment.isEnabled = true
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        // setText from the whole-number watcher also triggers this watcher. If the cursor is at
        // position 0 before any change, the field is first set to "0".
        tvCashPaymentAmountDecimal.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                if (tvCashPaymentAmountDecimal.selectionStart == 0) {
                    tvCashPaymentAmountDecimal.setText("0")
                }
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            override fun afterTextChanged(editable: Editable) {}
        })
        // Same rules as the cash field, applied to the credit fields and btnCreditPayment.
        tvCreditPaymentAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                if (charSequence.length == 0) {
                    tvCreditPaymentAmountDecimal.setText("")
                    btnCreditPayment.isEnabled = false
                } else if (charSequence.length >= 1) {
                    tvCreditPaymentAmountDecimal.setText("00")
                    btnCreditPayment.isEnabled = true
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        tvCreditPaymentAmountDecimal.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                if (tvCreditPaymentAmountDecimal.selectionStart == 0) {
                    tvCreditPaymentAmountDecimal.setText("0")
                }
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            override fun afterTextChanged(editable: Editable) {}
        })
        // Acts only when the field gains focus. Losing focus leaves the decimals untouched.
        // Example: "1250" (4 characters) blanks the decimals, while "125" sets them to "00".
        tvCashPaymentAmount.onFocusChangeListener =
            View.OnFocusChangeListener { view: View?, b: Boolean ->
                if (!b) return@OnFocusChangeListener
                if (tvCashPaymentAmount.text.length > 3) {
                    tvCashPaymentAmountDecimal.setText("")
                } else {
                    tvCashPaymentAmountDecimal.setText("00")
                }
            }
        // Same focus rule as cash, with the same 3-character threshold.
        tvCreditPaymentAmount.onFocusChangeListener =
            View.OnFocusChangeListener { view: View?, b: Boolean ->
                if (!b) return@OnFocusChangeListener
                if (tvCreditPaymentAmount.text.length > 3) {
                    tvCreditPaymentAmountDecimal.setText("")
                } else {
                    tvCreditPaymentAmountDecimal.setText("00")
                }
            }

        llmap.setOnClickListener {
            // Reads the address label at click time, so the latest address is used.
            val content = "\uD83D\uDCCD" + addressLbl.text.toString()
            openGoogleMapsMarker(content)
        }

        imgmap.setOnClickListener {
            val content = "\uD83D\uDCCD" + addressLbl.text.toString()
            openGoogleMapsMarker(content)
        }

        imgsharedetail.setOnClickListener {
            val summaryMessage = generateSummaryMessage()
            val content = "\uD83D\uDCCD" + addressLbl.text.toString()
            // The summary is placed before the address line with no separator between them.
            val shareText = summaryMessage + content
            shareSummary(shareText)
        }
        btnTickOrderPayment.setOnClickListener { payAllTickOrderWithCredit() }
    }
}
