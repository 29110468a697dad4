package com.fenmeria.activity.customermanagement

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bupos.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.hbb20.CountryCodePicker
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CashCustomerAddressObserver
import com.fenmeria.cashObserver.HistoryObserver
import com.fenmeria.model.Constants
import com.fenmeria.model.Customer
import com.fenmeria.model.Order
import com.fenmeria.model.ShareOrderDetailForm
import com.fenmeria.services.CustomerService
import com.fenmeria.services.MealService
import com.fenmeria.services.MenuService
import com.fenmeria.services.OrderService
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.TableService
import com.fenmeria.services.UserService
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import java.util.Objects
import java.util.regex.Pattern
import org.slf4j.LoggerFactory

class CustomerDetailActivity : AppCompatActivity(), CashActiveObserver, HistoryObserver, CashCustomerAddressObserver {

    var customers: Customer? = null
    var customerIdUpdate: Long = 0

    internal lateinit var mealService: MealService
    internal lateinit var orderService: OrderService
    internal lateinit var pocketOrderService: PocketOrderServiceImpl
    internal lateinit var tableService: TableService
    internal lateinit var customerService: CustomerService
    internal lateinit var menuService: MenuService
    private lateinit var userService: UserService
    private lateinit var restaurantDataService: RestaurantDataService
    internal lateinit var settingsService: SettingsService

    internal var paymentMode: String? = null

    private lateinit var auth: FirebaseAuth

    private lateinit var cashRegisterCustomerInfoView: View
    private lateinit var cashRegisterEditCustomerInfoView: View
    private lateinit var cashRegisterCustomerOrdersView: View
    private lateinit var cashRegisterCustomerTickOrdersView: View
    private lateinit var llButtonsCancelAdd: LinearLayout

    private lateinit var txtCustomerName: TextInputEditText
    private lateinit var tv_total_account: TextView
    private lateinit var tvTaxName: TextView

    private lateinit var tvTaxAmount: TextView
    private lateinit var txrMessengerName: TextView
    private lateinit var txtCustomerPhone1: TextInputEditText
    private lateinit var txtCustomerMail: TextInputEditText
    private lateinit var txtAdressInfo: TextView
    private lateinit var mlistViewCustomerAddress: ListView
    private lateinit var layoutgoneListView: ListView
    private lateinit var cashRegisterTabLayout: TabLayout
    private lateinit var cashRegisterViewPager: ViewPager2

    private lateinit var rvCustomerOrdersList: RecyclerView
    private lateinit var rvCustomerTickOrdersList: RecyclerView
    private lateinit var rvLastOrdersList: RecyclerView
    private lateinit var imgNoAllOrder: ImageView
    private lateinit var imgNoLastOrders: ImageView
    private lateinit var imgNoTickOrders: ImageView
    private lateinit var llNoAllOrderHistory: LinearLayout
    private lateinit var llNoOrderHistory: LinearLayout
    private lateinit var llNoTickOrders: LinearLayout
    private lateinit var llMessengerGone: LinearLayout
    private lateinit var llAdressInfoGone: LinearLayout
    private lateinit var llInvisible: ConstraintLayout
    private lateinit var llgoneTax: LinearLayout
    private lateinit var llgoneDis: LinearLayout
    private lateinit var imgAddAddress: ImageButton

    internal lateinit var ccp: CountryCodePicker
    private lateinit var lldebt: LinearLayout
    private lateinit var llAddAddress: LinearLayout
    private lateinit var btnCancel: Button
    private lateinit var llgoneDistotal: LinearLayout

