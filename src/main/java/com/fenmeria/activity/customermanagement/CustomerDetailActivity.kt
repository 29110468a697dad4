/*
 * Runs one customer's screen: a three-page ViewPager2 (orders, lending orders, edit form), an
 * order detail panel and a panel for paying open lending debts. onCreate takes every service from
 * the application component, inflates the pages, binds their views through the init functions,
 * wires the listeners, registers this activity in the AppData observer lists and calls getCustomer
 * last; the "customerId" extra then chooses update or new-customer mode. A tapped order arrives in
 * onDataChanged, and displayOrderDetail fills the views and a ShareOrderDetailForm together. Debt
 * payment runs through CustomerDetailClickListener and setPayments, which share debtAmount, the
 * cash and card amounts and the selection map AppData.historyOperations.
 */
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
import com.fenmeria.model.RestaurantData
import com.fenmeria.model.SmsUtil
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
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Telephony
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.Gravity
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenmeria.BuildConfig
import com.fenmeria.activity.CashierUserActivity
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityLambda36
import com.fenmeria.activity.ServiceUserActivity
import com.fenmeria.activity.activeorders.ActiveOrdersOrderDetailAdapter
import com.fenmeria.activity.mealmanagement.MealDetailPagerAdapter
import com.fenmeria.calculationManager.CalculationHelper
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.repositories.OnlineMarketRepository
import com.fenmeria.dao.OrderDaoImpl
import com.fenmeria.model.AppData
import com.fenmeria.model.OrderBuilder
import com.fenmeria.model.OrderMeal
import com.fenmeria.model.PriceInfo
import com.fenmeria.model.TableModel
import com.fenmeria.services.CustomerServiceImpl
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.DynamicLinkUtil
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.UserManager
import com.fenmeria.util.Util
import com.fenmeria.util.getOrderNoteForMoneyInsert
import com.fenmeria.util.getTotalPaymentAmount
import com.google.android.material.tabs.TabLayoutMediator
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone
import jxl.biff.DoubleHelper
import kotlin.math.abs
import org.slf4j.Logger

/**
 * Shows one order's details and fills a ShareOrderDetailForm from the same text placed on screen,
 * so the shared text matches what is displayed.
 *
 * The three observer interfaces make their callbacks methods of this activity, so those callbacks
 * touch the lateinit views below and must not arrive before they are bound.
 *
 * Also serves as the cash-active, history and customer-address observer for those observer
 * interfaces.
 *
 * Customer detail screen with orders, lending orders and edit pages that registers itself as the
 * cash, history and address observer.
 *
 * Activity that observes cash-active, history and customer-address events. sendOnlineOrderSms sends a
 * customer a short link to the online shop.
 *
 * Activity showing one customer; it also registers as cash, history and customer-address observer
 * so those sources can call back into it.
 */
class CustomerDetailActivity : AppCompatActivity(), CashActiveObserver, HistoryObserver, CashCustomerAddressObserver {

    /**
     * Set only in the update branch of getCustomer. deleteSingleCustomerID reads it, so a delete
     * reached in new-customer mode would throw UninitializedPropertyAccessException, because the
     * property was never assigned.
     */
    lateinit var customers: Customer
    /**
     * The id read from the "customerId" extra in update mode and passed to getCustomer of the
     * customer service. In new-customer mode it keeps its start value of 0.
     */
    var customerIdUpdate: Long = 0

    //region Service
    lateinit var mealService: MealService
    // service over DAO access classes
    lateinit var orderService: OrderService
    /**
     * onCreate takes every service from AppData.mainApplication.component before setContentView,
     * and every function below assumes they are set. Several call sites cast them to their Impl
     * classes, so another implementation would make those casts throw ClassCastException.
     */
    lateinit var pocketOrderService: PocketOrderServiceImpl
    lateinit var tableService: TableService
    lateinit var customerService: CustomerService
    lateinit var menuService: MenuService
    lateinit var userService: UserService
    lateinit var restaurantDataService: RestaurantDataService
    lateinit var settingsService: SettingsService
    //endregion

    var paymentMode: String? = null

    /**
     * Assigned from FirebaseAuth.getInstance in onCreate. getCustomer reads currentUser to decide
     * whether the SMS and share buttons of the online order row are offered.
     */
    lateinit var auth: FirebaseAuth

    //region View
    lateinit var cashRegisterCustomerInfoView: View
    /**
     * The four page roots are inflated with no parent in onCreate. Their children are found on
     * these roots rather than on the activity, because a page is only in the window once the pager
     * attaches it.
     */
    lateinit var cashRegisterEditCustomerInfoView: View
    lateinit var cashRegisterCustomerOrdersView: View
    lateinit var cashRegisterCustomerTickOrdersView: View
    /**
     * Emptied and refilled by configureButtons each time the mode changes, so the add, update and
     * delete buttons are never added to it twice.
     */
    lateinit var llButtonsCancelAdd: LinearLayout

    lateinit var txtCustomerName: TextInputEditText
    lateinit var tv_total_account: TextView
    lateinit var tvTaxName: TextView

    lateinit var tvTaxAmount: TextView
    lateinit var txrMessengerName: TextView
    lateinit var txtCustomerPhone1: TextInputEditText
    lateinit var txtCustomerMail: TextInputEditText
    lateinit var txtAdressInfo: TextView
    /**
     * Shows AppData.updatedCustomerAddressList through a CustomerAddressesAdapter. getCustomer and
     * onCustomerAddressesChanged replace the adapter instead of changing the old one.
     */
    lateinit var mlistViewCustomerAddress: ListView
    /**
     * The item list of the open order, filled by displayOrderDetailInfo with an
     * ActiveOrdersOrderDetailAdapter.
     */
    lateinit var layoutgoneListView: ListView
    /**
     * Two tab listeners are added to it in onCreate and both run on every selection, in the order
     * they were added. A TabLayoutMediator links it to cashRegisterViewPager.
     */
    lateinit var cashRegisterTabLayout: TabLayout
    lateinit var cashRegisterViewPager: ViewPager2

    /**
     * rvCustomerOrdersList shows every order of the customer, rvCustomerTickOrdersList the lending
     * orders and rvLastOrdersList the three newest; configureCustomerOrdersList gives all three a
     * layout manager and an adapter.
     */
    lateinit var rvCustomerOrdersList: RecyclerView
    lateinit var rvCustomerTickOrdersList: RecyclerView
    lateinit var rvLastOrdersList: RecyclerView
    /**
     * Placeholder images of the three lists; configureCustomerOrdersList gives them a bg_box
     * background in two flavors only.
     */
    lateinit var imgNoAllOrder: ImageView
    lateinit var imgNoLastOrders: ImageView
    lateinit var imgNoTickOrders: ImageView
    /**
     * Empty-list placeholders. configureCustomerOrdersList shows them when a list is empty, and
     * onDataChanged and orderCompleteDialog refresh the lending one.
     */
    lateinit var llNoAllOrderHistory: LinearLayout
    lateinit var llNoOrderHistory: LinearLayout
    lateinit var llNoTickOrders: LinearLayout
    /**
     * Optional rows of llOrderInfo. displayOrderDetail removes or adds them for each order type,
     * and initOrderInfosView puts the fixed rows back before each display.
     */
    lateinit var llMessengerGone: LinearLayout
    lateinit var llAdressInfoGone: LinearLayout
    /**
     * Made visible when an order is displayed and hidden again by clearPaymentScreen, clearScreen
     * and displaySelectionInfo.
     */
    lateinit var llInvisible: ConstraintLayout
    lateinit var llgoneTax: LinearLayout
    lateinit var llgoneDis: LinearLayout
    lateinit var imgAddAddress: ImageButton

    lateinit var ccp: CountryCodePicker
    /**
     * The debt row. It shows together with llbuttons while the open order still has an unpaid
     * lending record or while lending orders are being picked.
     */
    lateinit var lldebt: LinearLayout
    lateinit var llAddAddress: LinearLayout
    /**
     * configureButtons puts the cancel button first in llbuttonsbot on every call, so it is the
     * only button shown in all modes.
     */
    lateinit var btnCancel: Button
    lateinit var llgoneDistotal: LinearLayout

    lateinit var txt_active_user_name: TextView
    lateinit var txt_active_completed_time: TextView
    lateinit var txt_active_orders_info: TextView
    lateinit var discountActiveprice: TextView
    /**
     * The note row. A branch of displayOrderDetail removes it from llOrderInfo when the order has
     * no note, and initOrderInfosView adds it back.
     */
    lateinit var llOrderNote: LinearLayout
    lateinit var llOnlineOrder: LinearLayout
    lateinit var llCustomerInfo: LinearLayout
    lateinit var llCustomerFrame: LinearLayout
    /**
     * The parent whose children are removed and added again on each order display. Its row order
     * comes from initOrderInfosView and from the addView calls of the delivery branches.
     */
    lateinit var llOrderInfo: LinearLayout
    /**
     * The discount reference row. Some branches of displayOrderDetail remove it first and add it
     * again after the address and courier rows, which moves it to the end.
     */
    lateinit var llDisRef: LinearLayout
    lateinit var llUserOrderInfo: LinearLayout
    lateinit var llTableID: LinearLayout
    /**
     * The plain back row, shown when there is no debt to pay; llbuttons takes its place while a
     * debt is shown.
     */
    lateinit var llbackdetail: ConstraintLayout
    /**
     * The bottom button bar. configureButtons refills it, and the callback registered with
     * DoubleHelper in onCreate hides it while the flag it receives is true.
     */
    lateinit var llbuttonsbot: LinearLayout
    lateinit var imgMail: AppCompatImageView
    lateinit var imgPhone: AppCompatImageView
    lateinit var imgGoogleMap: AppCompatImageView
    lateinit var imgWhatsapp: AppCompatImageView
    /**
     * btnEditCustomer, btnTick and btnAddCustomer are moved between the two button containers by
     * configureButtons; they are not kept in place.
     */
    lateinit var btnEditCustomer: Button
    lateinit var btnComplete: Button
    /**
     * Its tag ("Add Customer", "Update Customer", "Delete Customer" or "Delete Multi Customer")
     * decides what the add button and the delete dialog do.
     */
    lateinit var btnAddCustomer: Button
    //Undercustomer informations components
    lateinit var llCustomerInformations: LinearLayout
    /**
     * llCreate, llOrderState and llOrderTip are fixed rows of llOrderInfo. initOrderInfosView adds
     * them back, and displayOrderDetail never removes them.
     */
    lateinit var llCreate: LinearLayout
    lateinit var llOrderState: LinearLayout
    /**
     * totalPrice holds the label and totalPrice1 the amount. Without discount and tax they show
     * the total; otherwise they show the subtotal, and the total moves to totalAfterDisPrice.
     */
    lateinit var totalPrice: TextView
    lateinit var totalPrice1: TextView
    lateinit var btnCancelActive: Button
    lateinit var llPersonCount: LinearLayout
    lateinit var txtPersonCount: TextView
    lateinit var llOrderTip: LinearLayout
    //Undercustomer orders components section
    lateinit var llOrderInformation: LinearLayout
    lateinit var txtOrderType: TextView
    lateinit var txtOrderTableId: TextView
    lateinit var txtOrderNote: TextView
    lateinit var btnback2: Button
    lateinit var imgshare: ImageView
    /**
     * Tapping the cash or card box selects that payment way; setViewOnFocusCash and
     * setViewOnFocusCredit swap which box is drawn as active.
     */
    lateinit var llCash         : LinearLayout
    /**
     * Both show the decimal separator of the default locale, set in onCreate and "," if that
     * lookup throws.
     */
    lateinit var txtCashSeperator: TextView
    lateinit var txtCreditSeperator: TextView
    /**
     * An amount is typed as a whole part and a decimal part in two fields. mergeValues joins them
     * into cashPaymentAmount or creditPaymentAmount, and splitValues writes a Double back into the
     * two fields.
     */
    lateinit var tvCashPaymentAmount: EditText
    lateinit var tvCreditPaymentAmount: EditText
    lateinit var tvCashPaymentAmountDecimal: EditText
    lateinit var tvCreditPaymentAmountDecimal: EditText
    /**
     * Emptied and rebuilt by displayOrderDetailInfo with one row per edit history entry.
     */
    lateinit var llEditHis: LinearLayout
    lateinit var llQuickAdd: LinearLayout
    /**
     * Its tag picks between btnOkFunc ("Add Customer") and handleCustomerProfileUpdate;
     * getCustomer sets tag and text for the mode.
     */
    lateinit var btnquickAdd: Button
    lateinit var totalAfterDisPrice: TextView
    lateinit var llbuttons: ConstraintLayout
    lateinit var llOrdersDetail: LinearLayout
    /**
     * Shown when an order is displayed, so the order can be shared; clearPaymentScreen and
     * clearScreen hide it.
     */
    lateinit var llShareDetail: LinearLayout
    lateinit var flShare: FrameLayout
    /**
     * flShare and flSendSms show only when a Firebase user is signed in and
     * AppData.isOnlineOrderActive is the string "true"; otherwise tvOnlineOrder takes their place.
     */
    lateinit var flSendSms: FrameLayout
    lateinit var imgsharedetail: ImageButton
    lateinit var txt_dis_ref: TextView
    lateinit var imgmap: ImageButton
    lateinit var llmap: LinearLayout
    lateinit var llccp         : LinearLayout

    lateinit var llcredit         : LinearLayout
    /**
     * The change row and the remaining row are toggled as a pair by configPaymentScreenBotNoChange
     * and configPaymentScreenBotNoRemain.
     */
    lateinit var llChangePayment         : LinearLayout
    lateinit var llRemainPayment         : LinearLayout
    lateinit var llpayment         : LinearLayout
    lateinit var tvChangePayment: TextView
    lateinit var tvRemainPayment: TextView
    /**
     * One "type amount" line per payment of the open order, plus a tick line for an unpaid rest
     * when displayOrderDetail adds one.
     */
    lateinit var price_info: TextView
    /**
     * The debt total. displayOrderDetail writes the capped debt of one order here, and
     * displaySelectionInfo writes the sum of the picked orders.
     */
    lateinit var txttotallend: TextView

