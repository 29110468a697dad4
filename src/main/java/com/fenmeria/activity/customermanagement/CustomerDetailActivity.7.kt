package com.fenmeria.activity.customermanagement

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bupos.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CashCustomerAddressObserver
import com.fenmeria.cashObserver.HistoryObserver
import com.fenmeria.model.ShareOrderDetailForm
import com.fenmeria.services.CustomerService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.UserService

/**
 * The three observer interfaces make their callbacks methods of this activity, so those callbacks
 * touch the lateinit views below and must not arrive before they are bound.
 */
class CustomerDetailActivity : AppCompatActivity(), CashActiveObserver, HistoryObserver, CashCustomerAddressObserver {

    //region View
    lateinit var tvOnlineOrder: TextView

    lateinit var llOnlineOrder: LinearLayout

    lateinit var txtCustomerName: TextInputEditText
    lateinit var txtCustomerPhone1: TextInputEditText
    lateinit var txtCustomerMail: TextInputEditText
    lateinit var llccp: LinearLayout
    lateinit var ccp: CountryCodePicker
    lateinit var llAddAddress: LinearLayout
    lateinit var imgAddAddress: ImageButton
    lateinit var mlistViewCustomerAddress: ListView

    lateinit var llNoAllOrderHistory: LinearLayout

    lateinit var llNoTickOrders: LinearLayout

    lateinit var llNoOrderHistory: LinearLayout

    lateinit var imgNoLastOrders: ImageView
    lateinit var imgNoTickOrders: ImageView
    lateinit var imgNoAllOrder: ImageView
    lateinit var imgWhatsapp: AppCompatImageView
    lateinit var imgPhone: AppCompatImageView
    lateinit var imgMail: AppCompatImageView
    lateinit var imgGoogleMap: AppCompatImageView
    lateinit var imgshare: ImageView
    lateinit var imgSendSms: ImageView

    lateinit var llCustomerInfo: LinearLayout
    lateinit var llCustomerInformations: LinearLayout
    lateinit var llOrderInformation: LinearLayout
    lateinit var llButtonsCancelAdd: LinearLayout
    lateinit var llbuttonsbot: LinearLayout

    lateinit var btnAddCustomer: Button
    lateinit var btnEditCustomer: Button
    lateinit var btnTick: Button
    lateinit var btnUpdate: Button
    lateinit var btnCancel: Button

    lateinit var tvCustomerName: TextView

    lateinit var cashRegisterTabLayout: TabLayout
    lateinit var cashRegisterViewPager: ViewPager2
    lateinit var cashRegisterCustomerInfoView: View
    lateinit var rvLastOrdersList: RecyclerView
    lateinit var cashRegisterCustomerOrdersView: View
    lateinit var rvCustomerOrdersList: RecyclerView
    lateinit var cashRegisterCustomerTickOrdersView: View
    lateinit var rvCustomerTickOrdersList: RecyclerView
    lateinit var cashRegisterEditCustomerInfoView: View

    lateinit var tvSelectedTickOrderCount: TextView
    lateinit var tvSelectedTickOrderTotalPrice: TextView

    lateinit var flSendSms: FrameLayout
    lateinit var flShare: FrameLayout

    //endregion

    //region Service
    lateinit var settingsService: SettingsService
    lateinit var customerService: CustomerService
    lateinit var pocketOrderService: PocketOrderServiceImpl
    lateinit var orderService: OrderService
    lateinit var userService: UserService
    //endregion

    //region Adapter
    lateinit var customerAddresseAdapter: CustomerAddressesAdapter
    //endregion

    lateinit var shareOrderDetailForm: ShareOrderDetailForm

    /**
     * Requires cashRegisterCustomerInfoView to be inflated and assigned first. Each lookup
     * searches only that page, not the activity layout, so these ids must exist in the info page.
     */
    fun initCustomerInfoViews() {
        imgSendSms = cashRegisterCustomerInfoView.findViewById(R.id.imgsendsms)
        imgshare = cashRegisterCustomerInfoView.findViewById(R.id.imgshare)
        flShare = cashRegisterCustomerInfoView.findViewById(R.id.flShare)
        flSendSms = cashRegisterCustomerInfoView.findViewById(R.id.flSendSms)
        llOnlineOrder = cashRegisterCustomerInfoView.findViewById(R.id.llOnlineOrder)
        tvOnlineOrder = cashRegisterCustomerInfoView.findViewById(R.id.tvOnlineOrder)
        rvLastOrdersList = cashRegisterCustomerInfoView.findViewById(R.id.rvLastOrdersList)
        llNoOrderHistory = cashRegisterCustomerInfoView.findViewById(R.id.llNoOrderHistory)
        imgNoLastOrders = cashRegisterCustomerInfoView.findViewById(R.id.imgNoLastOrders)
    }