    private lateinit var txt_active_user_name: TextView
    private lateinit var txt_active_completed_time: TextView
    private lateinit var txt_active_orders_info: TextView
    private lateinit var discountActiveprice: TextView
    private lateinit var llOrderNote: LinearLayout
    private lateinit var llOnlineOrder: LinearLayout
    private lateinit var llCustomerInfo: LinearLayout
    private lateinit var llCustomerFrame: LinearLayout
    private lateinit var llOrderInfo: LinearLayout
    private lateinit var llDisRef: LinearLayout
    private lateinit var llUserOrderInfo: LinearLayout
    private lateinit var llTableID: LinearLayout
    private lateinit var llbackdetail: ConstraintLayout
    private lateinit var llbuttonsbot: LinearLayout
    private lateinit var imgMail: AppCompatImageView
    private lateinit var imgPhone: AppCompatImageView
    private lateinit var imgGoogleMap: AppCompatImageView
    private lateinit var imgWhatsapp: AppCompatImageView
    private lateinit var btnEditCustomer: Button
    private lateinit var btnComplete: Button
    private lateinit var btnAddCustomer: Button
    private lateinit var llCustomerInformations: LinearLayout
    private lateinit var llCreate: LinearLayout
    private lateinit var llOrderState: LinearLayout
    private lateinit var totalPrice: TextView
    private lateinit var totalPrice1: TextView
    private lateinit var btnCancelActive: Button
    private lateinit var llPersonCount: LinearLayout
    private lateinit var txtPersonCount: TextView
    private lateinit var llOrderTip: LinearLayout
    private lateinit var llOrderInformation: LinearLayout
    private lateinit var txtOrderType: TextView
    private lateinit var txtOrderTableId: TextView
    private lateinit var txtOrderNote: TextView
    private lateinit var btnback2: Button
    private lateinit var imgshare: ImageView
    private lateinit var llCash         : LinearLayout
    private lateinit var txtCashSeperator: TextView
    private lateinit var txtCreditSeperator: TextView
    private lateinit var tvCashPaymentAmount: EditText
    private lateinit var tvCreditPaymentAmount: EditText
    private lateinit var tvCashPaymentAmountDecimal: EditText
    private lateinit var tvCreditPaymentAmountDecimal: EditText
    private lateinit var llEditHis: LinearLayout
    private lateinit var llQuickAdd: LinearLayout
    private lateinit var btnquickAdd: Button
    private lateinit var totalAfterDisPrice: TextView
    private lateinit var llbuttons: ConstraintLayout
    private lateinit var llOrdersDetail: LinearLayout
    private lateinit var llShareDetail: LinearLayout
    private lateinit var flShare: FrameLayout
    private lateinit var flSendSms: FrameLayout
    private lateinit var imgsharedetail: ImageButton
    private lateinit var txt_dis_ref: TextView
    private lateinit var imgmap: ImageButton
    private lateinit var llmap: LinearLayout
    private lateinit var llccp         : LinearLayout

    private lateinit var llcredit         : LinearLayout
    private lateinit var llChangePayment         : LinearLayout
    private lateinit var llRemainPayment         : LinearLayout
    private lateinit var llpayment         : LinearLayout
    private lateinit var tvChangePayment: TextView
    private lateinit var tvRemainPayment: TextView
    private lateinit var price_info: TextView
    private lateinit var txttotallend: TextView

    private lateinit var btnCashPayment: ImageView
    private lateinit var btnCreditPayment: ImageView
    private lateinit var btnTick: Button
    private lateinit var btnPay: Button
    private lateinit var btnUpdate: Button
    private lateinit var tvSelectedTickOrderTotalPrice: TextView
    private lateinit var tvTotalPayment: TextView
    private lateinit var customerAddresseAdapter: CustomerAddressesAdapter
    private var selectedCustomer: Customer? = null
    private var debtAmount = 0.0
    private val tickOrderList = ArrayList<Any>()
    private lateinit var ordersAdapter: CustomerOrdersAdapter
    private lateinit var lastOrdersAdapter: CustomerOrdersAdapter
    private lateinit var tickOrdersAdapter: CustomerOrdersAdapter
    private lateinit var tvCustomerName: TextView
    private lateinit var tvOrderState: TextView
    private lateinit var tvOrderStateTitle: TextView
    private lateinit var tvOnlineOrder: TextView
    private var orderId: Long = 0
    var orderSelected: Order? = null

    private var cashPaymentAmount = 0.0
    private var creditPaymentAmount = 0.0
    private var remainingAmoount = 0.0
    private var cashPaymentAmountforMulti = 0.0
    private var creditPaymentAmountforMulti = 0.0