    /**
     * The icon next to each amount field. The amount watchers enable it once the whole part has
     * text and disable it when the field is emptied.
     */
    lateinit var btnCashPayment: ImageView
    lateinit var btnCreditPayment: ImageView
    lateinit var btnTick: Button
    lateinit var btnPay: Button
    lateinit var btnUpdate: Button
    /**
     * Shown by displaySelectionInfo only while the picked debt total is not zero; it prints
     * debtAmount unformatted, unlike txttotallend.
     */
    lateinit var tvSelectedTickOrderTotalPrice: TextView
    lateinit var tvTotalPayment: TextView
    //endregion
    //region Adapter
    lateinit var customerAddresseAdapter: CustomerAddressesAdapter
    //endregion
    var selectedCustomer: Customer? = null
    /**
     * displayOrderDetail assigns it only when the order has an unpaid lending record. Otherwise it
     * keeps whatever value it held before.
     */
    @JvmField
    var debtAmount = 0.0
    /**
     * The customer's open lending orders, shown on the lending tab; emptied and refilled in place
     * wherever they are reloaded.
     */
    @JvmField
    val tickOrderList: ArrayList<Order> = ArrayList()
    /**
     * All three are built in configureCustomerOrdersList. clearPaymentScreen notifies them, so it
     * needs a customer to have been loaded first.
     */
    lateinit var ordersAdapter: CustomerOrdersAdapter
    lateinit var lastOrdersAdapter: CustomerOrdersAdapter
    lateinit var tickOrdersAdapter: CustomerOrdersAdapter
    lateinit var tvCustomerName: TextView
    lateinit var tvOrderState: TextView
    lateinit var tvOrderStateTitle: TextView
    lateinit var tvOnlineOrder: TextView
    /**
     * The id of the order last passed to displayOrderDetail; the lending lookup of that order uses
     * it.
     */
    var orderId: Long = 0
    /**
     * The order last received by onDataChanged.
     */
    var orderSelected: Order? = null

    /**
     * The cash part of a single payment, in currency units. mergeValues divides the joined digits
     * by 100 or 1000, and setPayments trims this amount so cash and card together do not exceed
     * debtAmount.
     */
    @JvmField
    var cashPaymentAmount = 0.0
    /**
     * The card part of a single payment, filled by mergeValues with payment type 2 and spent next
     * to cashPaymentAmount in setPayments.
     */
    @JvmField
    var creditPaymentAmount = 0.0
    // for cash and credit payment co-existed
    var remainingAmoount = 0.0
    /**
     * Running balances for paying several orders at once. completeCustomerSelectedHistories copies
     * the cash and card amounts into them, and each "Multi" call of setPayments takes from them
     * the share spent on one order.
     */
    @JvmField
    var cashPaymentAmountforMulti = 0.0
    @JvmField
    var creditPaymentAmountforMulti = 0.0

    /**
     * Shared by every log line of this activity and exposed as a Java field.
     */
    @JvmField
    val log: Logger = LoggerFactory.getLogger(CustomerDetailActivity::class.java)

    /**
     * The number of true entries in AppData.historyOperations as displaySelectionInfo last counted
     * them. clearScreen and orderCompleteDialog reset it to 0.
     */
    @JvmField
    var selectedTickOrdersCount = 0
    /**
     * Set to true by onDataChanged once an order is shown. cleanScreen reads it to choose between
     * going back to the customer info and leaving the screen.
     */
    var isOrderDetailViewOpen = false

    // Private, so no property setter clashes with setShareOrderDetailForm below.
    internal lateinit var shareOrderDetailForm: ShareOrderDetailForm

    /**
     * Its tag is a mode string. onCreate, onDataChanged and orderCompleteDialog reset it to "Open
     * Lending Selection Checkbox", and showDialogTickOrderInfo runs the payment step only while it
     * has that value.
     */
    lateinit var btnTickOrderPayment: Button
    /**
     * Its background shows the WhatsApp or the SMS icon, matching AppData.selectedSmsOption when
     * onCreate runs.
     */
    lateinit var imgSendSms: ImageView
    /**
     * Closes the detail of an order that has no open debt; it sits in llbackdetail.
     */
    lateinit var btnbackdetail: Button
    /**
     * Shows how many lending orders are picked and is hidden while none are.
     */
    lateinit var tvSelectedTickOrderCount: TextView

    /**
     * SERVICE and ADMIN both return to ServiceUserActivity, and every other role goes to
     * CashierUserActivity. Each path passes customerManagement=1.
     * This activity then finishes.
     */
    fun finishActivity() {

        if(AppData.user != null){
            if(AppData.user!!.roleCode == Constants.RoleCode.SERVICE.description){
                val intent = Intent(this, ServiceUserActivity::class.java)
                intent.putExtra("customerManagement",1)
                startActivity(intent)
            }else if(AppData.user!!.roleCode == Constants.RoleCode.ADMIN.description){
                val intent = Intent(this, ServiceUserActivity::class.java)
                intent.putExtra("customerManagement",1)
                startActivity(intent)
            }else {
                val intent = Intent(this, CashierUserActivity::class.java)
                intent.putExtra("customerManagement",1)
                startActivity(intent)
            }
        }else{
            // Without a cached user, the stored one is read from UserManager and put into
            // AppData.user, so later screens find it; its roleCode then picks the next screen the
            // same way as above.
            var user = UserManager.getInstance(this.applicationContext).user
            AppData.user = user
            if(user.roleCode == Constants.RoleCode.SERVICE.description){
                val intent = Intent(this, ServiceUserActivity::class.java)
                intent.putExtra("customerManagement",1)
                startActivity(intent)
            }else if(user.roleCode == Constants.RoleCode.ADMIN.description){
                val intent = Intent(this, ServiceUserActivity::class.java)
                intent.putExtra("customerManagement",1)
                startActivity(intent)
            }else {
                val intent = Intent(this, CashierUserActivity::class.java)
                intent.putExtra("customerManagement",1)
                startActivity(intent)
            }

        }
        // Called after startActivity, so this screen leaves the back stack and the back button
        // does not come back to it.
        this.finish()
    }

    /**
     * Shows the row of the amount still due and hides the change row;
     * configPaymentScreenBotNoRemain does the opposite, so one call of either leaves exactly one
     * of the two rows visible.
     */
    fun configPaymentScreenBotNoChange() {
        llRemainPayment.visibility = View.VISIBLE
        llChangePayment.visibility = View.GONE
    }

    /**
     * Shows the change row and hides the remaining row.
     */
    fun configPaymentScreenBotNoRemain() {
        llRemainPayment.visibility = View.GONE
        llChangePayment.visibility = View.VISIBLE
    }

    // Joins the integer and decimal parts and stores the amount as cash (1) or credit (2) payment
    fun mergeValues(amount: String, amountDecimal: String, paymentType: Int) {
        var amountText = amount
        var decimalText = amountDecimal
        // Empty parts are filled with "00", so the joined string always holds digits. With both
        // fields empty the result is "0000", which gives an amount of 0.0.
        if (amountText.isEmpty()) {
            amountText = "00"
        }
        if (decimalText.isEmpty()) {
            decimalText = "00"
        }
        // A one-digit decimal part means tenths. Example: whole "12" and decimal "5" become
        // "1250", and 1250 / 100 gives 12.50.
        if (decimalText.length == 1) {
            decimalText += "0"
        }
        val mergedValue = replaceNonstandardDigits(amountText) + replaceNonstandardDigits(decimalText)
        if (mergedValue.isNotEmpty()) {
            // Three decimal digits are read as thousandths. Example: "12" and "125" join to
            // "12125", and 12125 / 1000 gives 12.125. Any other decimal length is divided by 100.
            if (decimalText.length == 3) {
                // A paymentType other than 1 or 2 leaves both amounts as they were.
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
     * The name and the first phone are the only required fields; the mail may be empty. A field
     * holding only spaces counts as filled.
     */
    fun areThereAllRequiredCustomerFields(): Boolean {

        return (txtCustomerName.getText().toString().isNotEmpty()
                && txtCustomerPhone1.getText().toString().isNotEmpty())

    }

    /**
     * With an order detail open, this returns to the customer info panel; otherwise it leaves
     * through finishActivity. Exceptions are only logged.
     */
    fun cleanScreen() {
        log.info("CustomerDetailActivity-> cleanScreen");
        try {
            if(isOrderDetailViewOpen){
                llOrderInformation.visibility = View.GONE
                llCustomerInformations.visibility = View.VISIBLE
            }else
                finishActivity()

        } catch (e: Exception) {
            log.error("CustomerDetailActivity->  CleanScreenError" + e.message)

        }

    }

    /**
     * Puts the detail panel back into its closed state, sets every payment amount and debtAmount
     * to 0.0 and notifies the three order adapters so their rows redraw.
     */
    fun clearPaymentScreen() {
        log.info("CustomerDetailActivity-> clearPaymentScreen");
        isOrderDetailViewOpen = false
        llCustomerInformations.setVisibility(View.VISIBLE)
        llOrderInformation.setVisibility(View.GONE)
        llOrderNote.setVisibility(View.INVISIBLE)
        // These rows are taken out of llOrderInfo; the next displayOrderDetail puts them back
        // through initOrderInfosView.
        llOrderInfo.removeView(llDisRef)
        llOrderInfo.removeView(llTableID)
        llOrderInfo.removeView(llPersonCount)
        llDisRef.setVisibility(View.INVISIBLE)
        llgoneDistotal.setVisibility(View.INVISIBLE)
        llgoneDis.setVisibility(View.INVISIBLE)
        // When any of the three flavor descriptions equals the literal, the title reads as order
        // info; otherwise as sale info. displayOrderDetail and clearScreen use the same choice.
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
        debtAmount = 0.0
        cashPaymentAmount = 0.0
        creditPaymentAmount = 0.0
        cashPaymentAmountforMulti = 0.0
        creditPaymentAmountforMulti = 0.0
        lastOrdersAdapter.notifyDataSetChanged()
        ordersAdapter.notifyDataSetChanged()
        tickOrdersAdapter.notifyDataSetChanged()

    }

    /**
     * Close to clearPaymentScreen, but it also hides the tax row, resets the lending selection
     * labels and count and rebuilds the bottom buttons. It does not touch isOrderDetailViewOpen,
     * the customer and order panels or the adapters.
     */
    fun clearScreen() {
        log.info("CustomerDetailActivity-> clearScreen")
        llOrderNote.visibility = View.INVISIBLE
        llOrderInfo.removeView(llDisRef)
        llOrderInfo.removeView(llTableID)
        llOrderInfo.removeView(llPersonCount)
        llDisRef.visibility = View.INVISIBLE
        llgoneDistotal.visibility = View.INVISIBLE
        llgoneDis.visibility = View.INVISIBLE
        llgoneTax.visibility = View.INVISIBLE
        if ("buposPlay" == Constants.FlavorType.REPOS.description ||
            "buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description ||
            "buposPlay" == Constants.FlavorType.WAITER.description
        )
            txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Order_Info)
        else
            txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Sale_Info)
        llInvisible.visibility = View.INVISIBLE
        llpayment.visibility = View.GONE
        llOrdersDetail.visibility = View.VISIBLE
        llShareDetail.visibility = View.GONE
        llbuttons.visibility = View.GONE
        lldebt.visibility = View.INVISIBLE
        llbackdetail.visibility = View.VISIBLE
        debtAmount = 0.0
        cashPaymentAmount = 0.0
        creditPaymentAmount = 0.0
        cashPaymentAmountforMulti = 0.0
        creditPaymentAmountforMulti = 0.0
        tvSelectedTickOrderTotalPrice.visibility = View.GONE
        tvSelectedTickOrderCount.visibility = View.GONE
        selectedTickOrdersCount = 0

        // Status 2 shows the button that pays the lending orders, and only while tickOrderList has
        // entries.
        configureButtons(0, 2)
    }

    /**
     * The tag of btnAddCustomer decides which question the dialog asks and which delete its OK
     * button runs. With any other tag the OK button gets no listener, the log title stays empty
     * and only cancel does anything.
     */
    fun configureAndShowDeleteCustomerDialog() {
        var title = ""

        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        val dialogView = layoutInflater.inflate(R.layout.dialog_2button, null)
        builder.setView(dialogView)

        val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
        val btnOk = dialogView.findViewById<Button>(R.id.confirm_button)
        val btnCancel = dialogView.findViewById<Button>(R.id.cancel_button)

        btnOk.text = LoginActivity.getStringResources().getString(R.string.ok)
        btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)

        // The dialog is created before the button listeners are set, so their lambdas can dismiss
        // it.
        val alertDialog = builder.create()

        if (btnAddCustomer.tag == "Delete Customer") {
            title = "deleteCustomerDialog"
            txtMessage.text = this.getString(R.string.areYouSureDeleteCustomer)
            btnOk.setOnClickListener {
                deleteSingleCustomerID(alertDialog)
            }
        } else if (btnAddCustomer.tag == "Delete Multi Customer") {
            title = "deleteMultiCustomerDialog"
            txtMessage.text = this.getString(R.string.areYouSureDeleteMultiCustomer)
            btnOk.setOnClickListener {
                deleteCustomerList(alertDialog)
            }
        }
        btnCancel.setOnClickListener {
            removeButtonClickLock(
                title,
                alertDialog
            )
        }
        alertDialog.show()
    }

    // id 0: detail mode, where status picks the bottom buttons; id 1: add-customer mode
    fun configureButtons(id: Int, status: Int?) {
        // Both containers are emptied first and btnCancel is always added first, so repeated calls
        // never add a button that already has a parent, which would make addView throw.
        llButtonsCancelAdd.removeAllViews()
        llbuttonsbot.removeAllViews()
        llbuttonsbot.addView(btnCancel)
        when (id) {
            0 -> {
                when (status) {
                    // Status 0 is detail mode with an edit button; getCustomer uses it for an
                    // existing customer.
                    0 -> {
                        llbuttonsbot.addView(btnEditCustomer)
                    }

                    // Status 1 shows the lending button, whose click opens the lending page or
                    // shows a toast when there are none.
                    1 -> {
                        llbuttonsbot.addView(btnTick)
                    }

                    // Status 2 is used by clearScreen and displaySelectionInfo: the pay button
                    // shows only while lending orders exist.
                    2 -> {
                        if (tickOrderList.size != 0) {
                            llbuttonsbot.addView(btnTickOrderPayment)
                        } else {
                            llbuttonsbot.removeView(btnTickOrderPayment)
                        }
                    }

                    else -> {
                        llButtonsCancelAdd.addView(btnAddCustomer)
                        llButtonsCancelAdd.addView(btnUpdate)

                    }
                }
            }

            // Add mode, chosen by getCustomer for a new customer: only the add button and the
            // shared cancel button are shown. An id other than 0 or 1 leaves only the cancel
            // button.
            1 -> {
                llButtonsCancelAdd.addView(btnAddCustomer)
            }
        }
    }

