package com.fenmeria.activity.customermanagement

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import com.bupos.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.hbb20.CountryCodePicker
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.mealmanagement.MealDetailPagerAdapter
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CashCustomerAddressObserver
import com.fenmeria.cashObserver.HistoryObserver
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.CustomerService
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.TableService
import com.fenmeria.services.UserService
import java.text.DecimalFormatSymbols
import java.util.Locale
import jxl.biff.DoubleHelper
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Customer detail screen with orders, lending orders and edit pages that registers itself as the
 * cash, history and address observer.
 */
class CustomerDetailActivity : AppCompatActivity(), CashActiveObserver, HistoryObserver, CashCustomerAddressObserver {
    val log: Logger = LoggerFactory.getLogger(CustomerDetailActivity::class.java)
    lateinit var customerService: CustomerService
    lateinit var restaurantDataService: RestaurantDataService
    lateinit var settingsService: SettingsService
    lateinit var orderService: OrderService
    lateinit var pocketOrderService: PocketOrderServiceImpl
    lateinit var userService: UserService
    lateinit var tableService: TableService
    lateinit var mealService: MealService
    lateinit var menuService: MenuService
    var ccp: CountryCodePicker? = null
    lateinit var auth: FirebaseAuth
    lateinit var btnAddCustomer: Button
    lateinit var btnCancel: Button
    lateinit var btnEditCustomer: Button
    lateinit var btnTick: Button
    lateinit var btnTickOrderPayment: Button
    lateinit var btnUpdate: Button
    lateinit var btnquickAdd: Button
    lateinit var cashRegisterCustomerInfoView: View
    lateinit var cashRegisterCustomerOrdersView: View
    lateinit var cashRegisterCustomerTickOrdersView: View
    lateinit var cashRegisterEditCustomerInfoView: View
    lateinit var cashRegisterTabLayout: TabLayout
    lateinit var cashRegisterViewPager: ViewPager2
    lateinit var imgSendSms: ImageView
    lateinit var llButtonsCancelAdd: LinearLayout
    lateinit var llChangePayment: LinearLayout
    lateinit var llCustomerFrame: LinearLayout
    lateinit var llOnlineOrder: LinearLayout
    lateinit var llOrderInformation: LinearLayout
    lateinit var llQuickAdd: LinearLayout
    lateinit var llRemainPayment: LinearLayout
    lateinit var llbuttonsbot: LinearLayout
    lateinit var tvOnlineOrder: TextView
    lateinit var txtCashSeperator: TextView
    lateinit var txtCreditSeperator: TextView
    lateinit var txtCustomerPhone1: TextInputEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each !! throws if the application component or a service has not been created.
        customerService = AppData.mainApplication.component!!.getCustomerService()!!
        restaurantDataService = AppData.mainApplication.component!!.getRestaurantDataService()!!
        settingsService = AppData.mainApplication.component!!.getSettingsService()!!
        orderService = AppData.mainApplication.component!!.getOrderService()!!
        pocketOrderService = AppData.mainApplication.component!!.getPocketOrderService()!!
        userService = AppData.mainApplication.component!!.getUserService()!!
        tableService = AppData.mainApplication.component!!.getTableService()!!
        mealService = AppData.mainApplication.component!!.getMealService()!!
        menuService = AppData.mainApplication.component!!.getMenuService()!!


        // Using of our layout for customer detail screen
        setContentView(R.layout.fragment_customer_detail_activity)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled()
        supportActionBar!!.title = LoginActivity.getStringResources().getString(R.string.customerdetail)
        supportActionBar!!.setHomeAsUpIndicator()

        // Inflated with no parent, so the layout's root size attributes are not applied; the
        // explicit MATCH_PARENT params below supply them.
        cashRegisterCustomerInfoView =
            layoutInflater.inflate(R.layout.fragment_customer_detail_info, null)

        cashRegisterCustomerOrdersView =
            layoutInflater.inflate(R.layout.fragment_customer_detail_orders, null)

        cashRegisterEditCustomerInfoView =
            layoutInflater.inflate(R.layout.fragment_customer_detail_edit, null)

        cashRegisterCustomerTickOrdersView =
            layoutInflater.inflate(R.layout.fragment_customer_detail_lending_orders, null)