    private val log = LoggerFactory.getLogger(CustomerDetailActivity::class.java)

    private var selectedTickOrdersCount = 0
    private var isOrderDetailViewOpen = false

    private var shareOrderDetailForm: ShareOrderDetailForm? = null

    private lateinit var btnTickOrderPayment: Button
    private lateinit var imgSendSms: ImageView
    private lateinit var btnbackdetail: Button
    private lateinit var tvSelectedTickOrderCount: TextView

    fun finishActivity(){
        this.finish()
    }

    private fun configPaymentScreenBotNoChange() {
        // The remaining-amount row and the change row are never visible together. This one is used
        // when the payment does not exceed the total.
        llRemainPayment.visibility = View.VISIBLE
        llChangePayment.visibility = View.GONE
    }

    private fun configPaymentScreenBotNoRemain() {
        // This is used when the payment covers the total, so change is shown instead of a
        // remaining amount.
        llRemainPayment.visibility = View.GONE
        llChangePayment.visibility = View.VISIBLE
    }

    // Joins the integer and decimal parts and stores the amount as cash (1) or credit (2) payment
    private fun mergeValues(amount: String, amountDecimal: String, paymentType: Int) {
        var amountText = amount
        var decimalText = amountDecimal
        // An empty field counts as zero, so empty input on both sides gives "0000" / 100 = 0.0
        // rather than a parse failure.
        if (amountText.isEmpty()) {
            amountText = "00"
        }
        if (decimalText.isEmpty()) {
            decimalText = "00"
        }
        val mergedValue = replaceNonstandardDigits(amountText) + replaceNonstandardDigits(decimalText)
        if (mergedValue.isNotEmpty()) {
            // Pairs with splitValues: a three-digit decimal part means thousandths, so "12" and
            // "125" give 12125 / 1000 = 12.125. Two digits give "12" and "50", so 1250 / 100 =
            // 12.5.
            if (decimalText.length == 3) {
                // Any paymentType other than 1 or 2 leaves both stored amounts unchanged.
                if (paymentType == 1) {
                    cashPaymentAmount = mergedValue.toDouble() / 1000
                } else if (paymentType == 2) {
                    creditPaymentAmount = mergedValue.toDouble() / 1000
                }
            } else {
                if (paymentType == 1) {
                    cashPaymentAmount = mergedValue.toDouble() / 100
                } else if (paymentType == 2) {
                    creditPaymentAmount = mergedValue.toDouble() / 100
                }
            }
        }
    }

    /**
     * Name and phone are the only required fields, and mail may stay empty. Text made only of
     * whitespace still counts as filled.
     */
    private fun areThereAllRequiredCustomerFields(): Boolean {

        return (txtCustomerName.getText().toString().isNotEmpty()
                && txtCustomerPhone1.getText().toString().isNotEmpty())


    }

    fun cleanScreen() {
        log.info("CustomerDetailActivity-> cleanScreen");
        try {
            // When an order detail is open, the screen goes back to the customer information
            // instead of closing. Only the list level finishes the activity.
            if(isOrderDetailViewOpen){
                llOrderInformation.visibility = View.GONE
                llCustomerInformations.visibility = View.VISIBLE
            }else
                finishActivity()

        } catch (e: Exception) {
            log.error("CustomerDetailActivity->  CleanScreenError" + e.message)

        }

    }