    fun configureCustomerContactListeners() {
        // Each contact icon calls a wrapper that runs a CustomerDetailClickListener branch with
        // that icon. The address row and the plus icon share the same action. Any Throwable is
        // only logged, so one missing view leaves the later listeners unset.
        try {
            log.info("CustomerDetailActivity -> configureCustomerContactListeners()")
            imgWhatsapp
                .setOnClickListener { sendCustomMessageWhatsapp() }
            imgPhone
                .setOnClickListener { doPhoneCallWithCustomer() }
            imgMail
                .setOnClickListener { sendEmailToCustomer() }
            imgGoogleMap
                .setOnClickListener { showCustomerOnGoogleMaps() }
            imgshare
                .setOnClickListener { shareCustomerDetailInfoWithOtherWays() }
            imgSendSms
                .setOnClickListener { sendCustomMessageSMS() }
            llccp
                .setOnClickListener { clickPhoneCountryCode() }
            llAddAddress
                .setOnClickListener { goAddCustomerAddressScreen() }
            imgAddAddress
                .setOnClickListener { goAddCustomerAddressScreen() }
        } catch (it: Throwable) {
            log.error("CustomerDetailActivity -> configureCustomerContactListeners() -> error -> " + it.message)
        }
    }

    /**
     * Loads every history id of the customer and, for each, its orders from the current and the
     * archive tables. Orders queried with the first argument 0 go to the all-orders list, those
     * with 1 to tickOrderList, which the lending adapter shows.
     */
    fun configureCustomerOrdersList(customer: Customer) {
        selectedCustomer = customer
        val customerOrdersList = ArrayList<Order>()
        val customerAllHistoryList =
            customerService.getCustomerAllHistoryList(customer.id)
        // tickOrderList is the field itself and is cleared before filling, so loading a customer
        // again does not duplicate its lending orders.
        tickOrderList.clear()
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

            // Every lending order is entered as not picked. displaySelectionInfo later counts and
            // sums the entries set to true, and an empty map means no selection.
            AppData.historyOperations.clear()
        for (order in tickOrderList){
            AppData.historyOperations[order.id] = false
        }

        // Sorting ascending and then reversing leaves the newest order first.
        customerOrdersList.sortWith(compareBy { it.created })
        customerOrdersList.reverse()
        // With more than three orders, the "last orders" list is a subList view of the first three
        // newest. Example: five orders sorted newest first give the first three of them.
        var lastOrdersList: MutableList<Order> = customerOrdersList
        if (customerOrdersList.size > 3) {
            lastOrdersList = customerOrdersList.subList(
                0,
                3
            )
        }

        rvLastOrdersList.layoutManager = LinearLayoutManager(this)
        rvCustomerOrdersList.layoutManager = LinearLayoutManager(this)
        rvCustomerTickOrdersList.layoutManager = LinearLayoutManager(this)

        // The lending adapter is given tickOrderList itself, so the later clear and addAll calls
        // in orderCompleteDialog and isCustomerHasLendingOrder work on the list handed over here.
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
        // Both "no history" placeholders follow the same list, since the last three orders are
        // taken from it.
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

        // Only for these two flavors the placeholder images get the bg_box background;
        // setBackgroundResource(0) clears the old one first.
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

    fun configureOrderDetailListeners() {
        // Every click here runs a wrapper that hands the tapped view to a
        // CustomerDetailClickListener branch; the watchers below keep the whole and decimal amount
        // fields in step.
        btnback2.setOnClickListener { customerOrderCloseScreen() }
        btnCancelActive.setOnClickListener { cancelPayment() }
        llCash.setOnClickListener { selectPaymentCash() }
        llcredit.setOnClickListener { selectPaymentCredit() }
        btnPay.setOnClickListener { makeCustomerPayment() }
        btnbackdetail.setOnClickListener { customerOrderDetailCloseScreen() }
        btnComplete.setOnClickListener { completePayment() }
        btnCashPayment.setOnClickListener { configurePaymentCash() }
        btnCreditPayment.setOnClickListener { configurePaymentCredit() }
        // Any change of the whole part resets the decimal part to "00" and enables the payment
        // icon; emptying the field clears the decimal part and disables the icon. Example: typing
        // "15" resets the decimal twice.
        tvCashPaymentAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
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
        // position 0 before any change, the field is first set to "0"; the tag marks that text
        // as set from code, so it neither comes back here nor recomputes the totals.
        tvCashPaymentAmountDecimal.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                if (tvCashPaymentAmountDecimal.selectionStart == 0 && tvCashPaymentAmountDecimal.tag == null) {
                    tvCashPaymentAmountDecimal.tag = "0"
                    tvCashPaymentAmountDecimal.setText("0")
                    tvCashPaymentAmountDecimal.tag = null
                }
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {}
        })
        // Same rules for the card amount as the cash watcher above.
        tvCreditPaymentAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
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
        // Same rules for the card decimal field as the cash decimal watcher above.
        tvCreditPaymentAmountDecimal.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                if (tvCreditPaymentAmountDecimal.selectionStart == 0 && tvCreditPaymentAmountDecimal.tag == null) {
                    tvCreditPaymentAmountDecimal.tag = "0"
                    tvCreditPaymentAmountDecimal.setText("0")
                    tvCreditPaymentAmountDecimal.tag = null
                }
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {}
        })
        // Each amount field recomputes the amount paid, the amount left and the change.
        tvCashPaymentAmount.addTextChangedListener(OrderDetailTextWatcher(0, this))
        tvCashPaymentAmountDecimal.addTextChangedListener(OrderDetailTextWatcher(1, this))
        tvCreditPaymentAmount.addTextChangedListener(OrderDetailTextWatcher(2, this))
        tvCreditPaymentAmountDecimal.addTextChangedListener(OrderDetailTextWatcher(3, this))
        // Only on gaining focus: a whole part longer than three characters empties the decimal
        // part, anything shorter sets it to "00". Example: "1250" gives "", "125" gives "00".
        // Losing focus changes nothing.
        tvCashPaymentAmount.onFocusChangeListener =
            View.OnFocusChangeListener { view: View?, b: Boolean ->
                if (!b) return@OnFocusChangeListener
                if (tvCashPaymentAmount.text.length > 3) {
                    tvCashPaymentAmountDecimal.setText("")
                } else {
                    tvCashPaymentAmountDecimal.setText("00")
                }
            }
        tvCreditPaymentAmount.onFocusChangeListener =
            View.OnFocusChangeListener { view: View?, b: Boolean ->
                if (!b) return@OnFocusChangeListener
                if (tvCreditPaymentAmount.text.length > 3) {
                    tvCreditPaymentAmountDecimal.setText("")
                } else {
                    tvCreditPaymentAmountDecimal.setText("00")
                }
            }

        // The address row and the map icon build the same text and run the same map action.
        llmap.setOnClickListener {
            val content = "\uD83D\uDCCD" + addressLbl.text.toString()
            openGoogleMapsMarker(content)
        }

        imgmap.setOnClickListener {
            val content = "\uD83D\uDCCD" + addressLbl.text.toString()
            openGoogleMapsMarker(content)
        }

        // The shared text is the order summary followed by the same address text the map buttons
        // use.
        imgsharedetail.setOnClickListener {
            val summaryMessage = generateSummaryMessage()
            val content = "\uD83D\uDCCD" + addressLbl.text.toString()
            val shareText = summaryMessage + content
            shareSummary(shareText)
        }
        // The lending page's button runs the same listener branch that showDialogTickOrderInfo and
        // the orders tab's pay-all button run.
        btnTickOrderPayment.setOnClickListener { payAllTickOrderWithCredit() }
        // The orders tab's "Hesap al" pays all the debts together: the lending page with every open
        // debt ticked, then the payment of the ticked debts (the lending button's second step).
        btnTickAllorderPayment.setOnClickListener {
            // The order of the steps matters: every order is marked as picked before
            // displaySelectionInfo runs, so debtAmount holds the sum of all open debts when the
            // payment step starts.
            showDialogTickOrderInfo(tickOrderList)
            for (order in tickOrderList) AppData.historyOperations[order.id] = true
            rvCustomerTickOrdersList.adapter?.notifyDataSetChanged()
            displaySelectionInfo()
            payAllTickOrderWithCredit()
        }
    }

    fun displayOrderDetail(finalUpdatedOrder: Order, diningOptionProperties: ArrayList<*>) {
        log.info("CustomerDetailActivity-> displayOrderDetail")
        // A new form for each order, so no note, table or address of an earlier order ends up in
        // the shared text.
        shareOrderDetailForm = ShareOrderDetailForm()
        llShareDetail.visibility = View.VISIBLE
        llInvisible.visibility = View.VISIBLE
        try {
            orderId = finalUpdatedOrder.id
            // An unpaid lending record shows the debt row and the pay buttons; a paid or missing
            // one shows only the back row.
            val lendingOrder = (orderService as OrderServiceImpl).getLendingOrderWithOrder(orderId)
            if (lendingOrder != null && lendingOrder.state != Constants.LendingState.PAID.code) {
                llbuttons.visibility = View.VISIBLE
                lldebt.visibility = View.VISIBLE
                llbackdetail.visibility = View.GONE
                var dept = lendingOrder.debt
                // totalAmount is kept in hundredths: 4500 becomes 45.0, so a recorded debt of 50.0
                // is shown and stored in debtAmount as 45.0.
                val orderTotalAmount = finalUpdatedOrder.totalAmount / 100.0
                // The remaining debt shown never exceeds the order total
                if (dept > orderTotalAmount) dept = orderTotalAmount
                debtAmount = dept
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
            // Items, options and payments are read from the current tables first and from the
            // archive when that gives an empty list, so archived orders show in full too.
            var orderItemOptionList = ((orderService as OrderServiceImpl).orderDao as OrderDaoImpl).getOrderItemOptionListByOrderId(orderId)
            if (orderItemOptionList.size == 0) orderItemOptionList = (orderService as OrderServiceImpl).getArchieveOrderItemOptionListByOrderId(orderId)
            var orderItemProductList = ((orderService as OrderServiceImpl).orderDao as OrderDaoImpl).getOrderItemProductListByOrderId(orderId)
            if (orderItemProductList.size == 0) orderItemProductList = (orderService as OrderServiceImpl).getArchieveOrderItemProductListByOrderId(orderId)
            var orderPaymentList = (orderService as OrderServiceImpl).getOrderPaymentList(finalUpdatedOrder.id)
            if (orderPaymentList.size == 0) orderPaymentList = (orderService as OrderServiceImpl).getArchiveOrderPaymentListByOrder(orderId)
            // The order keeps a user history id, and the name is read from that history entry.
            val userName = (userService as UserServiceImpl).getUserHistoryWithHID(finalUpdatedOrder.userHistoryId).userName
            val totalAmount = finalUpdatedOrder.totalAmount

            // Cleared here and refilled with this order's options near the end of the method, so
            // other screens reading it see this order only.
            AppData.finalUpdatedPropertiesList.clear()
            val priceInfoList = ArrayList<PriceInfo>()
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            simpleDateFormat.timeZone = TimeZone.getDefault()

            // Each payment becomes a line with its amount divided by 100 into currency units. Cash
            // and card are checked by code, and every other type by matching an entry of
            // AppData.paymentTypeList.
            for (item in orderPaymentList) {
                if (item.paymentTypeCode == Constants.PaymentTypeCode.CASH.code)
                    priceInfoList.add(PriceInfo(item.paymentType, (item.amount / 100).toDouble()))
                if (item.paymentTypeCode == Constants.PaymentTypeCode.CREDIT_CARD.code)
                    priceInfoList.add(PriceInfo(item.paymentType, (item.amount / 100).toDouble()))
                for (paymentType in AppData.paymentTypeList)
                    if (item.paymentTypeCode == paymentType.id)
                        priceInfoList.add(PriceInfo(item.paymentType, (item.amount / 100).toDouble()))
            }

            // With neither a discount nor a tax there is only a total line. Otherwise the
            // subtotal, the total after discount and a discount or tax row are shown, each row
            // only when its amount is positive.
            val orderAmounts = CalculationHelper.calculateOrderAmounts(finalUpdatedOrder)
            if (!(orderAmounts.discountAmount > 0.0) && !(orderAmounts.taxAmount > 0.0)) {
                llgoneDis.visibility = View.INVISIBLE
                llgoneTax.visibility = View.INVISIBLE
                llgoneDistotal.visibility = View.INVISIBLE
                totalPrice1.text = Util.formatPriceWithCurrencySymbol(orderAmounts.totalAmount)
                totalPrice.text = LoginActivity.getStringResources().getString(R.string.Total) + " : "
                shareOrderDetailForm.totalPrice = totalPrice.text.toString() + totalPrice1.text.toString()
            } else {
                llgoneDistotal.visibility = View.VISIBLE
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

                // The tax row also needs the order's tax object. Its type is read from settings by
                // name and counts as added to the price when none is found. Example: tax "VAT" at
                // 18 gives "VAT(%18 - " plus the type label and ")".
                if (orderAmounts.taxAmount > 0.0 && finalUpdatedOrder.tax != null) {
                    llgoneTax.visibility = View.VISIBLE
                    tvTaxAmount.text = Util.formatPriceWithCurrencySymbol(abs(orderAmounts.taxAmount))
                    val saleTax = (settingsService as SettingsServiceImpl).getSaleTaxWithName(finalUpdatedOrder.tax.taxName)
                    val taxType = saleTax?.type ?: Constants.SaleTaxType.ADDED_TO_PRICE.code
                    val taxTypeName = if (taxType == Constants.SaleTaxType.INCLUDED_IN_PRICE.code) LoginActivity.getStringResources().getString(R.string.taxtype2) else LoginActivity.getStringResources().getString(R.string.taxtype1)
                    tvTaxName.text = finalUpdatedOrder.tax.taxName + "(%" + finalUpdatedOrder.tax.percentage + " - " + taxTypeName + ")"
                } else llgoneTax.visibility = View.INVISIBLE
            }

            // paymentAmount is scaled back to hundredths to be compared with totalAmount. Example:
            // total 5000 with 30.0 paid gives 3000 < 5000, so a tick line of (5000 - 3000) / 100 =
            // 20.0 is added; with nothing paid the whole total is added.
            val order = (orderService as OrderServiceImpl).getOrder(finalUpdatedOrder.id)
            if (order != null && order.id <= 0L) {
                val paymentAmount = priceInfoList.getTotalPaymentAmount() * 100
                if (paymentAmount == 0.0) priceInfoList.add(PriceInfo(LoginActivity.getStringResources().getString(R.string.tick), totalAmount / 100))
                else if (paymentAmount < totalAmount) priceInfoList.add(PriceInfo(LoginActivity.getStringResources().getString(R.string.tick), (totalAmount - paymentAmount) / 100))
            }

            // One line per payment, "type amount", with the amount formatted with the currency
            // symbol; the form stores the same text.
            val stringBuilder = StringBuilder()
            for (item in priceInfoList) stringBuilder.append(item.paymentType).append(" ").append(Util.formatPriceWithCurrencySymbol(item.paymentAmount.toDouble())).append("\n")
            price_info.text = stringBuilder
            shareOrderDetailForm.priceInfo = price_info.text.toString()

            txt_active_user_name.text = userName
            shareOrderDetailForm.orderuser = LoginActivity.getStringResources().getString(R.string.Orderer) + userName

            // The trailing space in the pattern makes split(" ") return the date at index 0 and the
            // time at index 1.
            val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ")
            dateFormat.timeZone = TimeZone.getDefault()
            // An order from today shows only its time followed by the "today" label; an older one
            // shows its full date and time.
            val currentDate = dateFormat.format(Date(System.currentTimeMillis())).split(" ")[0]
            val orderDate = dateFormat.format(finalUpdatedOrder.created).split(" ")[0]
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

            // Every branch first calls initOrderInfosView to put the fixed rows back in order,
            // then fills them and removes those the order type does not use. An unknown type
            // changes none of the rows and still fills the rest below.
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
                    // Here the discount reference shows only when the discount amount is positive;
                    // the other branches only check that a discount exists.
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
                    // The discount row is taken out and added again after the address and courier
                    // rows, so these rows come after the note. addView works because
                    // initOrderInfosView has just emptied llOrderInfo; a view that still had a
                    // parent would make addView throw.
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
                    // The flavor description decides between the restaurant order label and the
                    // quick order label.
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
                    // A tableHistoryId of -1 or 0 means the order has no table: the table and
                    // person rows are removed and the type reads as a table order. Otherwise the
                    // table is loaded through its history entry.
                    if (finalUpdatedOrder.tableHistoryId != -1L && finalUpdatedOrder.tableHistoryId != 0L) {
                        val orderTableId = (tableService as TableServiceImpl).getTableHistoryWithHID(finalUpdatedOrder.tableHistoryId).tableId
                        orderedTable = (tableService as TableServiceImpl).getTable(orderTableId)
                        llTableID.visibility = View.VISIBLE
                        llPersonCount.visibility = View.VISIBLE
                        txtPersonCount.text = finalUpdatedOrder.personCount.toString()
                        txtOrderTableId.text = orderedTable.tableName
                        shareOrderDetailForm.tableName = LoginActivity.getStringResources().getString(R.string.OrderTableId) + txtOrderTableId.text

                        // A table of any type other than NORMAL is labeled as an online table
                        // order, and the orderer line is replaced by the online order label.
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

                    // The courier row is taken out again right after being added, so only the
                    // address and discount rows are added for this type; the courier text is still
                    // filled below for the shared text.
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

                    // Type 5 is also the type of the order setPayments inserts when a lending
                    // order is paid from the archive, so such entries show with this label.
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

            // The options of this order are published for other screens through AppData.
            AppData.finalUpdatedPropertiesList.addAll(orderItemOptionList)
            tvOrderState.text = statusValue
            // The title is the sale or order word, the order id and the info word, and it becomes
            // the title of the shared text.
            if ("buposPlay" != Constants.FlavorType.REPOS.description
                && "buposPlay" != Constants.FlavorType.REPOS_PLAY_STORE.description
                && "buposPlay" != Constants.FlavorType.WAITER.description
            ) txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Sale) + " " + finalUpdatedOrder.id + " " + getString(R.string.Info)
            else txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Order) + " " + finalUpdatedOrder.id + " " + getString(R.string.Info)

            shareOrderDetailForm.title = txt_active_orders_info.text.toString()
            shareOrderDetailForm.orderState = tvOrderStateTitle.text.toString() + statusValue
            finalUpdatedOrder.orderItemList = finalUpdatedOrder.orderItemList
            // AppData.finalUpdatedOrder and AppData.updatedOrder both point to this order
            // afterwards.
            AppData.finalUpdatedOrder = finalUpdatedOrder
            finalUpdatedOrder.setOrderItemList(finalUpdatedOrder.orderItemList)
            AppData.updatedOrder = finalUpdatedOrder

            // The dining option list received from the observer is passed on as the item list of
            // the detail adapter.
            displayOrderDetailInfo(
                diningOptionProperties,
                orderItemOptionList,
                orderItemProductList,
                editedHistoryList
            )
        } catch (e: Throwable) {
            // Any failure is only printed, so the panel can stay partly filled with the previous
            // order's values.
            e.printStackTrace()
        }
    }

    fun displayOrderDetailInfo(
        orderItemList: ArrayList<*>,
        orderItemOptionList: ArrayList<*>,
        orderItemDetailList: ArrayList<*>,
        editHistories: ArrayList<Order.EditHistory>
    ) {
        log.info("CustomerDetailActivity-> displayOrderDetailInfo")
        // The edit history rows are rebuilt from scratch on each call, so they never pile up
        // across orders.
        llEditHis.removeAllViews()
        val adapter = ActiveOrdersOrderDetailAdapter(this, orderItemList, orderItemOptionList, orderItemDetailList)
        layoutgoneListView?.adapter = adapter
        // The cast does not check the elements at run time; a list holding other types fails only
        // when the form reads an item.
        @Suppress("UNCHECKED_CAST")
        shareOrderDetailForm.setOrderItemList(orderItemList as List<Order.OrderItem>)
        shareOrderDetailForm.setOrderItemOptionList(orderItemOptionList)
        shareOrderDetailForm.setEditHistories(editHistories)
        for (i in 0 until editHistories.size) {
            // Each row shows the date, a "*" separator, the detail text and the user name in
            // parentheses, all at 11sp.
            val historyRow = LinearLayout(this)
            val tvDate = TextView(this)
            val tvSeparator = TextView(this)
            val tvDetail = TextView(this)
            val tvUser = TextView(this)
            tvDate.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            tvSeparator.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            tvDetail.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            tvUser.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            historyRow.orientation = LinearLayout.HORIZONTAL
            llEditHis.orientation = LinearLayout.VERTICAL
            llEditHis.addView(historyRow)
            historyRow.addView(tvDate)
            historyRow.addView(tvSeparator)
            historyRow.addView(tvDetail)
            historyRow.addView(tvUser)
            // The formatted text is split on its single space: index 0 is the date, index 1 the time.
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            format.timeZone = TimeZone.getDefault()
            val completed = format.format(editHistories[i].completed)
            val completedDate = completed.split(" ").toTypedArray()[0]
            val completedTime = completed.split(" ").toTypedArray()[1]
            val now = format.format(Date(System.currentTimeMillis()))
            // Entries from today show only the time with a "today" label
            if (now.split(" ").toTypedArray()[0] == completedDate) {
                tvDate.text = completedTime + " (" + LoginActivity.getStringResources().getString(R.string.report38) + ")"
            } else {
                tvDate.text = completed
            }
            tvSeparator.text = "*"
            tvDetail.text = editHistories[i].detail
            val userHistoryId = editHistories[i].userHistoryId
            // The user is read through the history id kept in the entry, so a user whose name
            // changed later still shows the name stored with that history.
            tvUser.text = "( " + (userService as UserServiceImpl).getUserHistoryWithHID(userHistoryId).userName + " )"
            tvSeparator.setPadding(5, 0, 10, 0)
            tvDetail.setPadding(5, 0, 5, 0)
            tvDate.textSize = 11.0f
            tvSeparator.textSize = 11.0f
            tvDetail.textSize = 11.0f
            tvUser.textSize = 11.0f
        }
    }

    /**
     * Recomputes the lending selection from AppData.historyOperations: the count of true entries
     * and the sum of their debts. Example: two picked orders with debts 12.5 and 7.5 give a count
     * of 2 and a debtAmount of 20.0.
     */
    fun displaySelectionInfo() {
        try {
            debtAmount = 0.0
            selectedTickOrdersCount = 0
            run {
                val it = AppData.historyOperations.entries.iterator()
                while (it.hasNext()) {
                    val entry = it.next()
                    val Key: Long = entry.key
                    val Value: Boolean = entry.value
                    if (Value) {
                        selectedTickOrdersCount += 1
                        // Each picked order's debt is read from its lending record, so the total
                        // follows the stored debts and not the order totals.
                        val lendingOrderForDebt = (orderService as OrderServiceImpl).getLendingOrderWithOrder(Key)
                        debtAmount += lendingOrderForDebt.debt
                    }
                }
            }

            if (AppData.isSymbolOnLeft){
                txttotallend.text =  AppData.symbollocale + " " + Util.FormatDecimal(debtAmount)
            } else{
                txttotallend.text =  Util.FormatDecimal(debtAmount) + " " + AppData.symbollocale
            }


            if (debtAmount == 0.0) {
                tvSelectedTickOrderTotalPrice.visibility = View.GONE
            } else {
                tvSelectedTickOrderTotalPrice.visibility = View.VISIBLE
                tvSelectedTickOrderTotalPrice.text = if (AppData.isSymbolOnLeft) LoginActivity.getStringResources().getString(R.string.Total) + ": " + AppData.symbollocale + " " + debtAmount else LoginActivity.getStringResources().getString(
                    R.string.Total
                ) + ": " + debtAmount + " " + AppData.symbollocale
            }
            // Both branches rebuild the buttons with status 2; only the count label differs.
            if (selectedTickOrdersCount == 0) {
                tvSelectedTickOrderCount.visibility = View.GONE
                configureButtons(0, 2)
            } else {
                tvSelectedTickOrderCount.visibility = View.VISIBLE
                tvSelectedTickOrderCount.text = "$selectedTickOrdersCount " + LoginActivity.getStringResources().getString(R.string.Order) + " " + LoginActivity.getStringResources().getString(R.string.Selected)
                configureButtons(0, 2)
            }
            txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.selecthistoryedit)

            // Puts the panel into selection mode: debt row and pay buttons visible, back row
            // hidden.
            llInvisible.visibility = View.INVISIBLE
            llbuttons.visibility = View.VISIBLE
            lldebt.visibility = View.VISIBLE
            llbackdetail.visibility = View.GONE

        } catch (ex: Throwable) {
            log.info("CustomerDetailActivity-> displaySelectionInfo error -> $ex")
        }
    }

    /**
     * Scans with the platform's web URL pattern and keeps the last match. Example: a text holding
     * two links returns the second; a text without any returns "".
     */
    fun extractLinks(text: String): String {
        val matcher = Patterns.WEB_URL.matcher(text)
        var urlAddress: String = ""
        while (matcher.find()) {
            urlAddress = matcher.group()
            log.info("CustomerDetailActivity -> URL extracted: $urlAddress")
        }
        return urlAddress
    }

    fun getCustomer() {

        // Without extras nothing is set up and the screen keeps the state onCreate left.
        val myextras = intent.extras
        if (myextras != null) {
            // Bundle.getLong returns 0 for a missing key, so extras without "customerId" take the
            // update path with id 0. Only -1 selects new-customer mode.
            if (myextras.getLong("customerId") != -1L) {
                // Update customer scenario
                supportActionBar!!.title =
                    LoginActivity.getStringResources().getString(R.string.customerdetail)

                llOrderInformation.visibility = View.GONE
                llOrdersDetail.visibility = View.GONE
                llCustomerInformations.visibility = View.VISIBLE
                isOrderDetailViewOpen = false
                customerIdUpdate = myextras.getLong("customerId")
                customers = (customerService as CustomerServiceImpl).getCustomer(customerIdUpdate)
                btnquickAdd.tag = "Update Customer"
                btnquickAdd.text = LoginActivity.getStringResources().getString(R.string.update)

                configureButtons(0, 0)

                llOnlineOrder.visibility = View.VISIBLE

                // The SMS and share buttons of the online order row need a signed-in Firebase user
                // and AppData.isOnlineOrderActive equal to the string "true".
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
                try {
                    selectedCustomer = customers
                    btnUpdate.visibility = View.VISIBLE
                    btnEditCustomer.visibility = View.VISIBLE

                    btnAddCustomer.background = ResourcesCompat.getDrawable(
                        LoginActivity.getStringResources(),
                        R.drawable.red_rectangle,
                        MainApplication.appContext.theme
                    )

                    btnAddCustomer.tag = "Delete Customer"
                    btnAddCustomer.text = getString(R.string.delete)
                    btnUpdate.text = getString(R.string.update)

                    txtCustomerName.setText(customers.name)
                    val phoneNumber = customers.phone
                    val countryCode = customers.countryCode
                    // A null or non-numeric country code throws here; the catch below only logs
                    // it, and the addresses, the orders and the tab selection are then not set up.
                    ccp!!.setCountryForPhoneCode(countryCode!!.toInt())
                    txtCustomerPhone1.setText(phoneNumber)
                    txtCustomerMail.setText(customers.email)

                    tvCustomerName.text = customers.name

                    llCustomerInfo.visibility = View.VISIBLE
                    cashRegisterTabLayout.visibility = View.VISIBLE
                    cashRegisterViewPager.visibility = View.VISIBLE

                    cashRegisterViewPager.isUserInputEnabled = true

                    // The customer's addresses are added to the shared AppData list, which
                    // onCreate cleared, and the new adapter shows that shared list.
                    AppData.updatedCustomerAddressList.addAll(customers.customerAddressList)
                    customerAddresseAdapter = CustomerAddressesAdapter(
                        this, (AppData.updatedCustomerAddressList)
                    )
                    mlistViewCustomerAddress.adapter = customerAddresseAdapter
                    configureCustomerOrdersList(customers)
                    // The orders tab, selected when the tabs were made, is selected anew once the
                    // customer's orders are loaded, so its step shows the bill of the open debts.
                    cashRegisterTabLayout.selectTab(null)
                    cashRegisterTabLayout.getTabAt(0)?.select()
                } catch (e: Exception) {
                    log.info("CustomerDetailActivity-> openScreenerror : " + e.message)
                }
            } else {

                // New-customer mode: swiping is off, the tabs are hidden, the form is emptied and
                // the pager jumps to the edit page.
                supportActionBar!!.title =
                    LoginActivity.getStringResources().getString(R.string.newcustomer)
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
                // Customers picked for a multi delete are forgotten, so a delete dialog opened
                // from this mode finds none.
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

                // The pay button is taken out and the lending selection reset, so a new customer
                // shows no selection left from earlier.
                llbuttonsbot.removeView(btnTickOrderPayment)
                selectedTickOrdersCount = 0

                customerAddresseAdapter = CustomerAddressesAdapter(
                    this, arrayListOf()
                )
                mlistViewCustomerAddress.adapter = customerAddresseAdapter
                AppData.updatedCustomerAddressList.clear()
                // The pager adapter maps every position other than 0 and 1 to the edit page, so
                // position 3 shows the edit form; getTabAt returns null when there is no fourth
                // tab, and the safe call then does nothing.
                cashRegisterTabLayout.getTabAt(3)?.select()
                cashRegisterViewPager.setCurrentItem(3, false)

            }
        }
    }

    /**
     * Binds the views of the customer info page on its detached root; it must run after that page
     * is inflated in onCreate.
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
     * Binds the all-orders page views, which configureCustomerOrdersList fills.
     */
    fun initCustomerOrdersViews() {
        rvCustomerOrdersList = cashRegisterCustomerOrdersView.findViewById(R.id.rvCustomerOrders)
        llNoAllOrderHistory = cashRegisterCustomerOrdersView.findViewById(R.id.llNoAllOrdersHistory)
        imgNoAllOrder = cashRegisterCustomerOrdersView.findViewById(R.id.imgNoAllOrder)
    }

    /**
     * Binds the lending page views, including the selection count and total labels that
     * displaySelectionInfo writes.
     */
    fun initCustomerTickOrdersViews() {
        rvCustomerTickOrdersList = cashRegisterCustomerTickOrdersView.findViewById(R.id.rvTickOrders)
        llNoTickOrders = cashRegisterCustomerTickOrdersView.findViewById(R.id.llNoTickOrders)
        imgNoTickOrders = cashRegisterCustomerTickOrdersView.findViewById(R.id.imgNoTickOrders)
        tvSelectedTickOrderCount = cashRegisterCustomerTickOrdersView.findViewById(R.id.tvSelectedTickOrderCount)
        tvSelectedTickOrderTotalPrice = cashRegisterCustomerTickOrdersView.findViewById(R.id.tvSelectedTickOrderTotalPrice)
    }

    /**
     * Binds the edit form views. onCreate needs ccp and txtCustomerPhone1 bound before it
     * registers the phone field with the picker.
     */
    fun initEditCustomerInfoViews() {
        txtCustomerName = cashRegisterEditCustomerInfoView.findViewById(R.id.txtCustomerName)
        txtCustomerPhone1 = cashRegisterEditCustomerInfoView.findViewById(R.id.txtCustomerPhone1)
        txtCustomerMail = cashRegisterEditCustomerInfoView.findViewById(R.id.txtCustomerMail)
        llccp = cashRegisterEditCustomerInfoView.findViewById(R.id.llccp)
        ccp = cashRegisterEditCustomerInfoView.findViewById<View>(R.id.ccp) as CountryCodePicker
        llAddAddress = cashRegisterEditCustomerInfoView.findViewById(R.id.llAddAddress)
        imgAddAddress = cashRegisterEditCustomerInfoView.findViewById(R.id.imgAddAddress)
        mlistViewCustomerAddress = cashRegisterEditCustomerInfoView.findViewById(R.id.mlistViewCustomerAddress)
    }

    /**
     * Binds the views of the activity's own layout, so it needs setContentView to have run.
     */
    fun initMainViews() {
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

    /**
     * Binds the order detail and payment views of the activity layout;
     * configureOrderDetailListeners and displayOrderDetail depend on every field set here.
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

        // The container is emptied first, so each row is added back once and in this order:
        // created, user, state, tip, table, persons, note, discount reference. The address and
        // courier rows stay out until a branch adds them.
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

    // Refills tickOrderList with the customer's type-1 orders (current and archived) from every history entry
    fun isCustomerHasLendingOrder(customer: Customer) :Boolean{
        // tickOrderList is replaced as a side effect, even when the caller only wants the answer;
        // AppData.historyOperations is not updated here.
        tickOrderList.clear()
        for (history in (customerService as CustomerServiceImpl).getCustomerAllHistoryList(
            customer.id
        )) {
            tickOrderList.addAll((orderService as OrderServiceImpl).getCustomerOrderList(1, history.historyId))
            tickOrderList.addAll((orderService as OrderServiceImpl).getArchiveCustomerOrderList(1, history.historyId))
        }
        // True when this customer has at least one such order.
        if (tickOrderList.size > 0) {
            return true

        }else{
            return false

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The services are taken before setContentView. A missing component or service throws a
        // NullPointerException here, outside the try below, and the activity fails to start.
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
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.title = LoginActivity.getStringResources().getString(R.string.customerdetail)
        supportActionBar!!.setHomeAsUpIndicator(null)

        // The four pages are inflated with no parent, which drops the root layout parameters from
        // the XML, so match-parent parameters are set on each by hand below.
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

        // All remaining setup sits in one try: an exception stops every later step, including
        // getCustomer, and is only logged.
        try {
            llCustomerFrame = findViewById(R.id.llCustomerFrame)
            val totalPaymentLayout = findViewById<LinearLayout>(R.id.llTotalPayment)
            llChangePayment = findViewById(R.id.llChangePayment)
            llRemainPayment = findViewById(R.id.llRemainPayment)
            // The bind order matters: the main and detail views first, then initOrderInfosView,
            // which adds detail rows, then the page views, and the listeners last, since they
            // touch views from every group.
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
            // Each observer list is cleared before this activity is added, so only the newest
            // instance of this screen receives cash, history and address callbacks.
            AppData.mCashActiveObservers.clear()
            AppData.mCashActiveObservers.add(this)
            AppData.mHistoryObservers.clear()
            AppData.mHistoryObservers.add(this)
            CustomerAddressesAdapter()
            AppData.mCashCustomerAddressObservers.clear()
            AppData.mCashCustomerAddressObservers.add(this)
            AppData.updatedCustomerAddressList.clear()
            // The pay button starts in the mode that showDialogTickOrderInfo checks for.
            btnTickOrderPayment.tag = "Open Lending Selection Checkbox"

            // Empty click listeners make these containers clickable, so taps on their free space
            // stop there instead of reaching the views behind them.
            llCustomerFrame.setOnClickListener {}

            llOrderInformation.setOnClickListener {}

            llButtonsCancelAdd.setOnClickListener {}

            llbuttonsbot.setOnClickListener {}

            // Each tap flips the market place flag of the restaurant data and updates the label's
            // alpha to match.
            tvOnlineOrder.setOnClickListener {
                run {
                    restaurantDataService.openMarketPlace = !restaurantDataService.openMarketPlace
                    showMarketPlaceOnline()
                }
            }

            try {
                // The decimal separator of the default locale is shown between the whole and
                // decimal fields, so the split input matches how splitValues formats amounts.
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
            ccp!!.registerCarrierNumberEditText(txtCustomerPhone1)
            // The picker starts on AppData.countryCode when it is not empty; getCustomer later
            // sets it again from the customer's own code.
            if (AppData.countryCode != "")
                ccp!!.setCountryForNameCode(AppData.countryCode)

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


            // Position 0 shows all orders, 1 the lending orders and any other position the edit
            // form.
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
                    // On the orders tab the pay-all panel shows only when the lending adapter has
                    // orders; on the lending tab the per-order pay button shows instead. Other
                    // tabs change neither. The null check of tab is skipped with !!, so a null tab
                    // throws.
                    when (tab!!.position) {
                        0 -> {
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
            // A second listener, added after the one above, so on every tab change both run in
            // that order.
            cashRegisterTabLayout.addOnTabSelectedListener(CustomerDetailTabListener(this))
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
            // attach builds the tabs from the adapter and gives each its label and icon.
            tabLayoutMediator.attach()
            // The tag says whether the form's button adds the new customer or stores the change.
            btnquickAdd.tag = "Add Customer"
            btnquickAdd.text = LoginActivity.getStringResources().getString(R.string.add)
            // The tag set for the mode decides whether the form's button adds a new customer or
            // saves the changed one.
            btnquickAdd.setOnClickListener {
                if (btnquickAdd.tag == "Add Customer") {
                    btnOkFunc()
                } else handleCustomerProfileUpdate(btnquickAdd)
            }
            llQuickAdd.setOnClickListener { }
            // The callback hides the bottom button bar while its flag is true and shows it again
            // otherwise.
            DoubleHelper.registerEventListener(this) { isOpen ->
                llbuttonsbot.visibility = if (isOpen) View.GONE else View.VISIBLE
            }

            configureCustomerContactListeners()

            // The steps run in order: save if the tag says update, add or delete otherwise, then
            // empty the form only if the screen is leaving. The container is disabled for the time
            // of the action.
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

            // The update button saves through handleCustomerProfileUpdate; btnAddCustomerFunc does
            // nothing for this button, and the shared address list is cleared afterwards.
            btnUpdate.setOnClickListener {
                run {
                    llButtonsCancelAdd.isEnabled = false
                    handleCustomerProfileUpdate(btnUpdate)
                    btnAddCustomerFunc(btnUpdate)
                    AppData.updatedCustomerAddressList.clear()
                    llButtonsCancelAdd!!.isEnabled = true
                }
            }


            // Edit mode: the pager goes to the edit form, the tabs hide and the add button becomes
            // the update button through its tag.
            btnEditCustomer.setOnClickListener {
                run {
                    cashRegisterViewPager.currentItem = 2
                    cashRegisterTabLayout.visibility = View.GONE
                    btnAddCustomer.setText(LoginActivity.getStringResources().getString(R.string.update))
                    btnAddCustomer.tag = "Update Customer"
                }
            }

            // With lending orders the lending page opens; with none a toast says so.
            btnTick.setOnClickListener {
                run {
                    if (lendingOrdersAdapter.getCustomerOrders().isNotEmpty())
                        showDialogTickOrderInfo(lendingOrdersAdapter.getCustomerOrders())
                    else
                        showDialogNoTickedOrders()
                }
            }
            // Runs last, since it touches views, adapters and tabs set up above.
            getCustomer()
        } catch (ex: Exception) {
            log.error("Error -> Exception" + ex.message)
        }

    }

     /**
      * Observer callback for a tapped order. It resets the lending selection first (button mode,
      * checkboxes off, every order unpicked), then shows the detail panel; a null order opens the
      * panel without filling it.
      */
     override fun onDataChanged(order: Order?, orderMeals: MutableList<Any>?) {
        // "Single" means the payment goes through the single-order path;
        // completeCustomerSelectedHistories checks for "MultiSelection" instead.
        paymentMode = "Single"
        log.info("CustomerDetailActivity-> onDataChanged(order,pocketOrder,orderMealList)")

        tvSelectedTickOrderCount.visibility = View.GONE
        tvSelectedTickOrderTotalPrice.visibility = View.GONE
        btnTickOrderPayment.tag = "Open Lending Selection Checkbox"
        btnTickOrderPayment.text = LoginActivity.getStringResources().getString(R.string.TakeBill)
        ((rvCustomerTickOrdersList.adapter)as CustomerOrdersAdapter).isCbLendingEnabled = false
        rvCustomerTickOrdersList.adapter?.notifyDataSetChanged()
        llNoTickOrders.visibility = if (tickOrderList.size==0) View.VISIBLE else View.GONE
        AppData.historyOperations.clear()
        for(order in tickOrderList)
            AppData.historyOperations[order.id] = false

        llOrderInformation.visibility = View.VISIBLE
        llOrdersDetail.visibility = View.VISIBLE
        llpayment.visibility = View.GONE
        llCustomerInformations.visibility = View.GONE
        llbackdetail.visibility = View.VISIBLE
        if (order != null) {
            orderSelected = order
            displayOrderDetail(order,orderMeals as ArrayList<*>)
            isOrderDetailViewOpen = true
            // The detail opens below the tabs: the screen scrolls to it, so the tapped order shows.
            llOrderInformation.post { (llOrderInformation.parent.parent as? android.widget.ScrollView)?.scrollTo(0, llOrderInformation.top) }
        }

    }

    /**
     * The up arrow leaves through finishActivity, so the user lands on the screen of their role
     * rather than simply going back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finishActivity()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Shows a short "completed" dialog after a payment and then leaves the screen. First the
     * lending list is reloaded and its selection reset, so the data matches the paid state.
     */
    fun orderCompleteDialog() {
        val dialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        val dialogView = layoutInflater.inflate(R.layout.dialog_ordercompleted, null)
        val tvMessage = dialogView.findViewById<TextView>(R.id.tvCompleted)
        val llbtn = dialogView.findViewById<LinearLayout>(R.id.llbtn)
        val llstat = dialogView.findViewById<LinearLayout>(R.id.llstat)
        val imgCompleted = dialogView.findViewById<ImageView>(R.id.imgCompleted)

        if(rvCustomerTickOrdersList.adapter!=null)
        {
            ((rvCustomerTickOrdersList.adapter)as CustomerOrdersAdapter).isCbLendingEnabled = false
            btnTickOrderPayment.tag = "Open Lending Selection Checkbox"
            btnTickOrderPayment.text = LoginActivity.getStringResources().getString(R.string.TakeBill)

            tickOrderList.clear()
            val customerSelected = selectedCustomer
            if(customerSelected!=null)
            {
                val customerHistoryList = getCustomerService().getCustomerAllHistoryList(customerSelected.id)
                for (customerHistory in customerHistoryList)
                {
                    // The lending orders are read again through the adapter's own order service,
                    // current and archive, for every history id of the customer.
                    tickOrderList.addAll((((rvCustomerTickOrdersList.adapter)as CustomerOrdersAdapter).getOrderService()).getCustomerOrderList(1,customerHistory.historyId))
                    tickOrderList.addAll((((rvCustomerTickOrdersList.adapter)as CustomerOrdersAdapter).getOrderService()).getArchiveCustomerOrderList(1,customerHistory.historyId))
                }
            }
            // The entries are kept and only set to false, so the map still holds ids of orders
            // that are now paid.
            for (entry in AppData.historyOperations.entries)
                entry.setValue(false)


            if (tickOrderList.size==0)
                btnTickOrderPayment.visibility = View.GONE
            else
                btnTickOrderPayment.visibility = View.VISIBLE

            tvSelectedTickOrderCount.visibility = View.GONE
            tvSelectedTickOrderTotalPrice.visibility = View.GONE

            rvCustomerTickOrdersList.adapter?.notifyDataSetChanged()
            llNoTickOrders.visibility = if (tickOrderList.size==0) View.VISIBLE else View.GONE
            selectedTickOrdersCount= 0
        }

        llbtn.visibility = View.GONE
        llstat.visibility = View.GONE
        try {
            tvMessage.text = "${(LoginActivity.getStringResources().getString(R.string.processcompleted))}"
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        dialogBuilder.setView(dialogView)
        val orderCompletedDialog = dialogBuilder.create()

        // The timeline: at 100 ms the dismiss listener is set and the dialog shown, at 1000 ms the
        // image animation starts, at 2500 ms the dialog closes and its listener calls
        // finishActivity. Posts with the same delay run in posting order, so the listener is set
        // before the show.
        val handler = Handler()
        handler.postDelayed({
            orderCompletedDialog.setOnDismissListener {
                finishActivity()
            }
        }, 100)

        // start the completion animation of the image, if it has one
        handler.postDelayed({
            val drawable = imgCompleted.drawable
            if (drawable is Animatable) {
                drawable.start()
            }
        }, 1000)

        // A finishing activity does not show or dismiss the dialog, so finishActivity is not
        // reached through its listener.
        if(!isFinishing)
        {
            handler.postDelayed({
                try {
                    orderCompletedDialog.show()
                }catch (e:Throwable)
                {
                    e.printStackTrace()
                }
            }, 100)
            handler.postDelayed({
                try {
                    orderCompletedDialog.dismiss()
                }catch (e:Throwable)
                {
                    e.printStackTrace()
                }
            }, 2500)
        }
    }

    fun sendOnlineOrderSms(customer: Customer) {
        try {
            // The chosen option is read again from settings on each call; a non-numeric value
            // throws and ends in the catch below with the "no SMS support" toast.
            if (settingsService.getValue("CONFIG_PARAM_SMS_OPTION_SELECTED") != null)
                AppData.selectedSmsOption = settingsService.getValue("CONFIG_PARAM_SMS_OPTION_SELECTED").toInt()
            log.info("CustomerDetailActivity -> sendOnlineOrderSms -> selectedSmsOption : " + AppData.selectedSmsOption)
            // For the gateway option three checks come first: the register must be verified, the
            // sent count must not exceed AppData.SMS_LIMIT, and the customer's country code must
            // equal the fixed one; each failure shows its own alert.
            if (AppData.selectedSmsOption == Constants.SMSOption.NETGSM.code) {
                if (!AppData.isCashRegisterSMSVerified) {
                    log.info("CustomerDetailActivity -> sendOnlineOrderSms -> !isCashRegisterSMSVerified")
                    GuiUtil.showAlert(this, LoginActivity.stringResources.getString(R.string.settingsalertsms3))
                } else if (AppData.smsCount > AppData.SMS_LIMIT) {
                    log.info("CustomerDetailActivity -> sendOnlineOrderSms -> smsCount > SMS_LIMIT")
                    if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description)
                        GuiUtil.showAlert(this, LoginActivity.stringResources.getString(R.string.smscounterrormarketpos))
                    else GuiUtil.showAlert(this, LoginActivity.stringResources.getString(R.string.smscounterror))
                } else if (customer.countryCode != "90") {
                    log.info("CustomerDetailActivity -> sendOnlineOrderSms -> customer.countryCode != 90")
                    if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description)
                        GuiUtil.showAlert(this, LoginActivity.stringResources.getString(R.string.netgsmerrormarketpos))
                    else GuiUtil.showAlert(this, LoginActivity.stringResources.getString(R.string.netgsmerror))
                } else {
                    val data1 = restaurantDataService.data
                    // Every branch needs the GOOGLE_ACCOUNT setting to exist and not be the text
                    // "null"; otherwise nothing is sent and no message is shown.
                    if (settingsService.getValue("GOOGLE_ACCOUNT") != null && settingsService.getValue("GOOGLE_ACCOUNT") != "null") {
                        log.info("CustomerDetailActivity -> sendOnlineOrderSms -> auth!!.currentUser != null")
                        // The phone is taken from the edit field, not from the customer object,
                        // and reduced to ASCII digits.
                        var newPhone = txtCustomerPhone1.text.toString()
                        newPhone = digitsOnly(newPhone)

                        if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                            // Dev users get the shop's dev subdomain
                            val link =
                                if (AppData.isDevUser)
                                    "https://" + AppData.onlinerestaurantDomain.replace(
                                        OnlineMarketRepository.shopDomainSuffix(),
                                        ""
                                    ).replace("www.", "") + ".dev" + OnlineMarketRepository.shopDomainSuffix()
                                else
                                    "https://" + AppData.onlinerestaurantDomain.replace("www.", "")

                            val dynamicLinkUtil = DynamicLinkUtil()
                            // The message is sent from the listener once the short link arrives,
                            // so the send depends on that result being delivered.
                            dynamicLinkUtil.createShortLink(link)
                            dynamicLinkUtil.onResultListener = DynamicLinkUtil.OnResultListener { url ->
                                sendNetgsmOnlineOrderSms(data1, url, customer, newPhone)
                            }
                        } else {
                            val link =
                                if (AppData.isDevUser)
                                    "https://" + AppData.onlinerestaurantDomain.replace(
                                        ".repos.shop",
                                        ""
                                    ).replace("www.", "") + ".dev.repos.shop"
                                else
                                    "https://" + AppData.onlinerestaurantDomain.replace("www.", "")

                            val dynamicLinkUtil = DynamicLinkUtil()
                            dynamicLinkUtil.createShortLink(link)
                            dynamicLinkUtil.onResultListener = DynamicLinkUtil.OnResultListener { url ->
                                sendNetgsmOnlineOrderSms(data1, url, customer, newPhone)
                            }
                        }
                        log.info("CustomerDetailActivity -> sendOnlineOrderSms -> smsCount++")
                        // The counter is raised and stored as soon as the link request starts,
                        // whether or not the SMS goes out later.
                        AppData.smsCount += 1
                        settingsService.insertOrUpdate(
                            "CASH_REGISTER_SMS_COUNT ",
                            AppData.smsCount.toString()
                        )
                    }
                }
            } else if (AppData.selectedSmsOption != Constants.SMSOption.WHATSAPP.code) {
                // Checks whether an app takes smsto: and whether a default SMS app is set; only
                // then is the text handed to that default app with ACTION_SEND.
                val sendIntent = Intent(Intent.ACTION_SENDTO)
                sendIntent.data = Uri.parse("smsto:")

                val defaultSmsPackageName =
                    Telephony.Sms.getDefaultSmsPackage(this)
                val mainApplication: Context = AppData.mainApplication
                val pm = mainApplication.packageManager
                val resolveInfos = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY)

                // SMS is only offered when a default SMS app can handle smsto:
                if (resolveInfos.isNotEmpty() && defaultSmsPackageName != null) {
                    log.info("CustomerDetailActivity -> sendOnlineOrderSms ->isAvailableSMSSupport : true")
                    val data1 = restaurantDataService.data
                    if (settingsService.getValue("GOOGLE_ACCOUNT") != null && settingsService.getValue(
                            "GOOGLE_ACCOUNT"
                        ) != "null"
                    ) {
                        if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                            val link =
                                if (AppData.isDevUser)
                                    "https://" + AppData.onlinerestaurantDomain.replace(
                                        OnlineMarketRepository.shopDomainSuffix(),
                                        ""
                                    ).replace("www.", "") + ".dev" + OnlineMarketRepository.shopDomainSuffix()
                                else
                                    "https://" + AppData.onlinerestaurantDomain.replace("www.", "")

                            val dynamicLinkUtil = DynamicLinkUtil()
                            dynamicLinkUtil.createShortLink(link)
                            dynamicLinkUtil.onResultListener = DynamicLinkUtil.OnResultListener { url ->
                                val data = constructOnlineMessageForOrder(data1, url, customer)
                                val sendIntent1 = Intent(Intent.ACTION_SEND)
                                sendIntent1.putExtra(
                                    Intent.EXTRA_TEXT, data
                                )
                                sendIntent1.type = "text/plain"

                                sendIntent1.setPackage(Telephony.Sms.getDefaultSmsPackage(this@CustomerDetailActivity))
                                startActivity(sendIntent1)
                            }
                        } else {
                            val link =
                                if (AppData.isDevUser)
                                    "https://" + AppData.onlinerestaurantDomain.replace(
                                        ".repos.shop",
                                        ""
                                    ).replace("www.", "") + ".dev.repos.shop"
                                else
                                    "https://" + AppData.onlinerestaurantDomain.replace("www.", "")

                            val dynamicLinkUtil = DynamicLinkUtil()
                            dynamicLinkUtil.createShortLink(link)
                            dynamicLinkUtil.onResultListener = DynamicLinkUtil.OnResultListener { url ->
                                val data = constructOnlineMessageForOrder(data1, url, customer)
                                val sendIntent1 = Intent(Intent.ACTION_SEND)
                                sendIntent1.putExtra(
                                    Intent.EXTRA_TEXT, data
                                )
                                sendIntent1.type = "text/plain"

                                sendIntent1.setPackage(Telephony.Sms.getDefaultSmsPackage(this@CustomerDetailActivity))
                                startActivity(sendIntent1)
                            }
                        }
                    }
                } else {
                    log.info("CustomerDetailActivity -> sendOnlineOrderSms -> isAvailableSMSSupport : false")
                    Toast.makeText(
                        this,
                        LoginActivity.stringResources.getString(R.string.nosupportsms),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                // The WhatsApp option opens an api.whatsapp.com link with the digits-only phone
                // and the URL-encoded invitation as its text parameter.
                val data = restaurantDataService.data
                if (settingsService.getValue("GOOGLE_ACCOUNT") != null && settingsService.getValue("GOOGLE_ACCOUNT") != "null") {
                    log.info("CustomerDetailActivity -> sendOnlineOrderSms -> auth!!.currentUser != null")
                    var newPhone = txtCustomerPhone1.text.toString()
                    newPhone = digitsOnly(newPhone)

                    if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                        val link =
                            if (AppData.isDevUser)
                                "https://" + AppData.onlinerestaurantDomain.replace(
                                    OnlineMarketRepository.shopDomainSuffix(),
                                    ""
                                ).replace("www.", "") + ".dev" + OnlineMarketRepository.shopDomainSuffix()
                            else
                                "https://" + AppData.onlinerestaurantDomain.replace("www.", "")

                        val dynamicLinkUtil = DynamicLinkUtil()
                        dynamicLinkUtil.createShortLink(link)
                        dynamicLinkUtil.onResultListener = DynamicLinkUtil.OnResultListener { url ->
                            val data1 = applyProviderWhatsappMessage(data, url, customer)
                            val realName = newPhone
                            val url = "https://api.whatsapp.com/send?phone=$realName&text=$data1"
                            val sendWhastappIntent = Intent(Intent.ACTION_VIEW)
                            sendWhastappIntent.data = Uri.parse(url)
                            startActivity(sendWhastappIntent)
                        }
                    } else {
                        val link =
                            if (AppData.isDevUser)
                                "https://" + AppData.onlinerestaurantDomain.replace(
                                    ".repos.shop",
                                    ""
                                ).replace("www.", "") + ".dev.repos.shop"
                            else
                                "https://" + AppData.onlinerestaurantDomain.replace("www.", "")

                        val dynamicLinkUtil = DynamicLinkUtil()
                        dynamicLinkUtil.createShortLink(link)
                        dynamicLinkUtil.onResultListener = DynamicLinkUtil.OnResultListener { url ->
                            val data = applyProviderWhatsappMessage(data, url, customer)
                            val realName = newPhone
                            val url = "https://api.whatsapp.com/send?phone=$realName&text=$data"
                            val sendWhastappIntent = Intent(Intent.ACTION_VIEW)
                            sendWhastappIntent.data = Uri.parse(url)
                            startActivity(sendWhastappIntent)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            log.error("CustomerDetailActivity -> sendOnlineOrderSms -> error : $e")
            Toast.makeText(
                this,
                LoginActivity.stringResources.getString(R.string.nosupportsms),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Settles a lending order. "Multi" spends the shared running balances one order at a time; any
     * other action pays a single order from cashPaymentAmount and creditPaymentAmount and then
     * zeroes both. Returns whether the payments were saved.
     */
    fun setPayments(orderselected: Order, action: String): Boolean {
        // Touches are blocked during the save and released at the end; every failure inside is
        // caught, so clearFlags is always reached.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        var saved = true
        val paymentList: MutableList<Order.Payment> = ArrayList()
        when (action) {
            "Multi" -> {
                // The lending record is read once; its debt is what the running balances are spent
                // on.
                val currentOrderLending = orderService.getLendingOrderWithOrder(orderselected.id)
                try {
                    // An order still found in the current tables with a positive id gets its
                    // payments there; otherwise the lending is closed in the archive.
                    if (orderService.getOrder(orderselected.id) != null && orderService.getOrder(orderselected.id).id > 0) {
                        if (cashPaymentAmountforMulti >= currentOrderLending.debt) { //Tüm remaining için CASH ödeme ekle
                            // Example: debt 30.0 with 50.0 of cash adds a cash payment of 30.0 and
                            // leaves 20.0 for the next order.
                            paymentList.add(Order.PaymentBuilder()
                                    .userName(AppData.user.username)
                                    .amount(currentOrderLending.debt)
                                    .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                    .orderId(orderselected.id)
                                    .id(-1)
                                    .build()!!)
                            cashPaymentAmountforMulti -= currentOrderLending.debt
                        } else if (cashPaymentAmountforMulti < currentOrderLending.debt) { // hem credit card hem cash için remsiz ödeme
                            // Example of the split: debt 30.0 with 10.0 cash and 50.0 card left
                            // gives a cash line of 10.0 and a card line of 20.0, leaving cash 0.0
                            // and card 30.0 for the next order.
                            if (cashPaymentAmountforMulti != 0.0) {
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(cashPaymentAmountforMulti)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                            }
                            // The card pays what the cash left of this debt.
                            val cardPart = currentOrderLending.debt - cashPaymentAmountforMulti
                            cashPaymentAmountforMulti = 0.0
                            if (creditPaymentAmountforMulti >= cardPart) { // remaining kadar credit ödeme
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(cardPart)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                                creditPaymentAmountforMulti -= cardPart
                            } else if (creditPaymentAmountforMulti < cardPart) { // hem credit card hem cash için remsiz ödeme
                                if (creditPaymentAmountforMulti != 0.0) {
                                    paymentList.add(Order.PaymentBuilder()
                                            .userName(AppData.user.username)
                                            .amount(creditPaymentAmountforMulti)
                                            .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                            .orderId(orderselected.id)
                                            .id(-1)
                                            .build()!!)
                                }
                                creditPaymentAmountforMulti = 0.0
                            }
                        }
                        // The payments stored before the change are read first and passed along
                        // with the new list; cleanLendingOrder runs with the lending payment type
                        // id before the new payments are added.
                        val beforeOrderPaymentList = orderService.getOrderPaymentList(orderselected.id)
                        val lendingPaymentType = settingsService.lendingPaymentType

                        orderService.cleanLendingOrder(Constants.DataOperationAction.LOCALDB.action, orderselected.id, lendingPaymentType.id)
                        orderService.addOrderPayment(paymentList, beforeOrderPaymentList)
                    } else { // order is not active any more: the lending is closed on the archive
                        // Same splitting as the active-order branch above, against the same debt.
                        if (cashPaymentAmountforMulti >= currentOrderLending.debt) {
                            paymentList.add(Order.PaymentBuilder()
                                    .userName(AppData.user.username)
                                    .amount(currentOrderLending.debt)
                                    .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                    .orderId(orderselected.id)
                                    .id(-1)
                                    .build()!!)
                            cashPaymentAmountforMulti -= currentOrderLending.debt
                        } else if (cashPaymentAmountforMulti < currentOrderLending.debt) {
                            if (cashPaymentAmountforMulti != 0.0) {
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(cashPaymentAmountforMulti)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                            }
                            // The card pays what the cash left of this debt.
                            val cardPart = currentOrderLending.debt - cashPaymentAmountforMulti
                            cashPaymentAmountforMulti = 0.0
                            if (creditPaymentAmountforMulti >= cardPart) {
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(cardPart)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                                creditPaymentAmountforMulti -= cardPart
                            } else if (creditPaymentAmountforMulti < cardPart) {
                                if (creditPaymentAmountforMulti != 0.0) {
                                    paymentList.add(Order.PaymentBuilder()
                                            .userName(AppData.user.username)
                                            .amount(creditPaymentAmountforMulti)
                                            .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                            .orderId(orderselected.id)
                                            .id(-1)
                                            .build()!!)
                                }
                                creditPaymentAmountforMulti = 0.0
                            }
                        }
                        orderService.getArchiveOrderPaymentListByOrder(orderselected.id)
                        val lendingPaymentType = settingsService.lendingPaymentType

                        // The lending is closed in the archive with the lending payment type id.
                        orderService.cleanLendingOrderArchive(orderselected.id, lendingPaymentType.id)
                    }
                } catch (e: Throwable) {
                    log.error("CashRegisterAdressManagementKotlin -> setPayments(orderselected: Order, action: String) -> error: ", e)
                    saved = false
                }
            }
            else -> {
                try {
                    if (orderService.getOrder(orderselected.id) != null && orderService.getOrder(orderselected.id).id > 0) {
                        // Cash is cut by what cash and card together pay over the debt. Example:
                        // debt 40.0, cash 30.0 and card 20.0 pay 10.0 too much, so cash becomes
                        // 20.0.
                        if (cashPaymentAmount + creditPaymentAmount > debtAmount) {
                            cashPaymentAmount -= (cashPaymentAmount + creditPaymentAmount - debtAmount)
                        }
                        // With no cash, a cash line is written only when remainingAmoount is not
                        // zero, and the card line follows; with neither cash nor card no lines are
                        // built.
                        if (cashPaymentAmount == 0.0) {
                            if (creditPaymentAmount != 0.0) {
                                if (remainingAmoount != 0.0) {
                                    // Math.max keeps a negative remainingAmoount from lowering the
                                    // cash line. Example: cash 20.0 with remaining 5.0 gives 25.0;
                                    // with remaining -3.0 it gives 20.0.
                                    paymentList.add(Order.PaymentBuilder()
                                            .userName(AppData.user.username)
                                            .amount(cashPaymentAmount + Math.max(0.0, remainingAmoount))
                                            .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                            .orderId(orderselected.id)
                                            .id(-1)
                                            .build()!!)
                                }
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(creditPaymentAmount)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                            }
                        } else {
                            // With cash given, the cash line always comes first and a card line
                            // follows only for a non-zero card amount.
                            paymentList.add(Order.PaymentBuilder()
                                    .userName(AppData.user.username)
                                    .amount(cashPaymentAmount + Math.max(0.0, remainingAmoount))
                                    .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                    .orderId(orderselected.id)
                                    .id(-1)
                                    .build()!!)
                            if (creditPaymentAmount != 0.0) {
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(creditPaymentAmount)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                            }
                        }
                        val beforeOrderPaymentList = orderService.getOrderPaymentList(orderselected.id)
                        val lendingPaymentType = settingsService.lendingPaymentType

                        orderService.cleanLendingOrder(Constants.DataOperationAction.LOCALDB.action, orderselected.id, lendingPaymentType.id)
                        orderService.addOrderPayment(paymentList, beforeOrderPaymentList)
                    } else { // order is not active any more: the lending is closed on the archive and a new order is inserted
                        // Same trimming and lines as for an active order; here they become the
                        // payments of a new order, since the old one is archived.
                        if (cashPaymentAmount + creditPaymentAmount > debtAmount) {
                            cashPaymentAmount -= (cashPaymentAmount + creditPaymentAmount - debtAmount)
                        }
                        if (cashPaymentAmount == 0.0) {
                            if (creditPaymentAmount != 0.0) {
                                if (remainingAmoount != 0.0) {
                                    paymentList.add(Order.PaymentBuilder()
                                            .userName(AppData.user.username)
                                            .amount(cashPaymentAmount + Math.max(0.0, remainingAmoount))
                                            .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                            .orderId(orderselected.id)
                                            .id(-1)
                                            .build()!!)
                                }
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(creditPaymentAmount)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                            }
                        } else {
                            paymentList.add(Order.PaymentBuilder()
                                    .userName(AppData.user.username)
                                    .amount(cashPaymentAmount + Math.max(0.0, remainingAmoount))
                                    .paymentTypeCode(Constants.PaymentTypeCode.CASH.code)
                                    .orderId(orderselected.id)
                                    .id(-1)
                                    .build()!!)
                            if (creditPaymentAmount != 0.0) {
                                paymentList.add(Order.PaymentBuilder()
                                        .userName(AppData.user.username)
                                        .amount(creditPaymentAmount)
                                        .paymentTypeCode(Constants.PaymentTypeCode.CREDIT_CARD.code)
                                        .orderId(orderselected.id)
                                        .id(-1)
                                        .build()!!)
                            }
                        }
                        orderService.getArchiveOrderPaymentListByOrder(orderselected.id)
                        val lendingPaymentType = settingsService.lendingPaymentType

                        orderService.cleanLendingOrderArchive(orderselected.id, lendingPaymentType.id)
                        // A new completed order of type 5 is inserted: no items, one LENDING_PAID
                        // history entry, the payments built above and a total equal to their sum,
                        // with a note made from the customer and the paid order id.
                        val orderItemList: MutableList<Order.OrderItem> = ArrayList()
                        val editHistoryList: MutableList<Order.EditHistory> = ArrayList()
                        editHistoryList.add(Order.EditHistoryBuilder()
                                .id(-1)
                                .orderId(-1)
                                .userHistoryId(userService.getMaxUserHistroyId(AppData.user.id))
                                .detailCode(Constants.OrderDetailCode.LENDING_PAID.code)
                                .completed(Date(System.currentTimeMillis()))
                                .actionId(Constants.Action.INSERT.code)
                                .build()!!)
                        val order = OrderBuilder()
                                .id(-1)
                                .userHistoryId(userService.getMaxUserHistroyId(AppData.user.id))
                                .created(Date(System.currentTimeMillis()))
                                .completed(Date(System.currentTimeMillis()))
                                .localIPAddress(AppData.localIPAddress)
                                .orderNote(selectedCustomer?.getOrderNoteForMoneyInsert(orderselected.id))
                                .orderState(Constants.OrderState.ORDER_COMPLETED.code)
                                .totalAmount(paymentList.getTotalPaymentAmount())
                                .orderType(5)
                                .personCount(0)
                                .tableHistoryId(-1)
                                .profit(0.0)
                                .deliveryTime(null)
                                .discount(null)
                                .paymentList(paymentList)
                                .editHistoryList(editHistoryList)
                                .orderItemList(orderItemList)
                                .action(Constants.Action.INSERT)
                                .build()

                        orderService.insert(order, Constants.DataOperationAction.LOCALDB.action)
                    }
                } catch (e: Throwable) {
                    log.error("CashRegisterAdressManagementKotlin -> setPayments(orderselected: Order, action: String) -> error: ", e)
                    saved = false
                }
                // Both amounts are zeroed once the payments were saved; a failed save keeps them.
                if (saved) {
                    cashPaymentAmount = 0.0
                    creditPaymentAmount = 0.0
                }
            }
        }
        // The LENDING_PAID history entry is written once the payments were saved; if it fails the
        // error is only logged.
        if (saved) {
            try {
                orderService.setOrderEditHistoryList(orderselected, Constants.OrderDetailCode.LENDING_PAID.code)
            } catch (e: Throwable) {
                log.error("CashRegisterAdressManagementKotlin -> setPayments(orderselected: Order, action: String) -> error: ", e)
            }
        }
        // The window takes touches again on every path, whether the save worked or not.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        return saved
    }

    /**
     * Replaces the form that generateSummaryMessage reads; displayOrderDetail makes a new one for
     * each order anyway.
     */
    fun setShareOrderDetailForm(shareOrderDetailForm: ShareOrderDetailForm) {
        this.shareOrderDetailForm = shareOrderDetailForm
    }

    /**
     * Marks the cash box as active and dims the card box and its icon; tablet layouts use
     * different border drawables for the same look.
     */
    fun setViewOnFocusCash() {
        if (!ScreenOrientationManager.isScreenSetForTablet) {
            llCash!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big, MainApplication.appContext.theme)
            llcredit!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big_flu, MainApplication.appContext.theme)
        } else {
            llCash!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_input_big, MainApplication.appContext.theme)
            llcredit!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_input_flue_big, MainApplication.appContext.theme)
        }
        tvCashPaymentAmount.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        btnCashPayment.setImageDrawable(LoginActivity.getStringResources().getDrawable(R.drawable.cash))
        tvCreditPaymentAmount.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color_flu))
        btnCreditPayment.setImageDrawable(LoginActivity.getStringResources().getDrawable(R.drawable.credit_card))
    }

    /**
     * The mirror of setViewOnFocusCash: the card box active, the cash box dimmed.
     */
    fun setViewOnFocusCredit() {
        if (!ScreenOrientationManager.isScreenSetForTablet) {
            llcredit!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big, MainApplication.appContext.theme)
            llCash!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big_flu, MainApplication.appContext.theme)
        } else {
            llcredit!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_input_big, MainApplication.appContext.theme)
            llCash!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_input_flue_big, MainApplication.appContext.theme)
        }
        tvCreditPaymentAmount.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        btnCreditPayment.setImageDrawable(LoginActivity.getStringResources().getDrawable(R.drawable.card_payment))
        tvCashPaymentAmount.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color_flu))
        btnCashPayment.setImageDrawable(LoginActivity.getStringResources().getDrawable(R.drawable.cash_flue))
    }

    fun shareOnlineOrderAddress(customer: Customer) {
        // Sharing needs the GOOGLE_ACCOUNT setting to exist and not be the text "null"; otherwise
        // the call does nothing.
        if ((settingsService as SettingsServiceImpl).getValue("GOOGLE_ACCOUNT")!=null && !(settingsService as SettingsServiceImpl).getValue("GOOGLE_ACCOUNT").equals("null")) {
            var longLink = ""
            var domain = ""
            if("buposPlay".equals(Constants.FlavorType.BUPOS.description) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.description) ) {
                if (AppData.isDevUser) {
                    domain = AppData.onlinerestaurantDomain.replace(".storefront-b.example", "").replace("www.","")
                    longLink = "https://" + domain + ".dev.storefront-b.example"
                }else{
                    domain = AppData.onlinerestaurantDomain
                    longLink = "https://" + domain.replace("www.","")
                }
                val dynamicLinkUtil = DynamicLinkUtil(0)
                dynamicLinkUtil.createShortLink(longLink)
                // The message joins the customer info, the address and the short link with
                // newlines; a null link sends nothing.
                dynamicLinkUtil.setOnResultListener { shortLink ->
                    shortLink?.let {
                        (CustomerInfo(customer).toString() + "\n" + CustomerAddress(customer).toString() + "\n" + shortLink.toString()).let { messageText ->
                            sendAndRequestResponse(messageText)
                        }
                    }
                }
            }else {
                if (AppData.isDevUser) {
                    domain = AppData.onlinerestaurantDomain.replace(".storefront-a.example", "").replace("www.","")
                    longLink = "https://" + domain + ".dev.storefront-a.example"
                }else{
                    domain = AppData.onlinerestaurantDomain
                    longLink = "https://" + domain.replace("www.","")
                }

                val dynamicLinkUtil = DynamicLinkUtil(0)
                dynamicLinkUtil.createShortLink(longLink)
                dynamicLinkUtil.setOnResultListener { shortLink ->
                    shortLink?.let {
                        (CustomerInfo(customer).toString() + "\n" + CustomerAddress(customer).toString() + "\n" + shortLink.toString()).let { messageText ->
                            sendAndRequestResponse(messageText)
                        }
                    }
                }

            }

        }
    }

    /**
     * Asks before dialing. The title puts the customer's name in place of "XXX" in the text. The
     * call button uses ACTION_DIAL with the cellphone, so the dialer opens with the number and the
     * user still places the call.
     */
    fun showCallDialog(customer: Customer) {
        CustomerManagementFragment.log.info("CashRegisterAddresManagementKotlin-> onDataChanged -> showCallDialog")
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        val inflater = layoutInflater
        val customLayout: View = inflater.inflate(R.layout.dialog_2button, null)
        builder.setView(customLayout)

        val title = TextView(this)
        title.text = LoginActivity.getStringResources().getString(R.string.callcustomer).replace("XXX", customer.name)
        title.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        title.setPadding(10, 5, 10, 5)
        title.gravity = Gravity.CENTER
        title.textSize = 16f
        title.setTypeface(null, Typeface.BOLD)
        builder.setCustomTitle(title)
        val dialog: AlertDialog = builder.create()
        val txtMessage = customLayout.findViewById<TextView>(R.id.txtMessage)
        val btnTrue = customLayout.findViewById<Button>(R.id.confirm_button)
        val btnFalse = customLayout.findViewById<Button>(R.id.cancel_button)
        txtMessage.text = LoginActivity.getStringResources().getString(R.string.dialogCallCustomerBody)
        btnFalse.text = LoginActivity.getStringResources().getString(R.string.cancel)
        btnTrue.text = LoginActivity.getStringResources().getString(R.string.call)
        btnTrue.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + customer.cellphone)
            startActivity(intent)
            dialog.dismiss()
        }
        btnFalse.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    fun showMap(customer: Customer) {
        // Only the first address of the customer is used; a customer without addresses gets the
        // empty-address toast.
        val customerAddress = customer.customerAddressList.firstOrNull()
        val address = customerAddress?.address ?: ""
        try {
            if (address.length == 0) {
                Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.AddressEmptyAlert), Toast.LENGTH_SHORT).show()
                log.info("CustomerDetailActivity-> address is empty")
            } else if (address.contains("http")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(extractLinks(address))
                // resolveActivity is checked first, so a device without a map app gets a toast
                // instead of an ActivityNotFoundException.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.noMap), Toast.LENGTH_LONG).show()
                }
            } else {
                // The address text goes into the q parameter URL-encoded.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.co.in/maps?q=" + Uri.encode(address)))
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                } else {
                    Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.noMap), Toast.LENGTH_LONG).show()
                }
            }
        } catch (ex: Exception) {
            log.error("CustomerDetailActivity-> showMap() -> error -> " + ex.message)
        }
    }

    //region Actions of the customer, order and payment views. Each runs the branch of
    // CustomerDetailClickListener written for the same view.

    /** The delivery address line of the open order. */
    val addressLbl: TextView
        get() = txtAdressInfo

    /** The lending (tick) orders of the customer; none while no customer is loaded. */
    val lendingOrdersAdapter: CustomerOrdersAdapter
        get() = rvCustomerTickOrdersList.adapter as? CustomerOrdersAdapter ?: CustomerOrdersAdapter()

    /**
     * These three are looked up with findViewById on each access and not cached, so they come from
     * the activity layout every time.
     */
    val llTotalPayment: LinearLayout
        get() = findViewById(R.id.llTotalPayment)

    val llCheckBoxesPayment: LinearLayout
        get() = findViewById(R.id.llCheckBoxesPayment)

    val btnTickAllorderPayment: Button
        get() = findViewById(R.id.btnTickAllorderPayment)

    /**
     * Casts to the implementation class, so orderCompleteDialog can read the history list from it.
     */
    fun getCustomerService(): CustomerServiceImpl = customerService as CustomerServiceImpl

    /**
     * Each wrapper below builds a new CustomerDetailClickListener with its own code and this
     * activity and calls onClick with the view of its branch; no listener instance is kept between
     * taps.
     */
    fun sendCustomMessageWhatsapp() = CustomerDetailClickListener(16, this).onClick(imgWhatsapp)

    fun doPhoneCallWithCustomer() = CustomerDetailClickListener(17, this).onClick(imgPhone)

    fun sendEmailToCustomer() = CustomerDetailClickListener(18, this).onClick(imgMail)

    fun showCustomerOnGoogleMaps() = CustomerDetailClickListener(19, this).onClick(imgGoogleMap)

    fun shareCustomerDetailInfoWithOtherWays() = CustomerDetailClickListener(20, this).onClick(imgshare)

    fun sendCustomMessageSMS() = CustomerDetailClickListener(21, this).onClick(imgSendSms)

    fun clickPhoneCountryCode() = CustomerDetailClickListener(22, this).onClick(llccp)

    fun goAddCustomerAddressScreen() = CustomerDetailClickListener(23, this).onClick(imgAddAddress)

    fun customerOrderCloseScreen() = CustomerDetailClickListener(3, this).onClick(btnback2)

    fun cancelPayment() = CustomerDetailClickListener(8, this).onClick(btnCancelActive)

    fun selectPaymentCash() = CustomerDetailClickListener(9, this).onClick(llCash)

    fun selectPaymentCredit() = CustomerDetailClickListener(10, this).onClick(llcredit)

    fun makeCustomerPayment() = CustomerDetailClickListener(11, this).onClick(btnPay)

    fun customerOrderDetailCloseScreen() = CustomerDetailClickListener(12, this).onClick(btnbackdetail)

    fun completePayment() = CustomerDetailClickListener(13, this).onClick(btnComplete)

    fun configurePaymentCash() = CustomerDetailClickListener(14, this).onClick(btnCashPayment)

    fun configurePaymentCredit() = CustomerDetailClickListener(15, this).onClick(btnCreditPayment)

    /**
     * Runs from the lending page button, from the orders tab's pay-all button and from
     * showDialogTickOrderInfo.
     */
    fun payAllTickOrderWithCredit() = CustomerDetailClickListener(7, this).onClick(btnTickOrderPayment)

    /** Opens the order's delivery address on the map (the address is read from the order). */
    fun openGoogleMapsMarker(content: String) = CustomerDetailClickListener(4, this).onClick(llmap)

    /** The open order's summary lines, as they are shared. */
    fun generateSummaryMessage(): String {
        // The title, orderer, time, type and total are always written, one per line; the table and
        // note only when set. The subtotal, discount, payment lines and address kept in the form
        // are not part of this text.
        val form = shareOrderDetailForm
        val message = StringBuilder()
        message.append(form.title).append("\n")
        message.append(form.orderuser).append("\n")
        message.append(form.created).append("\n")
        message.append(form.type).append("\n")
        if (form.tableName != null) message.append(form.tableName).append("\n")
        if (form.note != null) message.append(form.note).append("\n")
        message.append(form.totalPrice).append("\n")
        return message.toString()
    }

    /** Shares the text through the apps that take plain text. */
    fun shareSummary(text: String) {
        // The text goes through a chooser with the share-detail subject, so the user picks the
        // app.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, LoginActivity.getStringResources().getString(R.string.shareorderDetail))
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(shareIntent, LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)))
    }

    /** Deletes the customer on screen, then leaves the screen. */
    fun deleteSingleCustomerID(alertDialog: AlertDialog) {
        // Deletes the customer loaded by getCustomer from the local database, so it needs update
        // mode.
        customerService.delete(customers.id, Constants.DataOperationAction.LOCALDB.action)
        alertDialog.dismiss()
        Toast.makeText(this, getString(R.string.AddressToast3), Toast.LENGTH_SHORT).show()
        finishActivity()
    }

    /** Deletes every selected customer, then leaves the screen. */
    fun deleteCustomerList(alertDialog: AlertDialog) {
        // Deletes every customer picked for a multi delete and clears the list; with an empty list
        // it only dismisses, shows the toast and leaves.
        for (customer in AppData.selectedCustomerOperations) {
            customerService.delete(customer.id, Constants.DataOperationAction.LOCALDB.action)
        }
        AppData.selectedCustomerOperations.clear()
        alertDialog.dismiss()
        Toast.makeText(this, getString(R.string.AddressToast3), Toast.LENGTH_SHORT).show()
        finishActivity()
    }

    /** The delete question was cancelled: nothing is deleted. */
    fun removeButtonClickLock(title: String, alertDialog: AlertDialog) {
        // Only logs the dialog title and closes it; nothing is deleted.
        log.info("CustomerDetailActivity -> $title -> btnCancel")
        alertDialog.dismiss()
    }

    /** The quick add button of the edit page adds the customer as the add button does. */
    fun btnOkFunc() = CustomerDetailClickListener(1, this).onClick(btnAddCustomer)

    /** Saves the changed customer when the tapped button (the add button unless named) is in update mode. */
    fun handleCustomerProfileUpdate(button: View = btnAddCustomer) {
        // Whatever button is passed, the save runs the branch of btnUpdate. Example: btnquickAdd
        // with the tag "Update Customer" saves through it.
        if (button.tag == "Update Customer") CustomerDetailClickListener(0, this).onClick(btnUpdate)
    }

    /** Adds or deletes the customer, as the add button's tag says, when the add button was tapped. */
    fun btnAddCustomerFunc(button: View = btnAddCustomer) {
        // Does nothing for the update button, or when the add button is in update mode, since
        // handleCustomerProfileUpdate has already saved in that case; otherwise the add button's
        // tag decides between adding and deleting.
        if (button == btnAddCustomer && btnAddCustomer.tag != "Update Customer") CustomerDetailClickListener(1, this).onClick(btnAddCustomer)
    }

    /**
     * After the add button's action: once the customer is stored the screen leaves and the form is
     * emptied; a refused or asked action keeps the entries and the buttons of the tab on screen.
     */
    fun clearEditTexts(context: Context) {
        // isFinishing is true once finishActivity ran inside the add step, and only then is the
        // form emptied.
        if (isFinishing) {
            txtCustomerName.setText("")
            txtCustomerPhone1.setText("")
            txtCustomerMail.setText("")
        }
    }

    fun cancelEditTexts(context: Context) = CustomerDetailClickListener(2, this).onClick(btnCancel)

    fun hideKeyboardFrom(view: View) {
        // Hides the keyboard through the window token of the given view.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** The lending orders page, ready to pick the orders to pay. */
    fun showDialogTickOrderInfo(orders: List<Order>) {
        // Shows the lending page and, while the pay button is in its first mode, runs its listener
        // step as well.
        cashRegisterViewPager.currentItem = 1
        if (btnTickOrderPayment.tag == "Open Lending Selection Checkbox") payAllTickOrderWithCredit()
    }

    fun showDialogNoTickedOrders() {
        Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.LendingOrderSelecionAlert), Toast.LENGTH_SHORT).show()
    }

    /** Shows whether the restaurant is listed in the online market place. */
    fun showMarketPlaceOnline() {
        // A listed restaurant shows the label at full opacity, an unlisted one at half.
        tvOnlineOrder.alpha = if (restaurantDataService.openMarketPlace) 1.0f else 0.5f
    }

    /**
     * Pays the picked lending orders (one by one from the shared amounts when several were picked,
     * else the order open in the detail), then reloads the open debts and shows the completion.
     */
    fun completeCustomerSelectedHistories(orders: ArrayList<Order>) {
        // With several picked orders, the entered cash and card are copied into the running
        // balances that setPayments spends order by order, and the picked orders go to a runnable
        // built with this activity. Any other mode runs another runnable built with this activity.
        if (paymentMode == "MultiSelection") {
            // The cash and the card given are spent over the picked debts, cash first.
            cashPaymentAmountforMulti = cashPaymentAmount
            creditPaymentAmountforMulti = creditPaymentAmount
            LoginActivityLambda36(14, this, orders).run()
        } else androidx.work.`ListenableFutureKt$$ExternalSyntheticLambda1`(this, 27).run()
    }

    /** Shows the addresses entered for the customer on screen. */
    fun onCustomerAddressesChanged(customer: Customer?) {
        // Reads the shared AppData address list, not the argument, and gives the list view a new
        // adapter for it.
        customerAddresseAdapter = CustomerAddressesAdapter(this, AppData.updatedCustomerAddressList)
        mlistViewCustomerAddress.adapter = customerAddresseAdapter
    }

    /** The text that invites the customer to the online shop at url. */
    fun constructOnlineMessageForOrder(data: RestaurantData?, url: String, customer: Customer): String {
        // A missing restaurant leaves the middle line empty. Example: customer N and restaurant R
        // give "N,", "R" and the url on three lines.
        val restaurantName = data?.name ?: ""
        return customer.name + ",\n" + restaurantName + "\n" + url
    }

    /** The invitation as the text parameter of a WhatsApp link. */
    fun applyProviderWhatsappMessage(data: RestaurantData?, url: String, customer: Customer): String =
        Uri.encode(constructOnlineMessageForOrder(data, url, customer))

    /** Sends the invitation by the SMS gateway. */
    fun sendNetgsmOnlineOrderSms(data: RestaurantData?, url: String, customer: Customer, phone: String) {
        // Hands the invitation and the digits-only phone to the SMS gateway task from SmsUtil,
        // which runs asynchronously.
        SmsUtil.AsyncTaskNetGSM(constructOnlineMessageForOrder(data, url, customer), phone, this).execute()
    }

    /** Hands the text to the apps that take plain text. */
    fun sendAndRequestResponse(messageText: String) {
        // Hands the text to a chooser of the apps that take plain text.
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_TEXT, messageText)
        startActivity(Intent.createChooser(sendIntent, LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)))
    }
    //endregion

    companion object {
        /**
         * Only positive amounts are written back; zero or below leaves both fields unchanged. The
         * pattern keeps two to three decimals without grouping. Example, with "." as separator:
         * 12.5 gives "12" and "50", 12.125 gives "12" and "125".
         */
        fun splitValues(d: Double, etAmount: EditText, etAmountDecimal: EditText) {
            if (d > 0){
                val formatter = NumberFormat.getNumberInstance(Locale.getDefault()) as DecimalFormat
                // With no digit forced before the separator, an amount below 1 has an empty whole
                // part: 0.5 formats as ".50" and splits into "" and "50".
                formatter.applyPattern("##.00#")
                var finalResult = formatter.format(d)

                // "," is the fallback separator; spaces are removed from the locale's one before
                // splitting.
                var delimiter = ","
                try {
                    delimiter = DecimalFormatSymbols(Locale.getDefault()).decimalSeparator.toString().replace(" ","")
                } catch(e:Exception){}
                val splashedValues = finalResult.split(delimiter)
                etAmount.setText(splashedValues[0])
                etAmountDecimal.setText(splashedValues[1])
            }

        }
        /**
         * Digits of other scripts become their ASCII digit. Example: a digit whose numeric value
         * is 7 becomes '7'. The code points 0x066B and 0x066C both become '.'. All other
         * characters, ASCII digits included, stay unchanged, and an empty text is returned as it
         * is.
         */
        fun replaceNonstandardDigits(text: String): String {
            if (text.isEmpty()) return text
            val sb = StringBuilder()
            for (c in text.toCharArray()) {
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
         * Removes every character that is not an ASCII digit. Example: "(012) 34-56" becomes
         * "0123456".
         */
        fun digitsOnly(s: String): String {
            val pattern = Pattern.compile("[^0-9]")
            val matcher = pattern.matcher(s)
            return matcher.replaceAll("")
        }
    }
}