    /**
     * Same rule as the info page: cashRegisterCustomerOrdersView must be assigned first, and the
     * ids are looked up only inside that page.
     */
    fun initCustomerOrdersViews() {
        rvCustomerOrdersList = cashRegisterCustomerOrdersView.findViewById(R.id.rvCustomerOrders)
        llNoAllOrderHistory = cashRegisterCustomerOrdersView.findViewById(R.id.llNoAllOrdersHistory)
        imgNoAllOrder = cashRegisterCustomerOrdersView.findViewById(R.id.imgNoAllOrder)
    }

    /**
     * cashRegisterCustomerTickOrdersView must be assigned first. The selected count and total
     * price views are bound from that page, not from the activity layout.
     */
    fun initCustomerTickOrdersViews() {
        rvCustomerTickOrdersList = cashRegisterCustomerTickOrdersView.findViewById(R.id.rvTickOrders)
        llNoTickOrders = cashRegisterCustomerTickOrdersView.findViewById(R.id.llNoTickOrders)
        imgNoTickOrders = cashRegisterCustomerTickOrdersView.findViewById(R.id.imgNoTickOrders)
        tvSelectedTickOrderCount = cashRegisterCustomerTickOrdersView.findViewById(R.id.tvSelectedTickOrderCount)
        tvSelectedTickOrderTotalPrice = cashRegisterCustomerTickOrdersView.findViewById(R.id.tvSelectedTickOrderTotalPrice)
    }

    /**
     * cashRegisterEditCustomerInfoView must be assigned first. Its fields are looked up only
     * within the edit page.
     */
    fun initEditCustomerInfoViews() {
        txtCustomerName = cashRegisterEditCustomerInfoView.findViewById(R.id.txtCustomerName)
        txtCustomerPhone1 = cashRegisterEditCustomerInfoView.findViewById(R.id.txtCustomerPhone1)
        txtCustomerMail = cashRegisterEditCustomerInfoView.findViewById(R.id.txtCustomerMail)
        llccp = cashRegisterEditCustomerInfoView.findViewById(R.id.llccp)
        // The result is fetched as a plain View and cast, so a different view type under this id
        // throws ClassCastException here.
        ccp = cashRegisterEditCustomerInfoView.findViewById<View>(R.id.ccp) as CountryCodePicker
        llAddAddress = cashRegisterEditCustomerInfoView.findViewById(R.id.llAddAddress)
        imgAddAddress = cashRegisterEditCustomerInfoView.findViewById(R.id.imgAddAddress)
        mlistViewCustomerAddress = cashRegisterEditCustomerInfoView.findViewById(R.id.mlistViewCustomerAddress)
    }

    /**
     * Uses the activity's own findViewById, so it must run after setContentView. The tab layout
     * and pager come from the activity layout. The page views are bound by the other init
     * functions.
     */
    fun initMainViews() {
        // The field is btnAddCustomer but the layout id is btnMultiCustomer, so renaming either
        // one needs the other kept in step.
        btnAddCustomer = findViewById(R.id.btnMultiCustomer)
        btnCancel = findViewById(R.id.btnCancelCustomer)
        btnUpdate = findViewById(R.id.btnUpdateCustomer)
        tvCustomerName = findViewById(R.id.tvCustomerName)
        llCustomerInfo = findViewById(R.id.llCustomerInfo)
        btnEditCustomer = findViewById(R.id.btnEditCustomer)
        btnTick = findViewById(R.id.btnTick)
        imgWhatsapp = findViewById(R.id.imgWhatsapp)
        imgPhone = findViewById(R.id.imgPhone)
        imgMail = findViewById(R.id.imgMail)
        imgGoogleMap = findViewById(R.id.imgGoogleMap)
        llCustomerInformations = findViewById(R.id.llCustomerInformations)
        llOrderInformation = findViewById(R.id.llOrderInformation)
        llButtonsCancelAdd = findViewById(R.id.llButtonsCancelAdd)
        llbuttonsbot = findViewById(R.id.llbuttonsbot)
        cashRegisterTabLayout = findViewById(R.id.cash_register_tab_layout)
        cashRegisterViewPager = findViewById(R.id.cash_register_viewpager2)
    }

}