    fun clearPaymentScreen() {
        log.info("CustomerDetailActivity-> clearPaymentScreen");
        isOrderDetailViewOpen = false
        llCustomerInformations.setVisibility(View.VISIBLE)
        llOrderInformation.setVisibility(View.GONE)
        llOrderNote.setVisibility(View.INVISIBLE)
        // removeView does nothing when the view is not a child, so this reset is harmless when
        // these rows were never added.
        llOrderInfo.removeView(llDisRef)
        llOrderInfo.removeView(llTableID)
        llOrderInfo.removeView(llPersonCount)
        llDisRef.setVisibility(View.INVISIBLE)
        llgoneDistotal.setVisibility(View.INVISIBLE)
        llgoneDis.setVisibility(View.INVISIBLE)
        // The label depends only on the flavor descriptions compared with the fixed literal, not
        // on the selected order. If any of the three matches, Order_Info is shown, otherwise
        // Sale_Info.
        if (Objects.equals(Constants.FlavorType.REPOS.getDescription(), "buposPlay")
            || Objects.equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription(), "buposPlay")
            || Objects.equals(Constants.FlavorType.WAITER.getDescription(), "buposPlay")) {
            txt_active_orders_info.setText(R.string.Order_Info)
        } else {
            txt_active_orders_info.setText(R.string.Sale_Info)
        }
        llInvisible.visibility = View.INVISIBLE
        llpayment.visibility = View.GONE
        llOrdersDetail.visibility = View.VISIBLE
        llShareDetail.visibility = View.GONE
        llbuttons.visibility = View.GONE
        lldebt.visibility = View.INVISIBLE
        llbackdetail.visibility = View.VISIBLE
        // All payment amounts go back to zero so a following payment does not carry over earlier
        // cash, credit or debt values.
        debtAmount = 0.0
        cashPaymentAmount = 0.0
        creditPaymentAmount = 0.0
        cashPaymentAmountforMulti = 0.0
        creditPaymentAmountforMulti = 0.0
        // All three order lists are refreshed because the closed detail view may have changed what
        // any of them shows.
        lastOrdersAdapter.notifyDataSetChanged()
        ordersAdapter.notifyDataSetChanged()
        tickOrdersAdapter.notifyDataSetChanged()

    }

    companion object {
        /**
         * Fills the two fields only when d is above zero, so zero or a negative amount leaves them
         * unchanged. The pattern keeps at least two and at most three decimals, for example 12.5
         * becomes "12.50", split into "12" and "50", and 3.1256 becomes "3.126", split into "3"
         * and "126".
         */
        fun splitValues(d: Double, etAmount: EditText, etAmountDecimal: EditText) {
            if (d > 0){
                val formatter = NumberFormat.getNumberInstance(Locale.getDefault()) as DecimalFormat
                formatter.applyPattern("##.00#")
                var finalResult = formatter.format(d)

                var delimiter = ","
                try {
                    // The separator must match the one DecimalFormat used under the same default
                    // locale, otherwise the split finds no separator. If the lookup throws, "," is
                    // kept. Spaces are stripped from the separator.
                    delimiter = DecimalFormatSymbols(Locale.getDefault()).decimalSeparator.toString().replace(" ","")
                } catch(e:Exception){}
                // An amount below 1 formats without an integer digit, so 0.5 gives ".50" and the
                // integer field gets an empty string.
                val splashedValues = finalResult.split(delimiter)
                etAmount.setText(splashedValues[0])
                etAmountDecimal.setText(splashedValues[1])
            }

        }
        fun replaceNonstandardDigits(text: String): String {
            if (text.isEmpty()) return text
            val sb = StringBuilder()
            for (c in text.toCharArray()) {
                // Character.isDigit is true for every Unicode decimal digit, for example
                // Arabic-Indic digits. Those are rewritten as their ASCII value, while ASCII
                // digits fall through unchanged.
                if (Character.isDigit(c) && !(c >= '0' && c <= '9')) {
                    val digit = Character.getNumericValue(c)
                    if (digit >= 0) {
                        sb.append(digit)
                    }
                } else if (c == 0x066b.toChar() || c == 0x066c.toChar()) {
                    sb.appendCodePoint('.'.code)
                } else {
                    sb.append(c)
                }
            }
            return sb.toString()
        }

        /**
         * Removes everything except ASCII 0 to 9, including digits from other scripts. Run
         * replaceNonstandardDigits first to keep those.
         */
        fun digitsOnly(s: String): String {
            val pattern = Pattern.compile("[^0-9]")
            val matcher = pattern.matcher(s)
            return matcher.replaceAll("")
        }
    }
}