        cashRegisterCustomerInfoView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        cashRegisterCustomerOrdersView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        cashRegisterEditCustomerInfoView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        cashRegisterCustomerTickOrdersView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        try {
            llCustomerFrame = findViewById(R.id.llCustomerFrame)
            val totalPaymentLayout = findViewById<LinearLayout>(R.id.llTotalPayment)
            llChangePayment = findViewById(R.id.llChangePayment)
            llRemainPayment = findViewById(R.id.llRemainPayment)
            initMainViews()
            initOrderDetailViews()
            initOrderInfosView()
            initEditCustomerInfoViews()
            initCustomerInfoViews()
            initCustomerOrdersViews()
            initCustomerTickOrdersViews()
            configureOrderDetailListeners()
            btnquickAdd = cashRegisterEditCustomerInfoView.findViewById<Button>(R.id.btnquickAdd)
            llQuickAdd = cashRegisterEditCustomerInfoView.findViewById<LinearLayout>(R.id.llQuickAdd)
            CustomerOrdersAdapter()
            CustomerOrdersAdapter()
            // Each observer list is emptied before this instance is added, so only the newest
            // customer detail screen gets cash, history and address notifications, and any earlier
            // observer is dropped.
            AppData.mCashActiveObservers.clear()
            AppData.mCashActiveObservers.add(this)
            AppData.mHistoryObservers.clear()
            AppData.mHistoryObservers.add(this)
            CustomerAddressesAdapter()
            AppData.mCashCustomerAddressObservers.clear()
            AppData.mCashCustomerAddressObservers.add(this)
            // The shared address list starts empty here so addresses pending from an earlier
            // screen are not saved with this customer.
            AppData.updatedCustomerAddressList.clear()
            btnTickOrderPayment.tag = "Open Lending Selection Checkbox"

            // An empty listener makes the view clickable, so taps on it are consumed instead of
            // reaching views beneath.
            llCustomerFrame.setOnClickListener {}

            llOrderInformation.setOnClickListener {}

            llButtonsCancelAdd.setOnClickListener {}

            llbuttonsbot.setOnClickListener {}

            tvOnlineOrder.setOnClickListener {
                run {
                    restaurantDataService.openMarketPlace = !restaurantDataService.openMarketPlace
                    showMarketPlaceOnline()
                }
            }

            // The separator labels follow the device locale, for example "." for English (US) and
            // "," for German, with "," as the fallback.
            try {
                val defaultLocale = Locale.getDefault()
                val symbols = DecimalFormatSymbols(defaultLocale)
                val decimalSeparator = symbols.decimalSeparator

                // Now you have the decimal separator as a Char
                txtCashSeperator.text = decimalSeparator.toString()
                txtCreditSeperator.text = decimalSeparator.toString()
            } catch (e: NullPointerException) {
                txtCashSeperator.text = ","
                txtCreditSeperator.text = ","
            } catch (e: IllegalArgumentException) {
                txtCashSeperator.text = ","
                txtCreditSeperator.text = ","
            }

            btnAddCustomer.tag = "Add Customer"
            btnUpdate.tag = "Update Customer"
            auth = FirebaseAuth.getInstance()

            llOnlineOrder.visibility = View.GONE
            // ccp must already be set by the init calls above; if it is null the !! throws and the
            // outer catch skips every later step.
            ccp!!.setEditText_registeredCarrierNumber(txtCustomerPhone1)
            // With an empty country code the picker keeps its own default country.
            if (AppData.countryCode != "")
                ccp!!.setCountryForNameCode(AppData.countryCode)

            // Any option other than WhatsApp shows the SMS icon.
            if (AppData.selectedSmsOption == Constants.SMSOption.WHATSAPP.code)
                imgSendSms.background = ResourcesCompat.getDrawable(
                    LoginActivity.getStringResources(),
                    R.drawable.whatsapp,
                    MainApplication.appContext.theme
                )
            else
                imgSendSms.background = ResourcesCompat.getDrawable(
                    LoginActivity.getStringResources(),
                    R.drawable.sms,
                    MainApplication.appContext.theme
                )


            // Page order is orders, lending orders, then the edit form for any other position; the
            // tab titles in the mediator below must follow the same order.
            val mealDetailPagerAdapter = MealDetailPagerAdapter { position ->
                when (position) {
                    0 -> cashRegisterCustomerOrdersView
                    1 -> cashRegisterCustomerTickOrdersView
                    else -> cashRegisterEditCustomerInfoView
                }
            }

            cashRegisterTabLayout.addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Only the first two tabs change the payment controls; selecting the edit tab
                    // leaves them as the previous tab set them.
                    when (tab!!.position) {
                        0 -> {
                            // Totals, payment checkboxes and the tick-all button show only when
                            // lendingOrdersAdapter holds at least one order.
                            if (lendingOrdersAdapter.customerOrders.isEmpty()) {
                                llTotalPayment.visibility = View.GONE
                                llCheckBoxesPayment.visibility = View.GONE
                                btnTickAllorderPayment.visibility = View.GONE
                            } else {
                                llTotalPayment.visibility = View.VISIBLE
                                llCheckBoxesPayment.visibility = View.VISIBLE
                                btnTickAllorderPayment.visibility = View.VISIBLE
                            }
                            btnTickOrderPayment.visibility = View.GONE
                        }

                        1 -> {
                            llTotalPayment.visibility = View.GONE
                            llCheckBoxesPayment.visibility = View.GONE
                            btnTickAllorderPayment.visibility = View.GONE
                            btnTickOrderPayment.visibility = View.VISIBLE
                        }
                    }

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
            // Attach the adapter to the ViewPager
            cashRegisterViewPager.adapter = mealDetailPagerAdapter

            val tabLayoutMediator =
                TabLayoutMediator(cashRegisterTabLayout, cashRegisterViewPager) { tab, position ->
                    when (position) {
                        0 -> {
                            tab.text = LoginActivity.getStringResources().getString(R.string.customerorders)
                            tab.icon = getDrawable(R.drawable.shopping_cart)

                        }

                        1 -> {
                            tab.text = LoginActivity.getStringResources().getString(R.string.lendingorders)
                            tab.icon = getDrawable(R.drawable.borrow)
                        }

                        else -> {
                            tab.text = LoginActivity.getStringResources().getString(R.string.customerinfo)
                            tab.icon = getDrawable(R.drawable.is_customer)
                        }
                    }
                }
            tabLayoutMediator.attach()
            // The click handler only acts while this tag equals the exact text "Add Customer", so
            // both strings must be changed together.
            btnquickAdd.tag = "Add Customer"
            btnquickAdd.text = LoginActivity.getStringResources().getString(R.string.add)
            btnquickAdd.setOnClickListener {
                if (btnquickAdd.tag == "Add Customer") {
                    btnOkFunc()
                }
            }
            llQuickAdd.setOnClickListener { }
            // While the callback reports open, the bottom button bar is hidden, and it is shown
            // again when it reports closed.
            DoubleHelper.registerEventListener(this) { isOpen ->
                llbuttonsbot.visibility = if (isOpen) View.GONE else View.VISIBLE
            }

            configureCustomerContactListeners()

            // The button row is disabled while the profile is saved and the customer is written,
            // then the fields are cleared for the next entry.
            btnAddCustomer.setOnClickListener {
                run {
                    llButtonsCancelAdd!!.isEnabled = false
                    handleCustomerProfileUpdate()
                    btnAddCustomerFunc()
                    clearEditTexts(this)
                    llButtonsCancelAdd!!.isEnabled = true
                }
            }

            btnCancel.setOnClickListener {
                run {
                    cancelEditTexts(this)
                    hideKeyboardFrom(btnCancel)
                }
            }

            // Unlike adding, updating keeps the entered fields and only clears the pending address
            // list once the save calls return.
            btnUpdate.setOnClickListener {
                run {
                    llButtonsCancelAdd.isEnabled = false
                    handleCustomerProfileUpdate()
                    btnAddCustomerFunc()
                    AppData.updatedCustomerAddressList.clear()
                    llButtonsCancelAdd!!.isEnabled = true
                }
            }


            // Jumping to the edit page hides the tabs and switches the add button to update mode
            // through both its text and its tag.
            btnEditCustomer.setOnClickListener {
                run {
                    cashRegisterViewPager.currentItem = 2
                    cashRegisterTabLayout.visibility = View.GONE
                    btnAddCustomer.setText(LoginActivity.getStringResources().getString(R.string.update))
                    btnAddCustomer.tag = "Update Customer"
                }
            }

            // The dialog receives the lending orders when there are any; otherwise the
            // no-ticked-orders dialog is shown.
            btnTick.setOnClickListener {
                run {
                    if (lendingOrdersAdapter.getCustomerOrders().isNotEmpty())
                        showDialogTickOrderInfo(lendingOrdersAdapter.getCustomerOrders())
                    else
                        showDialogNoTickedOrders()
                }
            }
            // The customer is loaded last, once every view and listener above exists.
            getCustomer()
        } catch (ex: Exception) {
            log.error("Error -> Exception" + ex.message)
        }

    }

}
