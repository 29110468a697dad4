package com.fenmeria.activity.customermanagement

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2

import com.bupos.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.hbb20.CountryCodePicker
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CashCustomerAddressObserver
import com.fenmeria.cashObserver.HistoryObserver
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Customer
import com.fenmeria.services.CustomerService
import com.fenmeria.services.CustomerServiceImpl

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CustomerDetailActivity : AppCompatActivity(),
    CashActiveObserver, HistoryObserver, CashCustomerAddressObserver {

    lateinit var flSendSms: FrameLayout
    lateinit var flShare: FrameLayout
    lateinit var tvCustomerName: TextView

    lateinit var cashRegisterViewPager: ViewPager2
    val log: Logger = LoggerFactory.getLogger(CustomerDetailActivity::class.java)
    lateinit var btnAddCustomer: Button
    lateinit var btnquickAdd: Button
    var customerIdUpdate: Long = 0
    var auth: FirebaseAuth? = null
    lateinit var customers: Customer
    lateinit var customerService: CustomerService

    lateinit var txtCustomerName: TextInputEditText
    lateinit var txtCustomerPhone1: TextInputEditText
    lateinit var txtCustomerMail: TextInputEditText
    var ccp: CountryCodePicker? = null

    lateinit var llCustomerInfo: LinearLayout
    lateinit var cashRegisterTabLayout: TabLayout
    lateinit var llOnlineOrder: LinearLayout
    lateinit var tvOnlineOrder: TextView
    lateinit var mlistViewCustomerAddress: ListView
    lateinit var btnUpdate: Button
    lateinit var btnEditCustomer: Button
    var selectedCustomer: Customer? = null

    lateinit var llCustomerInformations: LinearLayout

    lateinit var customerAddresseAdapter: CustomerAddressesAdapter

    lateinit var tvSelectedTickOrderCount: TextView
    lateinit var tvSelectedTickOrderTotalPrice: TextView
    lateinit var btnTickOrderPayment: Button

    lateinit var llOrderInformation: LinearLayout
    lateinit var llOrdersDetail: LinearLayout

    lateinit var llbuttonsbot: LinearLayout
    var isOrderDetailViewOpen = false
    var selectedTickOrdersCount = 0


    /**
     * Fills the screen from the intent's "customerId" extra: -1 clears the form for a new
     * customer, any other id loads that customer for update or delete. Without extras nothing is
     * changed.
     */
    fun getCustomer() {

        val myextras = intent.extras
        if (myextras != null) {
            // A missing "customerId" extra reads as 0 from getLong, so it takes the update path
            // with id 0; only an explicit -1 opens the new-customer form.
            if (myextras.getLong("customerId") != -1L) {
                // Update customer scenario
                supportActionBar!!.title =
                    LoginActivity.getStringResources().getString(R.string.customerdetail)

                llOrderInformation.visibility = View.GONE
                llOrdersDetail.visibility = View.GONE
                llCustomerInformations.visibility = View.VISIBLE
                isOrderDetailViewOpen = false
                customerIdUpdate = myextras.getLong("customerId")
                // getCustomer is reached through CustomerServiceImpl, so another CustomerService
                // implementation fails this cast, before the try below.
                customers = (customerService as CustomerServiceImpl).getCustomer(customerIdUpdate)
                btnquickAdd.tag = "Update Customer"
                btnquickAdd.text = LoginActivity.getStringResources().getString(R.string.update)

                configureButtons(0, 0)

                llOnlineOrder.visibility = View.VISIBLE

                // Sending an SMS and sharing are offered only to a signed-in user while the
                // online-order flag is the string "true"; otherwise the online-order text shows
                // instead.
                if (auth!!.currentUser != null && AppData.isOnlineOrderActive == "true") {
                    flSendSms.visibility = View.VISIBLE
                    flShare.visibility = View.VISIBLE
                    tvOnlineOrder.visibility = View.GONE

                } else {
                    flSendSms.visibility = View.GONE
                    flShare.visibility = View.GONE
                    tvOnlineOrder.visibility = View.VISIBLE
                }

                btnUpdate.tag = "Update Customer"
                val customers = customers
                log.info("CustomerDetailActivity-> openScreen")
                // Anything thrown from here on is only logged, so the screen can stay partly
                // filled; a null countryCode, for example, stops before the phone, email and
                // address list are set.
                try {
                    selectedCustomer = customers
                    btnUpdate.visibility = View.VISIBLE
                    btnEditCustomer.visibility = View.VISIBLE

                    btnAddCustomer.background = ResourcesCompat.getDrawable(
                        LoginActivity.getStringResources(),
                        R.drawable.red_rectangle,
                        MainApplication.appContext.theme
                    )

                    // In update mode btnAddCustomer acts as the delete button; its tag, text and
                    // red background change together.
                    btnAddCustomer.tag = "Delete Customer"
                    btnAddCustomer.text = getString(R.string.delete)
                    btnUpdate.text = getString(R.string.update)

                    txtCustomerName.setText(customers.name)
                    val phoneNumber = customers.phone
                    val countryCode = customers.countryCode
                    ccp!!.setCountryForPhoneCode(countryCode!!.toInt())
                    txtCustomerPhone1.setText(phoneNumber)
                    txtCustomerMail.setText(customers.email)
                    cashRegisterTabLayout.getTabAt(0)?.select()

                    tvCustomerName.text = customers.name

                    llCustomerInfo.visibility = View.VISIBLE
                    cashRegisterTabLayout.visibility = View.VISIBLE
                    cashRegisterViewPager.visibility = View.VISIBLE

                    cashRegisterViewPager.isUserInputEnabled = true

                    // The addresses are appended to the shared AppData.updatedCustomerAddressList,
                    // which then backs the address adapter.
                    AppData.updatedCustomerAddressList.addAll(customers.customerAddressList)
                    customerAddresseAdapter = CustomerAddressesAdapter(
                        this, (AppData.updatedCustomerAddressList)
                    )
                    mlistViewCustomerAddress.adapter = customerAddresseAdapter
                    configureCustomerOrdersList(customers)
                } catch (e: Exception) {
                    log.info("CustomerDetailActivity-> openScreenerror : " + e.message)
                }
            } else {

                supportActionBar!!.title =
                    LoginActivity.getStringResources().getString(R.string.newcustomer)
                // Swiping is turned off for a new customer, so pages change only in code, as in
                // the selection at the end.
                cashRegisterViewPager.isUserInputEnabled = false
                cashRegisterTabLayout.visibility = View.GONE
                llCustomerInfo.visibility = View.GONE
                llOrderInformation.visibility = View.GONE
                llCustomerInformations.visibility = View.VISIBLE
                btnquickAdd.tag = "Add Customer"

                btnquickAdd.setText(R.string.add)

                txtCustomerName.setText("")
                txtCustomerPhone1.setText("")
                txtCustomerMail.setText("")
                txtCustomerName.error = null
                txtCustomerPhone1.error = null
                // Operations left from a previously selected customer are dropped so they don't
                // carry over to the new one.
                AppData.selectedCustomerOperations.clear()
                btnAddCustomer.tag = "Add Customer"
                cashRegisterViewPager.visibility = View.VISIBLE

                btnUpdate.visibility = View.GONE
                btnEditCustomer.visibility = View.GONE
                btnAddCustomer.text = getString(R.string.add)
                btnAddCustomer.background = ResourcesCompat.getDrawable(
                    LoginActivity.getStringResources(),
                    R.drawable.blue_rectangle,
                    MainApplication.appContext.theme
                )
                btnAddCustomer.setTextColor(LoginActivity.getStringResources().getColor(R.color.White))

                llOnlineOrder.visibility = View.GONE

                configureButtons(1, null)

                tvSelectedTickOrderCount.visibility = View.GONE
                tvSelectedTickOrderTotalPrice.visibility =View.GONE

                // The payment button is detached from the bottom bar; removing it again when it is
                // already detached changes nothing.
                llbuttonsbot.removeView(btnTickOrderPayment)
                selectedTickOrdersCount = 0

                customerAddresseAdapter = CustomerAddressesAdapter(
                    this, arrayListOf()
                )
                mlistViewCustomerAddress.adapter = customerAddresseAdapter
                // Cleared after the adapter gets its own empty list, so a new customer starts with
                // no addresses.
                AppData.updatedCustomerAddressList.clear()
                cashRegisterTabLayout.getTabAt(3)?.select()
                // Tab and page are moved to index 3 together, without animation, so the header and
                // the page agree.
                cashRegisterViewPager.setCurrentItem(3, false)

            }
        }
    }


}
