/*
 * Shows a list of orders in tabs, with a detail panel for the picked order and a running count and
 * amount of kept and cancelled orders. A pager page reports a picked order through onDataChanged,
 * which stores it in orderselected and calls displayOrderDetail. That method fills the detail
 * views, sets button states, chooses the rows of llOrderInfo by order type, and hands the item
 * lists to displayOrderDetailInfo. clearScreen does the reverse, hiding the detail and showing the
 * totals again, and it runs when cloud sync reports a change to the order table. Services are
 * filled in onCreate and views in onCreateView and onViewCreated, so the display methods need
 * those steps to have run first.
 */
package com.fenmeria.activity.activeorders

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.QuickOrderPresenter
import com.bupos.BuildConfig
import com.bupos.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.fenmeria.activity.KitchenUserActivity.KitchenFragmentPagerAdapter
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginPageListener
import com.fenmeria.activity.AlertDialogDismissClickListener
import com.fenmeria.activity.quickorder.QuickOrderTouchListener
import com.fenmeria.activity.report.ReportFragmentKeyListener
import com.fenmeria.activity.report.ReportFragmentSpinnerListener
import com.fenmeria.calculationManager.CalculationHelper
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CloudSyncObserver
import com.fenmeria.cashObserver.PrinterObserver
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.cloud.services.CloudDevicesSyncAndStatusServiceImp
import com.fenmeria.cloud.services.CloudOperationsFirebaseSyncServiceImp
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.dao.OrderDaoImpl
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.MealTableHistory
import com.fenmeria.model.Order
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.PriceInfo
import com.fenmeria.model.ReposException
import com.fenmeria.model.ShareOrderDetailForm
import com.fenmeria.services.MealService
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PocketOrderServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserLicenseServiceImp
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.NoScrollListView
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.SlidingTabLayout
import com.fenmeria.util.Util
import com.fenmeria.util.printer.USBPrinter
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Objects
import java.util.TimeZone
import kotlin.io.show
import kotlin.math.get
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The fragment is the observer for picked orders (onDataChanged), printer permission results and
 * cloud sync events, and it is also a back-press handler that never takes the press. Its state
 * lives in fields, many of them lateinit. A member that reads a field before onCreate or
 * onCreateView has assigned it throws UninitializedPropertyAccessException.
 */
class ActiveOrdersFragment : Fragment(), CashActiveObserver, IOnBackPressed, PrinterObserver, CloudSyncObserver {
    /**
     * Sliding panel of the phone layout. onCreateView assigns it only when
     * ScreenOrientationManager.isScreenSetForPhone() is true. Any code that can also run on
     * tablets must check this::mLayout.isInitialized before using it, as clearScreen does.
     */
    lateinit var mLayout: SlidingUpPanelLayout
    lateinit var mViewPager: ViewPager
    lateinit var userService: UserService
    lateinit var orderService: OrderService
    lateinit var mealService: MealService
    lateinit var tableService: TableService
    lateinit var pocketOrderService: PocketOrderServiceImpl
    lateinit var userLicenseService: UserLicenseServiceImp
    lateinit var settingsService: SettingsService

    /**
     * Pager adapter created in onViewCreated. clearScreen calls notifyDataSetChanged on it, so
     * clearScreen must not run before onViewCreated has assigned it.
     */
    lateinit var adapter: KitchenFragmentPagerAdapter
    /**
     * Id of the order that displayOrderDetail last showed. It is assigned there before the option
     * list and the product list are loaded by this id, so that order of steps must stay. It stays
     * 0 until the first order is shown.
     */
    @JvmField
    var orderId: Long = 0
    val orderList = ArrayList<Any>()
    /**
     * The order currently shown, with its orderItemList replaced by the item list given to
     * displayOrderDetail. After that call it is the same object as AppData.finalUpdatedOrder and
     * AppData.updatedOrder, so a change through any one of them shows in the others.
     */
    @JvmField
    var orderForDeletion: Order? = null
    /**
     * The order last passed to onDataChanged. setButtonStates reads it to decide the print button,
     * and displayOrderDetailInfo reads its localIPAddress to replace user names. It must therefore
     * be assigned before displayOrderDetail runs, which onDataChanged does.
     */
    @JvmField
    var orderselected: Order? = null
    /**
     * Pocket order record of orderselected, looked up in onDataChanged. If that lookup throws
     * ReposException, the field keeps the value it had for the previous order.
     */
    @JvmField
    var pocketOrderselected: PocketOrder? = null
    /**
     * Inside this class, context means this field and not Fragment.getContext(). It stays null
     * until onAttach assigns the host activity, and each later attach updates it.
     */
    @JvmField
    var context: FragmentActivity? = null
    lateinit var layoutgoneListView: NoScrollListView

    lateinit var discountActiveprice: TextView
    lateinit var price_info: TextView
    lateinit var totalPrice: TextView
    lateinit var totalAfterDisPrice: TextView
    lateinit var txtPaymentInfo: TextView
    lateinit var txtCancelledPaymentInfo: TextView
    lateinit var totalPrice1: TextView

    lateinit var txt_active_completed_time: TextView
    lateinit var txt_active_user_name: TextView
    lateinit var tvOrderState: TextView
    lateinit var tvOrderer: TextView
    lateinit var tvOrderNote: TextView
    lateinit var tvOrderAddress: TextView
    lateinit var tvOrderType: TextView
    lateinit var tvOrderStateTitle: TextView
    lateinit var tvKitchenState: TextView
    lateinit var llOrderNote: LinearLayout
    lateinit var llMessengerGone: LinearLayout
    lateinit var llAdressInfoGone: LinearLayout
    lateinit var llCustomerNameInfoGone: LinearLayout
    lateinit var llTableID: LinearLayout
    lateinit var llPersonCount: LinearLayout
    lateinit var llOrderInfo: LinearLayout
    lateinit var llUserOrderInfo: LinearLayout
    lateinit var llKitchenState: LinearLayout
    lateinit var llOrderState: LinearLayout
    lateinit var llgoneDis: LinearLayout
    lateinit var llgoneTax: LinearLayout
    lateinit var llDisRef: LinearLayout
    lateinit var ll_active_visibility: CoordinatorLayout
    lateinit var ll_active_visibility_getir_ys: CoordinatorLayout
    lateinit var llInfo: LinearLayout
    lateinit var txt_active_orders_info: TextView
    lateinit var txt_dis_ref: TextView
    lateinit var txtAdressInfo: TextView
    lateinit var txrMessengerName: TextView
    lateinit var tvCustomerNameInfo: TextView
    lateinit var txtOrderNumber: TextView
    lateinit var btnPrint: Button
    lateinit var btnbackGetirYS: Button
    lateinit var btnCancelActive: Button
    lateinit var txtOrderTableId: TextView
    lateinit var btnCancelOrderActive: Button
    lateinit var btnEditOrder: Button
    lateinit var btnSelectPackageState: Button
    lateinit var llgoneDistotal: LinearLayout
    lateinit var llEditHis: LinearLayout
    lateinit var txtOrderNote: TextView
    lateinit var llOrderNumber: LinearLayout
    lateinit var llCreate: LinearLayout
    lateinit var llmap: LinearLayout
    lateinit var llOrderTip: LinearLayout
    lateinit var llReport: LinearLayout
    lateinit var llShareDetail: LinearLayout
    lateinit var txtOrderType: TextView
    lateinit var imgmap: ImageButton
    /**
     * Tab titles and indicator colours, built in onCreate. REPOS, REPOS_PLAY_STORE and WAITER get
     * one set of six titles and every other flavor gets another set of six. The REPOS titles are
     * the same strings that configureTxtPaymentInfo compares selectedMode with.
     */
    @JvmField
    val mTabs = ArrayList<SamplePagerItem>()
    /**
     * Presenter built in onCreate from an ActiveOrdersInteractor and this fragment. If an earlier
     * line in onCreate's try block throws, this field stays unassigned.
     */
    lateinit var activeOrdersPresenter: QuickOrderPresenter
    @JvmField
    var pendingDeliverCourierHistoryId: Long = -1
    /**
     * Entries of the R.array.sortingTypes resource, loaded in onCreateView. selectedSortingType
     * takes the spinner's selected item as text at that same moment. Later spinner changes go to
     * ReportFragmentSpinnerListener.
     */
    lateinit var sortingTypes: Array<String?>
    lateinit var selectedSortingType: String
    lateinit var txtPersonCount: TextView
    lateinit var tvTaxName: TextView
    lateinit var tvTaxAmount: TextView
    /**
     * Text snapshot of the shown order, used for sharing. displayOrderDetail creates a new form on
     * each call and copies into it the final text of each label it fills, so values from the
     * previous order never carry over. Fields for rows that the current order type does not fill
     * keep the form's defaults.
     */
    lateinit var shareOrderDetailForm: ShareOrderDetailForm
    @JvmField
    var mViewPagerPosition: Int = 0
    /**
     * Created in onCreate and used by checkWaiterSubState. checkSubState ignores this field and
     * builds its own SubscriptionManagementService instance.
     */
    lateinit var subscriptionManagementService: SubscriptionManagementService
    lateinit var auth: FirebaseAuth
    /**
     * Returns true at once for the BUPOS, REPOS, REMOTE and WAITER flavors. Other flavors need an
     * active ADMIN subscription only after the stored order count passes
     * Constants.ORDERSIZELIMITPLAYSTORE. With a limit L, a count of exactly L still returns true,
     * while L + 1 returns the subscription result. Any Throwable from the subscription check
     * counts as no subscription.
     */
    fun checkSubState(): Boolean {
        if ((Constants.FlavorType.BUPOS.description == BuildConfig.FLAVOR) || (Constants.FlavorType.REPOS.description == BuildConfig.FLAVOR) || (Constants.FlavorType.REMOTE.description == BuildConfig.FLAVOR) || (Constants.FlavorType.WAITER.description == BuildConfig.FLAVOR)) {
            return true
        }
        var adminSub = false
        try {
            val subscriptionManagementService = SubscriptionManagementService()
            adminSub = subscriptionManagementService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.code)
        } catch (t: Throwable) {
            log.error("checkSubState -> Subscription service error", t)
            adminSub = false
        }
        val orderCount = (settingsService as SettingsServiceImpl).orderCount
        if (orderCount > Constants.ORDERSIZELIMITPLAYSTORE) {
            return adminSub
        }
        return true
    }

    /**
     * Returns true when waiter licensing is off. When it is on, the current user needs a license
     * row with licenseActive equal to 1 and also an active WAITER subscription. A missing row, an
     * inactive license or no subscription all give false. The method uses the
     * subscriptionManagementService field, so onCreate must have run first.
     */
    fun checkWaiterSubState(): Boolean {
        if ((orderService as OrderServiceImpl).isWaiterLicenceEnable) {
            val userLicense = userLicenseService.getUserLicenseByUserId(AppData.user.id)
            if (userLicense != null) {

                val isActive = userLicense.licenseActive == 1
                if (isActive && subscriptionManagementService.isActiveSubscriptionExist(Constants.SubscriptionType.WAITER.code)) {
                    return true
                }
            }
        } else {
            return true
        }
        return false
    }


    /**
     * Returns the screen to its list-and-totals state. It marks AppData.screenState as
     * ORDERS_ON_VIEW, hides both detail containers and the subtotal, discount and tax rows, and
     * shows the report block again. It detaches llDisRef, llTableID and llPersonCount from
     * llOrderInfo so that initiliazeOrderInfosView or the type branches of displayOrderDetail can
     * add them again.
     */
    fun clearScreen() {
        log.info("> clearScreen")
        AppData.screenState = Constants.AppScreenState.ORDERS_ON_VIEW.code
        ll_active_visibility.visibility = View.INVISIBLE
        llOrderNote.visibility = LinearLayout.INVISIBLE
        llOrderInfo.removeView(llDisRef)
        llOrderInfo.removeView(llTableID)
        llOrderInfo.removeView(llPersonCount)
        llDisRef.visibility = LinearLayout.INVISIBLE
        llgoneDistotal.visibility = TextView.INVISIBLE
        llgoneDis.visibility = TextView.INVISIBLE
        llgoneTax.visibility = TextView.INVISIBLE
        // REPOS, REPOS_PLAY_STORE and WAITER use order wording for the header. Every other flavor
        // uses sale wording.
        if ((Constants.FlavorType.REPOS.description == BuildConfig.FLAVOR) || (Constants.FlavorType.REPOS_PLAY_STORE.description == BuildConfig.FLAVOR) || (Constants.FlavorType.WAITER.description == BuildConfig.FLAVOR)) {
            txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Order_Info)
        } else {
            txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Sale_Info)
        }
        ll_active_visibility.visibility = View.GONE
        ll_active_visibility_getir_ys.visibility = View.GONE
        // On phones the panel is collapsed, and the header switches to white text on the
        // login_text_color background. displayOrderDetail swaps these colours back when it expands
        // the panel.
        if (ScreenOrientationManager.isScreenSetForPhone()) {
            if (this::mLayout.isInitialized) {
                mLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
            txt_active_orders_info.setTextColor(LoginActivity.getStringResources().getColor(R.color.White))
            llInfo.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        }
        // Showing llReport and hiding llShareDetail reverses what displayOrderDetail does, so the
        // totals block replaces the share controls.
        llReport.visibility = LinearLayout.VISIBLE
        adapter.notifyDataSetChanged()
        llShareDetail.visibility = LinearLayout.GONE
    }

    /**
     * Counts orders and sums their totalAmount for the selected tab, keeping DELETED orders apart
     * as cancelled, then writes the results into txtPaymentInfo and txtCancelledPaymentInfo.
     * selectedMode is compared with localized tab titles, so a mode that matches none of them
     * leaves every total at zero. Only flavors outside REPOS, REPOS_PLAY_STORE and WAITER use
     * orderState; those three flavors always start from getOrderList(0).
     */
    fun configureTxtPaymentInfo(orderState: Int, selectedMode: String?) {
        // The list with state 0 is loaded for every flavor, but only the REPOS and WAITER branches
        // below read it. The last branch loads its own list by orderState.
        val orders: ArrayList<Order> = (orderService as OrderServiceImpl).getOrderList(0)
        var toplamSiparis = 0
        var toplamRapor = 0.0
        var toplamIptal = 0
        var toplamIptalTutar = 0.0
        if ((Constants.FlavorType.REPOS.description == BuildConfig.FLAVOR) || (Constants.FlavorType.REPOS_PLAY_STORE.description == BuildConfig.FLAVOR)) {
            if (selectedMode == LoginActivity.getStringResources().getString(R.string.All)) {
                toplamSiparis = 0
                toplamRapor = 0.0
                toplamIptal = 0
                toplamIptalTutar = 0.0
                // Example: orders with totalAmount 1000 and 2500 plus a DELETED one of 700 give
                // toplamSiparis 2, toplamRapor 3500, toplamIptal 1 and toplamIptalTutar 700. A
                // null totalAmount throws NullPointerException at the !!, and the method stops
                // before it writes any text.
                for (aOrder in orders) {
                    if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                        toplamRapor += aOrder.totalAmount!!
                        toplamSiparis++
                    } else {
                        toplamIptalTutar += aOrder.totalAmount!!
                        toplamIptal++
                    }
                }
            } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.tableOrderInfo)) {
                toplamSiparis = 0
                toplamRapor = 0.0
                toplamIptal = 0
                toplamIptalTutar = 0.0
                for (aOrder in orders) {
                    // The tableOrderInfo tab counts order type 3, Order_To_Address counts 1,
                    // Order_To_Restaurant counts 2 and Order_To_Pocket counts 0. The WAITER branch
                    // below uses the same codes.
                    if (aOrder.orderType == 3) {
                        if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                            toplamRapor += aOrder.totalAmount!!
                            toplamSiparis++
                        } else {
                            toplamIptalTutar += aOrder.totalAmount!!
                            toplamIptal++
                        }
                    }
                }
            } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.Order_To_Address)) {
                toplamSiparis = 0
                toplamRapor = 0.0
                toplamIptal = 0
                toplamIptalTutar = 0.0
                for (aOrder in orders) {
                    if (aOrder.orderType == 1) {
                        if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                            toplamRapor += aOrder.totalAmount!!
                            toplamSiparis++
                        } else {
                            toplamIptalTutar += aOrder.totalAmount!!
                            toplamIptal++
                        }
                    }
                }
            } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.Order_To_Restaurant)) {
                toplamSiparis = 0
                toplamRapor = 0.0
                toplamIptal = 0
                toplamIptalTutar = 0.0
                for (aOrder in orders) {
                    if (aOrder.orderType == 2) {
                        if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                            toplamRapor += aOrder.totalAmount!!
                            toplamSiparis++
                        } else {
                            toplamIptalTutar += aOrder.totalAmount!!
                            toplamIptal++
                        }
                    }
                }
            } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.Order_To_Pocket)) {
                toplamSiparis = 0
                toplamRapor = 0.0
                toplamIptal = 0
                toplamIptalTutar = 0.0
                for (aOrder in orders) {
                    if (aOrder.orderType == 0) {
                        if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                            toplamRapor += aOrder.totalAmount!!
                            toplamSiparis++
                        } else {
                            toplamIptalTutar += aOrder.totalAmount!!
                            toplamIptal++
                        }
                    }
                }
            } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.Order_To_Lending)) {
                toplamSiparis = 0
                toplamRapor = 0.0
                toplamIptal = 0
                toplamIptalTutar = 0.0
                for (aOrder in orders) {
                    // The lending tab does not filter on order type. It asks the order service for
                    // a lending record of each order, one lookup per order, and counts only the
                    // orders that have one.
                    val lendingOrderWithOrder = (orderService as OrderServiceImpl).getLendingOrderWithOrder(aOrder.id)
                    if (lendingOrderWithOrder != null) {
                        if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                            toplamRapor += aOrder.totalAmount!!
                            toplamSiparis++
                        } else {
                            toplamIptalTutar += aOrder.totalAmount!!
                            toplamIptal++
                        }
                    }
                }
            }
        } else if (Constants.FlavorType.WAITER.description == BuildConfig.FLAVOR) {
            // WAITER users with REVIEW_OTHER_USERS_ORDERS take the else branch, which counts each
            // tab the same way as the REPOS branch.
            val authorizedToOtherUser = (userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.REVIEW_OTHER_USERS_ORDERS.code, AppData.user.id)
            if (!authorizedToOtherUser) {
                if (selectedMode == LoginActivity.getStringResources().getString(R.string.All)) {
                    for (aOrder in orders) {
                        if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                            toplamRapor += aOrder.totalAmount!!
                            toplamSiparis++
                        } else {
                            toplamIptalTutar += aOrder.totalAmount!!
                            toplamIptal++
                        }
                    }
                } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.tableOrderInfo)) {
                    for (aOrder in orders) {
                        if (aOrder.orderType == 3) {
                            if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                                toplamRapor += aOrder.totalAmount!!
                                toplamSiparis++
                            } else {
                                toplamIptalTutar += aOrder.totalAmount!!
                                toplamIptal++
                            }
                        }
                    }
                } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.Order_To_Address)) {
                    for (aOrder in orders) {
                        if (aOrder.orderType == 1) {
                            if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                                toplamRapor += aOrder.totalAmount!!
                                toplamSiparis++
                            } else {
                                toplamIptalTutar += aOrder.totalAmount!!
                                toplamIptal++
                            }
                        }
                    }
                } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.Order_To_Restaurant)) {
                    for (aOrder in orders) {
                        if (aOrder.orderType == 2) {
                            if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                                toplamRapor += aOrder.totalAmount!!
                                toplamSiparis++
                            } else {
                                toplamIptalTutar += aOrder.totalAmount!!
                                toplamIptal++
                            }
                        }
                    }
                } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.Order_To_Pocket)) {
                    for (aorder in orders) {
                        if (aorder.orderType == 0) {
                            if (aorder.orderState != Constants.OrderState.DELETED.code) {
                                toplamRapor += aorder.totalAmount!!
                                toplamSiparis++
                            } else {
                                toplamIptalTutar += aorder.totalAmount!!
                                toplamIptal++
                            }
                        }
                    }
                } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.Order_To_Lending)) {
                    for (aOrder in orders) {
                        val lendingOrderWithOrder = (orderService as OrderServiceImpl).getLendingOrderWithOrder(aOrder.id)
                        if (lendingOrderWithOrder != null) {
                            if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                                toplamRapor += aOrder.totalAmount!!
                                toplamSiparis++
                            } else {
                                toplamIptalTutar += aOrder.totalAmount!!
                                toplamIptal++
                            }
                        }
                    }
                }
                // Totals stay empty for users without REVIEW_OTHER_USERS_ORDERS
                toplamSiparis = 0
                toplamRapor = 0.0
                toplamIptal = 0
                toplamIptalTutar = 0.0
            } else {
                if (selectedMode == LoginActivity.getStringResources().getString(R.string.All)) {
                    toplamSiparis = 0
                    toplamRapor = 0.0
                    toplamIptal = 0
                    toplamIptalTutar = 0.0
                    for (aOrder in orders) {
                        if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                            toplamRapor += aOrder.totalAmount!!
                            toplamSiparis++
                        } else {
                            toplamIptalTutar += aOrder.totalAmount!!
                            toplamIptal++
                        }
                    }
                } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.tableOrderInfo)) {
                    toplamSiparis = 0
                    toplamRapor = 0.0
                    toplamIptal = 0
                    toplamIptalTutar = 0.0
                    for (aOrder in orders) {
                        if (aOrder.orderType == 3) {
                            if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                                toplamRapor += aOrder.totalAmount!!
                                toplamSiparis++
                            } else {
                                toplamIptalTutar += aOrder.totalAmount!!
                                toplamIptal++
                            }
                        }
                    }
                } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.Order_To_Address)) {
                    toplamSiparis = 0
                    toplamRapor = 0.0
                    toplamIptal = 0
                    toplamIptalTutar = 0.0
                    for (aOrder in orders) {
                        if (aOrder.orderType == 1) {
                            if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                                toplamRapor += aOrder.totalAmount!!
                                toplamSiparis++
                            } else {
                                toplamIptalTutar += aOrder.totalAmount!!
                                toplamIptal++
                            }
                        }
                    }
                } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.Order_To_Restaurant)) {
                    toplamSiparis = 0
                    toplamRapor = 0.0
                    toplamIptal = 0
                    toplamIptalTutar = 0.0
                    for (aOrder in orders) {
                        if (aOrder.orderType == 2) {
                            if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                                toplamRapor += aOrder.totalAmount!!
                                toplamSiparis++
                            } else {
                                toplamIptalTutar += aOrder.totalAmount!!
                                toplamIptal++
                            }
                        }
                    }
                } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.Order_To_Pocket)) {
                    toplamSiparis = 0
                    toplamRapor = 0.0
                    toplamIptal = 0
                    toplamIptalTutar = 0.0
                    for (aOrder in orders) {
                        if (aOrder.orderType == 0) {
                            if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                                toplamRapor += aOrder.totalAmount!!
                                toplamSiparis++
                            } else {
                                toplamIptalTutar += aOrder.totalAmount!!
                                toplamIptal++
                            }
                        }
                    }
                } else if (selectedMode == LoginActivity.getStringResources().getString(R.string.Order_To_Lending)) {
                    toplamSiparis = 0
                    toplamRapor = 0.0
                    toplamIptal = 0
                    toplamIptalTutar = 0.0
                    for (aOrder in orders) {
                        val lendingOrderWithOrder = (orderService as OrderServiceImpl).getLendingOrderWithOrder(aOrder.id)
                        if (lendingOrderWithOrder != null) {
                            if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                                toplamRapor += aOrder.totalAmount!!
                                toplamSiparis++
                            } else {
                                toplamIptalTutar += aOrder.totalAmount!!
                                toplamIptal++
                            }
                        }
                    }
                }
            }
        } else {
            // Flavors outside REPOS, REPOS_PLAY_STORE and WAITER filter by orderState through the
            // service. Only the Order_To_Address tab narrows the list further, to orders whose
            // type equals Constants.OrderType.POCKET_ORDER.code. Every other tab counts all the
            // orders returned.
            val stateOrders: ArrayList<Order> = (orderService as OrderServiceImpl).getOrderList(orderState)
            if (selectedMode == LoginActivity.getStringResources().getString(R.string.Order_To_Address)) {
                toplamSiparis = 0
                toplamRapor = 0.0
                toplamIptal = 0
                toplamIptalTutar = 0.0
                for (aOrder in stateOrders) {
                    if (aOrder.orderType == Constants.OrderType.POCKET_ORDER.code) {
                        if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                            toplamRapor += aOrder.totalAmount!!
                            toplamSiparis++
                        } else {
                            toplamIptalTutar += aOrder.totalAmount!!
                            toplamIptal++
                        }
                    }
                }
            } else {
                // In this path DELETED orders still add to toplamIptalTutar, but toplamIptal is
                // then set to 0. The cancelled line below therefore stays hidden for these tabs.
                toplamSiparis = 0
                toplamRapor = 0.0
                toplamIptalTutar = 0.0
                for (aOrder in stateOrders) {
                    if (aOrder.orderState != Constants.OrderState.DELETED.code) {
                        toplamRapor += aOrder.totalAmount!!
                        toplamSiparis++
                    } else {
                        toplamIptalTutar += aOrder.totalAmount!!
                    }
                }
                toplamIptal = 0
            }
        }
        // Order wording is used for REPOS, REPOS_PLAY_STORE and WAITER, and sale wording
        // otherwise. Example: with 3 orders summing 4550, "3" takes the place of 201, and
        // Util.FormatDecimal(45.5) followed by AppData.symbollocale takes the place of 233.
        val orderCounts = LoginActivity.getStringResources().getString(R.string.OrderCountAndPrice)
        val salecounts = LoginActivity.getStringResources().getString(R.string.SaleCountAndPrice)
        var resultText = salecounts
        if ((Constants.FlavorType.REPOS.description == BuildConfig.FLAVOR) || (Constants.FlavorType.REPOS_PLAY_STORE.description == BuildConfig.FLAVOR) || (Constants.FlavorType.WAITER.description == BuildConfig.FLAVOR)) {
            resultText = orderCounts
        }
        // The count and sale-count string resources carry the literal tokens "201" and "233". They
        // are replaced by the count and the formatted amount in a single pass.
        val newOrderResText = Regex("201|233").replace(resultText) {
            if (it.value == "201") toplamSiparis.toString() else Util.FormatDecimal(toplamRapor / 100) + " " + AppData.symbollocale
        }
        txtPaymentInfo.text = newOrderResText
        // The cancelled line shows only when at least one DELETED order was counted. Its amount is
        // divided by 100 in the same way, so 700 becomes 7.0 before formatting.
        if (toplamIptal > 0) {
            var salecountsCancelled =
                LoginActivity.getStringResources().getString(R.string.CancelledSaleCountAndPrice)
            val orderCountsCancelled =
                LoginActivity.getStringResources().getString(R.string.CancelledOrderCountAndPrice)
            if ((Constants.FlavorType.REPOS.description == BuildConfig.FLAVOR) || (Constants.FlavorType.REPOS_PLAY_STORE.description == BuildConfig.FLAVOR) || (Constants.FlavorType.WAITER.description == BuildConfig.FLAVOR)) {
                salecountsCancelled = orderCountsCancelled
            }
            val newSaleResTextCanceled = Regex("201|233").replace(salecountsCancelled) {
                if (it.value == "201") toplamIptal.toString() else Util.FormatDecimal(toplamIptalTutar / 100) + " " + AppData.symbollocale
            }
            txtCancelledPaymentInfo.visibility = TextView.VISIBLE
            txtCancelledPaymentInfo.text = newSaleResTextCanceled
        } else {
            txtCancelledPaymentInfo.visibility = TextView.GONE
        }
    }

    /**
     * Fills the detail panel for one order: panel state, buttons, payments, totals, time, state
     * title, rows chosen by order type, kitchen state and the share form. It then passes the item
     * lists to displayOrderDetailInfo. Every step after the panel switch runs inside one try. An
     * exception therefore leaves the earlier views updated and the later ones still showing the
     * previous order, and it is only recorded through logger.
     */
    fun displayOrderDetail(order: Order, orderMealList: ArrayList<Order.OrderItem>) {
        log.info("displayOrderDetail(" + order.id + ")")
        shareOrderDetailForm = ShareOrderDetailForm()
        // On phones the panel is enabled and expanded, and the header gets the white rectangle
        // with login_text_color text. These are the reverse of the colours clearScreen sets.
        if (ScreenOrientationManager.isScreenSetForPhone()) {
            mLayout.isEnabled = true
            mLayout.panelState = SlidingUpPanelLayout.PanelState.EXPANDED
            llInfo.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.white_rectangle, get().theme)
            txt_active_orders_info.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
        }
        llReport.visibility = LinearLayout.GONE
        llShareDetail.visibility = LinearLayout.VISIBLE
        ll_active_visibility.visibility = View.VISIBLE
        ll_active_visibility_getir_ys.visibility = View.GONE
        try {
            // setButtonStates runs first. The type 4 branch and the package-state block further
            // down can then override its choices for those orders.
            setButtonStates(order)
            orderId = order.id
            // The edit history and both item lists are loaded by orderId, so orderId must be
            // assigned on the line above before these calls.
            val editHistories: ArrayList<Any> = ArrayList((orderService as OrderServiceImpl).getOrderEditHistoryList(order))
            val mealList: ArrayList<Any> = ArrayList(((orderService as OrderServiceImpl).orderDao as OrderDaoImpl).getOrderItemOptionListByOrderId(orderId))
            val orderItemList: ArrayList<Any> = ArrayList(((orderService as OrderServiceImpl).orderDao as OrderDaoImpl).getOrderItemProductListByOrderId(orderId))
            val finalListPayList = (orderService as OrderServiceImpl).getOrderPaymentList(order.id)
            val userName: String = (userService as UserServiceImpl).getUserHistoryWithHID(order.userHistoryId).userName
            // AppData.finalUpdatedPropertiesList is emptied here and refilled with mealList near
            // the end of the try. If an exception occurs in between, the list stays empty.
            AppData.finalUpdatedPropertiesList.clear()
            val paymentListForPriceInfo: ArrayList<PriceInfo> = ArrayList()
            // Payments become PriceInfo entries for the price_info text, with the amount divided
            // by 100.0, so a payment of 1250 is listed as 12.5. A payment is listed when its code
            // is CASH or CREDIT_CARD, or when it equals the id of an entry in
            // AppData.paymentTypeList. Any other payment is left out of the text.
            for (payment in finalListPayList as ArrayList<Order.Payment>) {
                if (payment.paymentTypeCode == Constants.PaymentTypeCode.CASH.code) {
                    paymentListForPriceInfo.add(PriceInfo(payment.paymentType, payment.amount / 100.0))
                }
                if (payment.paymentTypeCode == Constants.PaymentTypeCode.CREDIT_CARD.code) {
                    paymentListForPriceInfo.add(PriceInfo(payment.paymentType, payment.amount / 100.0))
                }
                for (payment2 in AppData.paymentTypeList) {
                    if (payment.paymentTypeCode == payment2.id) {
                        paymentListForPriceInfo.add(PriceInfo(payment.paymentType, payment.amount / 100.0))
                    }
                }
            }
            // CalculationHelper supplies the subtotal, discount, tax and total for the order. The
            // branches below decide which rows to show by whether the discount or the tax is above
            // zero.
            val orderAmounts = CalculationHelper.calculateOrderAmounts(order)

            // With a discount or tax, totalPrice gets the subtotal label with the subtotal amount
            // beside it, and the total moves to totalAfterDisPrice. With neither, totalPrice holds
            // the Total label, totalPrice1 holds the total, and the discount and tax rows are
            // hidden.
            if (orderAmounts.discountAmount > 0 || orderAmounts.taxAmount > 0) {
                llgoneDistotal.visibility = LinearLayout.VISIBLE
                totalPrice.setText(R.string.araTotal)
                totalPrice1.text = Util.formatPriceWithCurrencySymbol(orderAmounts.subtotal)
                shareOrderDetailForm.subtotal = totalPrice.text.toString() + totalPrice1.text.toString()
                totalAfterDisPrice.text = Util.formatPriceWithCurrencySymbol(orderAmounts.totalAmount)
                shareOrderDetailForm.totalPrice = LoginActivity.getStringResources().getString(R.string.Total) + ":" + totalAfterDisPrice.text.toString()

                if (orderAmounts.discountAmount > 0) {
                    llgoneDis.visibility = LinearLayout.VISIBLE
                    discountActiveprice.text = Util.formatPriceWithCurrencySymbol(orderAmounts.discountAmount)
                    shareOrderDetailForm.discount = LoginActivity.getStringResources().getString(R.string.Discount) + ":" + discountActiveprice.text.toString()
                } else {
                    llgoneDis.visibility = LinearLayout.INVISIBLE
                }

                // The tax row needs both a positive tax amount and a tax record on the order,
                // because its label is built from that record's name and percentage, for example
                // Name(%18):.
                if (orderAmounts.taxAmount > 0 && order.tax != null) {
                    llgoneTax.visibility = LinearLayout.VISIBLE
                    this.tvTaxAmount.text = Util.formatPriceWithCurrencySymbol(Math.abs(orderAmounts.taxAmount))
                    this.tvTaxName.text = "${order.tax!!.taxName}(%${order.tax!!.percentage}):"
                } else {
                    llgoneTax.visibility = LinearLayout.INVISIBLE
                }
            } else {
                llgoneDis.visibility = LinearLayout.INVISIBLE
                llgoneTax.visibility = LinearLayout.INVISIBLE
                llgoneDistotal.visibility = TextView.INVISIBLE
                totalPrice1.text = Util.formatPriceWithCurrencySymbol(orderAmounts.totalAmount)
                totalPrice.text = LoginActivity.getStringResources().getString(R.string.Total) + " : "
                shareOrderDetailForm.totalPrice = totalPrice.text.toString() + totalPrice1.text.toString()
            }
            // Each payment becomes one line with its type, formatted amount and currency symbol.
            // Every line ends with a newline, including the last one.
            var amountinfo = ""
            for (item: PriceInfo in paymentListForPriceInfo) {
                val paypriceinfo = Util.FormatDecimal(item.paymentAmount)
                val paymentType = item.paymentType
                amountinfo = amountinfo + paymentType + " " + paypriceinfo + " " + AppData.symbollocale + "\n"
            }
            price_info.text = amountinfo
            shareOrderDetailForm.priceInfo = price_info.text.toString()
            txt_active_user_name.text = userName
            shareOrderDetailForm.orderuser = LoginActivity.getStringResources().getString(R.string.Orderer) + userName
            // The trailing space in the pattern makes split(" ") give the date at index 0 and the
            // time at index 1. "HH" is the 0–23 hour field, so a quarter past midnight prints as
            // "00:15:00".
            val dst: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ")
            dst.timeZone = TimeZone.getDefault()
            // Only the date parts are compared. An order created today shows just its time
            // followed by the report38 label, and an order from any other day shows the full
            // stamp. Both stamps use the device's default time zone.
            val currentDate: String = dst.format(Date(System.currentTimeMillis())).split(" ")[0]
            val orderdate: String = dst.format(order.created).split(" ")[0]
            if (currentDate == orderdate) {
                txt_active_completed_time.text = dst.format(order.created).split(" ")[1] + " (" + LoginActivity.getStringResources().getString(R.string.report38) + ")"
            } else {
                txt_active_completed_time.text = dst.format(order.created)
            }

            shareOrderDetailForm.created = LoginActivity.getStringResources().getString(R.string.Order_Time) + txt_active_completed_time.text.toString()
            // orderTitle stays null for a state that none of the checks below covers. In that case
            // tvOrderState is set to null, and the header text built later contains the word null.
            var orderTitle: String? = null
            // REPOS, REPOS_PLAY_STORE and WAITER use order wording for the completed, canceled,
            // edited and received states, and the other flavors use sale wording for those four.
            // The remaining states use the same strings in both chains.
            if ((Constants.FlavorType.REPOS.description == BuildConfig.FLAVOR) || (Constants.FlavorType.REPOS_PLAY_STORE.description == BuildConfig.FLAVOR) || (Constants.FlavorType.WAITER.description == BuildConfig.FLAVOR)) {
                if (order.orderState == Constants.OrderState.ORDER_COMPLETED.code) {
                    orderTitle = getString(R.string.OrderState_Completed)
                } else if (order.orderState == Constants.OrderState.DELETED.code) {
                    orderTitle = getString(R.string.OrderState_Canceled)
                } else if (order.orderState == Constants.OrderState.EDITED.code) {
                    orderTitle = getString(R.string.OrderState_Edited)
                } else if (order.orderState == Constants.OrderState.ORDER_RECIEVED.code) {
                    orderTitle = getString(R.string.Order_Recieved)
                } else if (order.orderState == Constants.OrderState.MERGED.code) {
                    orderTitle = getString(R.string.orderStateMerged)
                } else if (order.orderState == Constants.OrderState.LINKED.code) {
                    orderTitle = getString(R.string.orderStateLinked)
                } else if (order.orderState == Constants.OrderState.ACCEPTED.code) {
                    orderTitle = getString(R.string.orderStateAccepted)
                } else if (order.orderState == Constants.OrderState.REJECTED.code) {
                    orderTitle = getString(R.string.orderStateRejected)
                } else if (order.orderState == Constants.OrderState.PREPARING.code) {
                    orderTitle = getString(R.string.orderStatePreparing)
                } else if (order.orderState == Constants.OrderState.ONDELIVERY.code) {
                    orderTitle = getString(R.string.orderStateOnDelivery)
                } else if (order.orderState == Constants.OrderState.DELIVIRED.code) {
                    orderTitle = getString(R.string.orderStateDelivered)
                } else if (order.orderState == Constants.OrderState.PENDING.code) {
                    orderTitle = getString(R.string.orderStatePending)
                } else if (order.orderState == Constants.OrderState.SENDED.code) {
                    orderTitle = getString(R.string.orderStateSended)
                }
            } else {
                if (order.orderState == Constants.OrderState.ORDER_COMPLETED.code) {
                    orderTitle = getString(R.string.SaleState_Completed)
                } else if (order.orderState == Constants.OrderState.DELETED.code) {
                    orderTitle = getString(R.string.SaleState_Canceled)
                } else if (order.orderState == Constants.OrderState.EDITED.code) {
                    orderTitle = getString(R.string.SaleState_Edited)
                } else if (order.orderState == Constants.OrderState.ORDER_RECIEVED.code) {
                    orderTitle = getString(R.string.Sale_Recieved)
                } else if (order.orderState == Constants.OrderState.MERGED.code) {
                    orderTitle = getString(R.string.orderStateMerged)
                } else if (order.orderState == Constants.OrderState.LINKED.code) {
                    orderTitle = getString(R.string.orderStateLinked)
                } else if (order.orderState == Constants.OrderState.ACCEPTED.code) {
                    orderTitle = getString(R.string.orderStateAccepted)
                } else if (order.orderState == Constants.OrderState.REJECTED.code) {
                    orderTitle = getString(R.string.orderStateRejected)
                } else if (order.orderState == Constants.OrderState.PREPARING.code) {
                    orderTitle = getString(R.string.orderStatePreparing)
                } else if (order.orderState == Constants.OrderState.ONDELIVERY.code) {
                    orderTitle = getString(R.string.orderStateOnDelivery)
                } else if (order.orderState == Constants.OrderState.DELIVIRED.code) {
                    orderTitle = getString(R.string.orderStateDelivered)
                } else if (order.orderState == Constants.OrderState.PENDING.code) {
                    orderTitle = getString(R.string.orderStatePending)
                } else if (order.orderState == Constants.OrderState.SENDED.code) {
                    orderTitle = getString(R.string.orderStateSended)
                }
            }
            // Each order-type branch first rebuilds llOrderInfo through initiliazeOrderInfosView.
            // It then fills the rows it keeps and takes out the rest with removeView, so no row
            // left over from the previous order's type stays visible. Each branch also writes
            // finalOrderType, which the package-state check at the end reads.
            if (order.orderType == 0) {
                initiliazeOrderInfosView()
                llOrderNumber.visibility = LinearLayout.VISIBLE
                txtOrderNumber.text = (orderService as OrderServiceImpl).getOrderNumber(order.id).toString()
                if (order.orderNote != null) {
                    llOrderNote.visibility = LinearLayout.VISIBLE
                    txtOrderNote.text = order.orderNote.toString()
                    shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text.toString()
                } else {
                    llOrderNote.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llOrderNote)
                }
                if (order.discount != null && order.discount!!.amount > 0) {
                    llDisRef.visibility = LinearLayout.VISIBLE
                    txt_dis_ref.text = order.discount!!.reference.toString()
                    shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text.toString()
                } else {
                    llDisRef.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llDisRef)
                }
                finalOrderType = 0
                txtOrderType.text = LoginActivity.getStringResources().getString(R.string.Restaurant_Pocket_Order)
                shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text.toString()
                llMessengerGone.visibility = LinearLayout.INVISIBLE
                llAdressInfoGone.visibility = LinearLayout.INVISIBLE
                llCustomerNameInfoGone.visibility = LinearLayout.GONE
                llOrderInfo.removeView(llMessengerGone)
                llOrderInfo.removeView(llAdressInfoGone)
                llOrderInfo.removeView(llTableID)
                llOrderInfo.removeView(llPersonCount)
                llTableID.visibility = LinearLayout.INVISIBLE
                llPersonCount.visibility = LinearLayout.INVISIBLE
            } else if (order.orderType == 1) {
                initiliazeOrderInfosView()
                // initiliazeOrderInfosView has just added llDisRef. It must leave llOrderInfo
                // before the addView calls below, because adding a view that still has a parent
                // throws IllegalStateException.
                llOrderInfo.removeView(llDisRef)
                llOrderNumber.visibility = LinearLayout.VISIBLE
                txtOrderNumber.text = (orderService as OrderServiceImpl).getOrderNumber(order.id).toString()
                if (order.orderNote != null) {
                    llOrderNote.visibility = LinearLayout.VISIBLE
                    txtOrderNote.text = order.orderNote.toString()
                    shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text.toString()
                } else {
                    llOrderNote.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llOrderNote)
                }
                // initiliazeOrderInfosView does not add the customer name, address and courier
                // rows, so this branch appends them after the note row and then adds llDisRef
                // after them.
                llOrderInfo.addView(llCustomerNameInfoGone)
                llCustomerNameInfoGone.visibility = LinearLayout.VISIBLE
                llOrderInfo.addView(llAdressInfoGone)
                llOrderInfo.addView(llMessengerGone)
                llOrderInfo.addView(llDisRef)
                txtOrderType.text = LoginActivity.getStringResources().getString(R.string.Address_Pocket_Order)
                shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text.toString()
                finalOrderType = 1
                llMessengerGone.visibility = LinearLayout.VISIBLE
                llAdressInfoGone.visibility = LinearLayout.VISIBLE
                if (order.discount != null && order.discount!!.amount > 0) {
                    llDisRef.visibility = LinearLayout.VISIBLE
                    txt_dis_ref.text = order.discount!!.reference.toString()
                    shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text.toString()
                } else {
                    llDisRef.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llDisRef)
                }
                // The courier, address and customer name come from this order's pocket order
                // record. If there is no record, these text views keep whatever the previous order
                // put in them. An empty messenger shows the Not_Inputed string instead.
                val CustomerInfoObject = pocketOrderService.getPocketOrderFromOrderId(order.id)
                if (CustomerInfoObject != null) {
                    if (CustomerInfoObject.messenger == "") {
                        txrMessengerName.text = LoginActivity.getStringResources().getString(R.string.Not_Inputed)
                    } else {
                        txrMessengerName.text = CustomerInfoObject.messenger
                    }
                    shareOrderDetailForm.courier = LoginActivity.getStringResources().getString(R.string.Order_Courier) + txrMessengerName.text.toString()
                    txtAdressInfo.text = CustomerInfoObject.customerAddressHistory.address
                    tvCustomerNameInfo.text = CustomerInfoObject.customerHistory.name
                    shareOrderDetailForm.address = LoginActivity.getStringResources().getString(R.string.Order_Address) + txtAdressInfo.text.toString()
                }
                llOrderInfo.removeView(llTableID)
                llTableID.visibility = LinearLayout.INVISIBLE
                llOrderInfo.removeView(llPersonCount)
                llPersonCount.visibility = LinearLayout.INVISIBLE
            } else if (order.orderType == 2) {
                initiliazeOrderInfosView()
                llOrderNumber.visibility = LinearLayout.VISIBLE
                txtOrderNumber.text = (orderService as OrderServiceImpl).getOrderNumber(order.id).toString()
                if (order.orderNote != null) {
                    llOrderNote.visibility = LinearLayout.VISIBLE
                    txtOrderNote.text = order.orderNote.toString()
                    shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text.toString()
                } else {
                    llOrderNote.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llOrderNote)
                }
                if (order.discount != null && order.discount!!.amount > 0) {
                    llDisRef.visibility = LinearLayout.VISIBLE
                    txt_dis_ref.text = order.discount!!.reference.toString()
                    shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text.toString()
                } else {
                    llDisRef.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llDisRef)
                }
                finalOrderType = 2
                // On BUPOS flavors type 2 is labelled quick_Order, and on the others
                // Restaurant_Order.
                if ((Constants.FlavorType.BUPOS.description == BuildConfig.FLAVOR) || (Constants.FlavorType.BUPOS_PLAY_STORE.description == BuildConfig.FLAVOR)) {
                    txtOrderType.text = LoginActivity.getStringResources().getString(R.string.quick_Order)
                } else {
                    txtOrderType.text = LoginActivity.getStringResources().getString(R.string.Restaurant_Order)
                }
                shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text.toString()
                llMessengerGone.visibility = LinearLayout.INVISIBLE
                llAdressInfoGone.visibility = LinearLayout.INVISIBLE
                llCustomerNameInfoGone.visibility = LinearLayout.GONE
                llOrderInfo.removeView(llMessengerGone)
                llOrderInfo.removeView(llAdressInfoGone)
                llOrderInfo.removeView(llTableID)
                llTableID.visibility = LinearLayout.INVISIBLE
                llOrderInfo.removeView(llPersonCount)
                llPersonCount.visibility = LinearLayout.INVISIBLE
            } else if (order.orderType == 3) {
                initiliazeOrderInfosView()
                llOrderNumber.visibility = LinearLayout.VISIBLE
                txtOrderNumber.text = (orderService as OrderServiceImpl).getOrderNumber(order.id).toString()
                if (order.orderNote != null) {
                    llOrderNote.visibility = LinearLayout.VISIBLE
                    txtOrderNote.text = order.orderNote.toString()
                    shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text.toString()
                } else {
                    llOrderNote.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llOrderNote)
                }
                if (order.discount != null && order.discount!!.amount > 0) {
                    llDisRef.visibility = LinearLayout.VISIBLE
                    txt_dis_ref.text = order.discount!!.reference.toString()
                    shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text.toString()
                } else {
                    llDisRef.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llDisRef)
                }
                finalOrderType = 3
                // The table name and person count rows show only when the table history for
                // tableHistoryId is found; otherwise both rows are removed. A table history whose
                // type is not NORMAL is labelled as an online table, and its user name line shows
                // the onlineorder string.
                val tableHistory: MealTableHistory? = (tableService as TableServiceImpl).getTableHistoryWithHID(order.tableHistoryId)
                if (tableHistory != null) {
                    llTableID.visibility = LinearLayout.VISIBLE
                    llPersonCount.visibility = LinearLayout.VISIBLE
                    txtPersonCount.text = order.personCount.toString()
                    txtOrderTableId.text = tableHistory.tableName
                    shareOrderDetailForm.tableName = LoginActivity.getStringResources().getString(R.string.OrderTableId) + txtOrderTableId.text.toString()
                    if (tableHistory.tableOrderType == Constants.TableOrderType.NORMAL.code) {
                        txtOrderType.text = LoginActivity.getStringResources().getString(R.string.Table_Order)
                    } else {
                        txtOrderType.text = LoginActivity.getStringResources().getString(R.string.onlinetable)
                        txt_active_user_name.text = LoginActivity.getStringResources().getString(R.string.onlineorder)
                    }
                } else {
                    llOrderInfo.removeView(llTableID)
                    llTableID.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llPersonCount)
                    llPersonCount.visibility = LinearLayout.INVISIBLE
                }
                shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text.toString()
                llMessengerGone.visibility = LinearLayout.INVISIBLE
                llAdressInfoGone.visibility = LinearLayout.INVISIBLE
                llCustomerNameInfoGone.visibility = LinearLayout.GONE
                llOrderInfo.removeView(llMessengerGone)
                llOrderInfo.removeView(llAdressInfoGone)
            } else if (order.orderType == 4) {
                initiliazeOrderInfosView()
                // As in type 1, llDisRef leaves the rows first so that it can be appended again
                // after the address and courier rows.
                llOrderInfo.removeView(llDisRef)
                llOrderNumber.visibility = LinearLayout.VISIBLE
                txtOrderNumber.text = (orderService as OrderServiceImpl).getOrderNumber(order.id).toString()
                if (order.orderNote != null) {
                    llOrderNote.visibility = LinearLayout.VISIBLE
                    txtOrderNote.text = order.orderNote.toString()
                    shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text.toString()
                } else {
                    llOrderNote.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llOrderNote)
                }
                llOrderInfo.addView(llAdressInfoGone)
                llOrderInfo.addView(llMessengerGone)
                llOrderInfo.addView(llDisRef)
                llMessengerGone.visibility = LinearLayout.INVISIBLE
                llOrderInfo.removeView(llMessengerGone)
                txtOrderType.text = LoginActivity.getStringResources().getString(R.string.onlineorder)
                shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text.toString()
                finalOrderType = 4
                llMessengerGone.visibility = LinearLayout.VISIBLE
                llAdressInfoGone.visibility = LinearLayout.VISIBLE
                if (order.discount != null && order.discount!!.amount > 0) {
                    llDisRef.visibility = LinearLayout.VISIBLE
                    txt_dis_ref.text = order.discount!!.reference.toString()
                    shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text.toString()
                } else {
                    llDisRef.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llDisRef)
                }
                llOrderInfo.addView(llCustomerNameInfoGone)
                llCustomerNameInfoGone.visibility = LinearLayout.VISIBLE
                val CustomerInfoObject = pocketOrderService.getPocketOrderFromOrderId(order.id)
                if (CustomerInfoObject != null) {
                    if (CustomerInfoObject.messenger == "") {
                        txrMessengerName.text = LoginActivity.getStringResources().getString(R.string.Not_Inputed)
                    } else {
                        txrMessengerName.text = CustomerInfoObject.messenger
                    }
                    shareOrderDetailForm.courier = LoginActivity.getStringResources().getString(R.string.Order_Courier) + txrMessengerName.text.toString()
                    txtAdressInfo.text = CustomerInfoObject.customerAddressHistory.address
                    tvCustomerNameInfo.text = CustomerInfoObject.customerHistory.name
                    shareOrderDetailForm.address = LoginActivity.getStringResources().getString(R.string.Order_Address) + txtAdressInfo.text.toString()
                }
                llOrderInfo.removeView(llTableID)
                llTableID.visibility = LinearLayout.INVISIBLE
                llOrderInfo.removeView(llPersonCount)
                llPersonCount.visibility = LinearLayout.INVISIBLE
                // For type 4 the states left by setButtonStates are narrowed further. A DELETED
                // order dims both buttons. Otherwise a button is dimmed unless the user holds
                // CANCEL_ORDERS or EDIT_ORDERS, whichever matches it, and the order is
                // ORDER_COMPLETED; in that case the button is only made visible.
                if (order.orderState == Constants.OrderState.DELETED.code) {
                    setupUnauthorizedButton(btnCancelOrderActive, requireContext())
                    setupUnauthorizedButton(btnEditOrder, requireContext())
                } else {
                    val AuthorizeCancelOrder = (userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.CANCEL_ORDERS.code, AppData.user.id)
                    if (AuthorizeCancelOrder) {
                        if (order.orderState == Constants.OrderState.ORDER_COMPLETED.code) {
                            btnCancelOrderActive.visibility = View.VISIBLE
                        } else {
                            setupUnauthorizedButton(btnCancelOrderActive, requireContext())
                        }
                    } else {
                        setupUnauthorizedButton(btnCancelOrderActive, requireContext())
                    }
                    val AuthorizeEditOrder = (userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.EDIT_ORDERS.code, AppData.user.id)
                    if (AuthorizeEditOrder) {
                        if (order.orderState == Constants.OrderState.ORDER_COMPLETED.code) {
                            btnEditOrder.visibility = View.VISIBLE
                        } else {
                            setupUnauthorizedButton(btnEditOrder, requireContext())
                        }
                    } else {
                        setupUnauthorizedButton(btnEditOrder, requireContext())
                    }
                }
            } else if (order.orderType == 5) {
                initiliazeOrderInfosView()
                llOrderNumber.visibility = LinearLayout.VISIBLE
                txtOrderNumber.text = (orderService as OrderServiceImpl).getOrderNumber(order.id).toString()
                if (order.orderNote != null) {
                    llOrderNote.visibility = LinearLayout.VISIBLE
                    txtOrderNote.text = order.orderNote.toString()
                    shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text.toString()
                } else {
                    llOrderNote.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llOrderNote)
                }
                if (order.discount != null && order.discount!!.amount > 0) {
                    llDisRef.visibility = LinearLayout.VISIBLE
                    txt_dis_ref.text = order.discount!!.reference.toString()
                    shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text.toString()
                } else {
                    llDisRef.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llDisRef)
                }
                finalOrderType = 5
                txtOrderType.text = LoginActivity.getStringResources().getString(R.string.addmoney)
                shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text.toString()
                llMessengerGone.visibility = LinearLayout.INVISIBLE
                llAdressInfoGone.visibility = LinearLayout.INVISIBLE
                llCustomerNameInfoGone.visibility = LinearLayout.GONE
                llOrderInfo.removeView(llMessengerGone)
                llOrderInfo.removeView(llAdressInfoGone)
                llOrderInfo.removeView(llTableID)
                llTableID.visibility = LinearLayout.INVISIBLE
                llOrderInfo.removeView(llPersonCount)
                llPersonCount.visibility = LinearLayout.INVISIBLE
            } else if (order.orderType == 10) {
                // Type 10 appends customer, address and courier rows like type 4, but sets the
                // customer name row hidden and the address row gone. It shows the discount
                // reference whenever a discount record exists, with no test on the amount.
                initiliazeOrderInfosView()
                llOrderInfo.removeView(llDisRef)
                llOrderNumber.visibility = LinearLayout.VISIBLE
                txtOrderNumber.text = (orderService as OrderServiceImpl).getOrderNumber(order.id).toString()
                if (order.orderNote != null) {
                    llOrderNote.visibility = LinearLayout.VISIBLE
                    // A scheduled delivery time is appended below the note with the schDate label,
                    // using the same "yyyy-MM-dd HH:mm:ss " format. Without a note, the delivery
                    // time is not shown at all.
                    if (order.deliveryTime != null) {
                        txtOrderNote.text =
                            order.orderNote + "\n" + LoginActivity.getStringResources().getString(R.string.schDate) + "\n" + dst.format(order.deliveryTime)
                    } else {
                        txtOrderNote.text = order.orderNote.toString()
                    }
                    shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text.toString()
                } else {
                    llOrderNote.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llOrderNote)
                }
                llOrderInfo.addView(llCustomerNameInfoGone)
                llCustomerNameInfoGone.visibility = LinearLayout.GONE
                llOrderInfo.addView(llAdressInfoGone)
                llOrderInfo.addView(llMessengerGone)
                llOrderInfo.addView(llDisRef)
                llMessengerGone.visibility = LinearLayout.INVISIBLE
                llOrderInfo.removeView(llMessengerGone)
                txtOrderType.text = LoginActivity.getStringResources().getString(R.string.takeawayonlineorder)
                shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text.toString()
                finalOrderType = 10
                llMessengerGone.visibility = LinearLayout.VISIBLE
                llAdressInfoGone.visibility = LinearLayout.GONE
                if (order.discount != null) {
                    llDisRef.visibility = LinearLayout.VISIBLE
                    txt_dis_ref.text = order.discount!!.reference.toString()
                    shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text.toString()
                } else {
                    llDisRef.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llDisRef)
                }
                val CustomerInfoObject = pocketOrderService.getPocketOrderFromOrderId(order.id)
                if (CustomerInfoObject != null) {
                    if (CustomerInfoObject.messenger == "") {
                        txrMessengerName.text = LoginActivity.getStringResources().getString(R.string.Not_Inputed)
                    } else {
                        txrMessengerName.text = CustomerInfoObject.messenger
                    }
                    shareOrderDetailForm.courier = LoginActivity.getStringResources().getString(R.string.Order_Courier) + txrMessengerName.text.toString()
                    txtAdressInfo.text = CustomerInfoObject.customerAddressHistory.address
                    tvCustomerNameInfo.text = CustomerInfoObject.customerHistory.name
                    shareOrderDetailForm.address = LoginActivity.getStringResources().getString(R.string.Order_Address) + txtAdressInfo.text.toString()
                }
                llOrderInfo.removeView(llTableID)
                llTableID.visibility = LinearLayout.INVISIBLE
                llOrderInfo.removeView(llPersonCount)
                llPersonCount.visibility = LinearLayout.INVISIBLE
            } else if (order.orderType == 6) {
                initiliazeOrderInfosView()
                llOrderNumber.visibility = LinearLayout.VISIBLE
                txtOrderNumber.text = (orderService as OrderServiceImpl).getOrderNumber(order.id).toString()
                if (order.orderNote != null) {
                    llOrderNote.visibility = LinearLayout.VISIBLE
                    txtOrderNote.text = order.orderNote.toString()
                    shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text.toString()
                } else {
                    llOrderNote.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llOrderNote)
                }
                if (order.discount != null && order.discount!!.amount > 0) {
                    llDisRef.visibility = LinearLayout.VISIBLE
                    txt_dis_ref.text = order.discount!!.reference.toString()
                    shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text.toString()
                } else {
                    llDisRef.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llDisRef)
                }
                // Type 6 writes finalOrderType 2, the same value as type 2, and is labelled
                // onlinecashier.
                finalOrderType = 2
                txtOrderType.text = LoginActivity.getStringResources().getString(R.string.onlinecashier)
                shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text.toString()
                llMessengerGone.visibility = LinearLayout.INVISIBLE
                llAdressInfoGone.visibility = LinearLayout.INVISIBLE
                llCustomerNameInfoGone.visibility = LinearLayout.GONE
                llOrderInfo.removeView(llMessengerGone)
                llOrderInfo.removeView(llAdressInfoGone)
                llOrderInfo.removeView(llTableID)
                llTableID.visibility = LinearLayout.INVISIBLE
                llOrderInfo.removeView(llPersonCount)
                llPersonCount.visibility = LinearLayout.INVISIBLE
            } else if (order.orderType == 7) {
                initiliazeOrderInfosView()
                llOrderNumber.visibility = LinearLayout.VISIBLE
                txtOrderNumber.text = (orderService as OrderServiceImpl).getOrderNumber(order.id).toString()
                if (order.orderNote != null) {
                    llOrderNote.visibility = LinearLayout.VISIBLE
                    txtOrderNote.text = order.orderNote.toString()
                    shareOrderDetailForm.note = LoginActivity.getStringResources().getString(R.string.Order_Note) + txtOrderNote.text.toString()
                } else {
                    llOrderNote.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llOrderNote)
                }
                if (order.discount != null && order.discount!!.amount > 0) {
                    llDisRef.visibility = LinearLayout.VISIBLE
                    txt_dis_ref.text = order.discount!!.reference.toString()
                    shareOrderDetailForm.discountRef = LoginActivity.getStringResources().getString(R.string.Order_Discount_Reference) + txt_dis_ref.text.toString()
                } else {
                    llDisRef.visibility = LinearLayout.INVISIBLE
                    llOrderInfo.removeView(llDisRef)
                }
                finalOrderType = 7
                txtOrderType.text = LoginActivity.getStringResources().getString(R.string.salesmansale)
                shareOrderDetailForm.type = LoginActivity.getStringResources().getString(R.string.Order_Type2) + txtOrderType.text.toString()
                llMessengerGone.visibility = LinearLayout.INVISIBLE
                llAdressInfoGone.visibility = LinearLayout.INVISIBLE
                llCustomerNameInfoGone.visibility = LinearLayout.GONE
                llOrderInfo.removeView(llMessengerGone)
                llOrderInfo.removeView(llAdressInfoGone)
                llOrderInfo.removeView(llTableID)
                llTableID.visibility = LinearLayout.INVISIBLE
                llOrderInfo.removeView(llPersonCount)
                llPersonCount.visibility = LinearLayout.INVISIBLE
            }
            // Refills the list that was cleared at the start of the try with the option list
            // loaded for this order.
            AppData.finalUpdatedPropertiesList.addAll(mealList)
            // For the header, REPOS flavors and WAITER use the Order label with the local id.
            // REMOTE uses the Sale label with the realOrderId of the remote record, or only the
            // state when no record is found. Every other flavor uses the Sale label with the local
            // id.
            if ((Constants.FlavorType.REPOS.description == BuildConfig.FLAVOR) || (Constants.FlavorType.REPOS_PLAY_STORE.description == BuildConfig.FLAVOR)) {
                txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Order) + " " + order.id + "\n ( " + orderTitle + " )"
            } else {
                if (Constants.FlavorType.REMOTE.description == BuildConfig.FLAVOR) {
                    val remoteUserOrder = (orderService as OrderServiceImpl).getRemoteUserOrder(order.id)
                    if (remoteUserOrder != null) {
                        val realOrderId = remoteUserOrder.realOrderId
                        txt_active_orders_info.text =
                            LoginActivity.getStringResources().getString(R.string.Sale) + " " + realOrderId + " (\n " + orderTitle + " )"
                    } else {
                        txt_active_orders_info.text = " ( " + orderTitle + " )"
                    }
                } else {
                    if (Constants.FlavorType.WAITER.description == BuildConfig.FLAVOR) {
                        txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Order) + " " + order.id + "\n ( " + orderTitle + " )"
                    } else {
                        txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Sale) + " " + order.id + "\n ( " + orderTitle + " )"
                    }
                }
            }
            tvOrderState.text = orderTitle
            shareOrderDetailForm.title = txt_active_orders_info.text.toString()
            // The shared state line joins the label already in tvOrderStateTitle with the title
            // chosen above. That label comes from the layout or from initScreenTextsMarketPos.
            shareOrderDetailForm.orderState = tvOrderStateTitle.text.toString() + orderTitle
            if ((Constants.FlavorType.BUPOS_PLAY_STORE.description != BuildConfig.FLAVOR || (Constants.FlavorType.BUPOS.description != BuildConfig.FLAVOR))) {
                // The kitchen state is decided in this order. Completed, on-delivery and delivered
                // orders are shown as not related. Otherwise an order with no kitchen item is not
                // related, one with every kitchen item ready is all ready in reposred, and one
                // with any item fully ready is some ready in Orange. Anything else is shown as in
                // preparation.
                if (order.orderState == Constants.OrderState.ORDER_COMPLETED.code || order.orderState == Constants.OrderState.ONDELIVERY.code || order.orderState == Constants.OrderState.DELIVIRED.code) {
                    llKitchenState.visibility = LinearLayout.VISIBLE
                    tvKitchenState.text = getString(R.string.kitchen_state_not_related)
                    tvKitchenState.setTextColor(resources.getColor(R.color.Gray))
                } else {
                    if (isAllNotKitchenItem(orderMealList)) {
                        llKitchenState.visibility = LinearLayout.VISIBLE
                        tvKitchenState.text = getString(R.string.kitchen_state_not_related)
                        tvKitchenState.setTextColor(resources.getColor(R.color.Gray))
                    } else if (isAllOrderItemsReady(orderMealList)) {
                        llKitchenState.visibility = LinearLayout.VISIBLE
                        tvKitchenState.text = getString(R.string.kitchen_state_all_ready)
                        tvKitchenState.setTextColor(resources.getColor(R.color.reposred))
                    } else if (isThereAnyCompletedOrderItemsReady(orderMealList)) {
                        llKitchenState.visibility = LinearLayout.VISIBLE
                        tvKitchenState.text = getString(R.string.kitchen_state_some_ready)
                        tvKitchenState.setTextColor(resources.getColor(R.color.Orange))
                    } else {
                        llKitchenState.visibility = LinearLayout.VISIBLE
                        tvKitchenState.text = getString(R.string.kitchen_state_in_preparation)
                        tvKitchenState.setTextColor(resources.getColor(R.color.login_text_color))
                    }
                }
            }
            // The same order object is stored in orderForDeletion, AppData.finalUpdatedOrder and
            // AppData.updatedOrder, and its orderItemList is set to orderMealList. A change made
            // through one of them is seen through the others.
            orderForDeletion = order
            orderForDeletion!!.orderItemList = orderMealList
            AppData.finalUpdatedOrder = order
            AppData.finalUpdatedOrder.orderItemList = orderMealList
            AppData.updatedOrder = order
            // displayOrderDetailInfo sets AppData.screenState to ORDERS_ON_DETAIL, the counterpart
            // of the ORDERS_ON_VIEW state that clearScreen sets.
            displayOrderDetailInfo(orderMealList, mealList, orderItemList, editHistories, order.localIPAddress)
            // The package-state button shows only when finalOrderType equals the POCKET_ORDER
            // code. PREPARING offers deliver_order and leaves edit visible. ONDELIVERY and
            // DELIVIRED offer orderComplete with edit dimmed. Any other state hides the button and
            // dims edit.
            if (finalOrderType == Constants.OrderType.POCKET_ORDER.code) {
                btnSelectPackageState.visibility = View.VISIBLE
                if (order.orderState == Constants.OrderState.PREPARING.code) {
                    btnSelectPackageState.text = LoginActivity.getStringResources().getString(R.string.deliver_order)
                    btnEditOrder.visibility = View.VISIBLE
                } else if (order.orderState == Constants.OrderState.ONDELIVERY.code || order.orderState == Constants.OrderState.DELIVIRED.code) {
                    btnSelectPackageState.text = LoginActivity.getStringResources().getString(R.string.orderComplete)
                    setupUnauthorizedButton(btnEditOrder, requireContext())
                } else {
                    btnSelectPackageState.visibility = View.INVISIBLE
                    setupUnauthorizedButton(btnEditOrder, requireContext())
                }
            } else {
                btnSelectPackageState.visibility = View.GONE
            }
        } catch (t: Throwable) {
            logger.recordException("displayOrderDetail", Util.getErrorMsg(t), t)
        }
    }

    /**
     * Binds the item list adapter and rebuilds the edit history, one horizontal row per entry:
     * time or full stamp, a star, the detail text, and the user name in parentheses. llEditHis is
     * emptied first, so calling this again for another order replaces the rows. Every element of
     * editHistories must be an Order.EditHistory, or the map and the casts throw
     * ClassCastException.
     */
    fun displayOrderDetailInfo(orderItemProductList: ArrayList<Order.OrderItem>, orderItemOptionList: ArrayList<Any>, orderIProductList: ArrayList<Any>, editHistories: ArrayList<Any>, localIP: String?) {
        log.info("> displayOrderDetailInfo")
        AppData.screenState = Constants.AppScreenState.ORDERS_ON_DETAIL.code
        llEditHis.removeAllViews()
        val adapter = ActiveOrdersOrderDetailAdapter(requireActivity(), orderItemProductList, orderItemOptionList, orderIProductList)
        layoutgoneListView.adapter = adapter
        shareOrderDetailForm.orderItemList = orderItemProductList
        shareOrderDetailForm.orderItemOptionList = orderItemOptionList
        shareOrderDetailForm.editHistories = editHistories.map { it as Order.EditHistory }
        for (i in editHistories.indices) {
            // The rows are built with the context field, which holds the host activity assigned in
            // onAttach, so the fragment must be attached.
            val linearLayout = LinearLayout(context)
            val txtDate = TextView(context)
            val txtVerticalLine = TextView(context)
            val txtDescription = TextView(context)
            val txtUserName = TextView(context)
            txtDate.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            txtVerticalLine.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            txtDescription.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            txtUserName.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
            linearLayout.orientation = LinearLayout.HORIZONTAL
            llEditHis.orientation = LinearLayout.VERTICAL
            llEditHis.addView(linearLayout)
            linearLayout.addView(txtDate)
            linearLayout.addView(txtVerticalLine)
            linearLayout.addView(txtDescription)
            linearLayout.addView(txtUserName)
            val dst: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ")
            dst.timeZone = TimeZone.getDefault()
            // The same today rule as in displayOrderDetail applies: an entry completed today shows
            // its time with the report38 label, and an older entry shows the full stamp.
            val realTime: String = dst.format((editHistories[i] as Order.EditHistory).completed)
            val date = realTime.split(" ")[0]
            val time = realTime.split(" ")[1]
            val currentDate = dst.format(Date(System.currentTimeMillis())).split(" ")[0]
            if (currentDate == date) {
                txtDate.text = "$time (" + LoginActivity.getStringResources().getString(R.string.report38) + ")"
            } else {
                txtDate.text = realTime
            }
            txtVerticalLine.text = "*"
            // Only the first entry, and only when its detail equals the PARTIAL_PAID description,
            // gets the order's localIPAddress appended after an arrow.
            if (i == 0 && (editHistories[i] as Order.EditHistory).detail == Constants.OrderDetail.PARTIAL_PAID.description) {
                txtDescription.text = (editHistories[i] as Order.EditHistory).detail + " ->" + localIP
            } else {
                txtDescription.text = (editHistories[i] as Order.EditHistory).detail
            }
            // The user name comes from the entry's user history. When the selected order's
            // localIPAddress equals one of three fixed online source strings, every row shows the
            // matching online label instead.
            var userName = (userService as UserServiceImpl).getUserHistoryWithHID((editHistories[i] as Order.EditHistory).userHistoryId).userName
            if (orderselected != null) {
                if (orderselected?.localIPAddress == "Online order") {
                    userName = LoginActivity.getStringResources().getString(R.string.onlineorder)
                } else if (orderselected?.localIPAddress == "Online Cahs Table order") {
                    userName = LoginActivity.getStringResources().getString(R.string.onlinetableorder)
                } else if (orderselected?.localIPAddress == "Online Cahs Paket order") {
                    userName = LoginActivity.getStringResources().getString(R.string.onlinecashorder)
                }
            }
            txtUserName.text = "( $userName )"
            txtVerticalLine.setPadding(5, 0, 5, 0)
            txtDescription.setPadding(5, 0, 5, 0)
            txtDate.textSize = 11f
            txtVerticalLine.textSize = 11f
            txtDescription.textSize = 11f
            txtUserName.textSize = 11f
        }
    }

    /**
     * Undoes setupUnauthorizedButton: the button gets full alpha, becomes enabled, and gets an
     * ActiveOrdersClickListener in place of the UnauthorizedClickListener. enableEditOrderBtn
     * below does the same for the edit button with its own listener code.
     */
    fun enableCancelOrderBtn() {
        btnCancelOrderActive.visibility = View.VISIBLE
        btnCancelOrderActive.alpha = 1f
        btnCancelOrderActive.isEnabled = true
        btnCancelOrderActive.setOnClickListener(ActiveOrdersClickListener(this, 9))
    }

    fun enableEditOrderBtn() {
        btnEditOrder.visibility = View.VISIBLE
        btnEditOrder.alpha = 1f
        btnEditOrder.isEnabled = true
        btnEditOrder.setOnClickListener(ActiveOrdersClickListener(this, 8))
    }

    /**
     * Builds the trace dialog from dialog_2_trace_order_button. When the
     * IS_ONLINE_ORDER_TRACE_OPEN setting is "1", the switch is on and the share and go-to-orders
     * buttons show. When the setting is missing or has any other value, the switch is off, only
     * the close button shows, and the title asks to open the system.
     */
    fun goOnlineTraceOrdersDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        val dialogView = layoutInflater.inflate(R.layout.dialog_2_trace_order_button, null)
        builder.setView(dialogView)
        val switchOnline: SwitchMaterial = dialogView.findViewById(R.id.switchOnline)
        val dialogTittle: TextView = dialogView.findViewById(R.id.txtMessage)
        val confirmButton: Button = dialogView.findViewById(R.id.confirm_button)
        val cancelButton: Button = dialogView.findViewById(R.id.cancel_button)
        val closeButton: Button = dialogView.findViewById(R.id.cancel)
        switchOnline.visibility = View.VISIBLE
        confirmButton.setText(R.string.share)
        cancelButton.setText(R.string.goOnlineOrdes)
        dialogTittle.setText(R.string.goOnlineOrdersTitle)
        if ((settingsService as SettingsServiceImpl).getValue("IS_ONLINE_ORDER_TRACE_OPEN") != null) {
            if ((settingsService as SettingsServiceImpl).getValue("IS_ONLINE_ORDER_TRACE_OPEN") == "1") {
                switchOnline.isChecked = true
                switchOnline.thumbDrawable.setColorFilter(ContextCompat.getColor(requireContext(), R.color.login_text_color), PorterDuff.Mode.SRC_IN)
                confirmButton.visibility = View.VISIBLE
                cancelButton.visibility = View.VISIBLE
                closeButton.visibility = View.GONE
                dialogTittle.text = LoginActivity.getStringResources().getString(R.string.onlinetraceopendialogtittle) + "\n" + LoginActivity.getStringResources().getString(R.string.closeview)
            } else {
                switchOnline.thumbDrawable.setColorFilter(ContextCompat.getColor(requireContext(), R.color.Gray), PorterDuff.Mode.SRC_IN)
                switchOnline.isChecked = false
                confirmButton.visibility = View.GONE
                cancelButton.visibility = View.GONE
                closeButton.visibility = View.VISIBLE
                dialogTittle.setText(R.string.openOnlineTraceSystemDialogTitle)
            }
        } else {
            switchOnline.thumbDrawable.setColorFilter(ContextCompat.getColor(requireContext(), R.color.Gray), PorterDuff.Mode.SRC_IN)
            switchOnline.isChecked = false
            confirmButton.visibility = View.GONE
            cancelButton.visibility = View.GONE
            closeButton.visibility = View.VISIBLE
            dialogTittle.setText(R.string.openOnlineTraceSystemDialogTitle)
        }
        (settingsService as SettingsServiceImpl).insertOrUpdate("SendReportEnable", "1")
        val dialog: AlertDialog = builder.create()
        dialog.setCancelable(true)
        switchOnline.setOnCheckedChangeListener(OnlineTraceSwitchListener(this, switchOnline, dialog))
        // The orders page address is built from the ONLINE_RESTAURANT_DOMAIN setting. Both buttons
        // receive it, and the last listener argument tells them apart.
        val ordersUrl = "http://" + (settingsService as SettingsServiceImpl).getValue("ONLINE_RESTAURANT_DOMAIN") + "/admin/orders"
        confirmButton.setOnClickListener(OnlineTraceLinkListener(this, ordersUrl, dialog, 0))
        cancelButton.setOnClickListener(OnlineTraceLinkListener(this, ordersUrl, dialog, 1))
        closeButton.setOnClickListener(AlertDialogDismissClickListener(dialog, 3))
        dialog.show()
    }

    /**
     * Never takes the back press, so the host handles it.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Stores the host activity in the context field, not the Context argument. requireActivity()
     * succeeds here because super.onAttach has already run.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = requireActivity()
    }

    /**
     * Takes the services from the application component and builds the tab list. The service
     * assignments run outside the try, so a missing component makes onCreate itself throw. A
     * failure inside the try is logged and shown, and the tab list may then be left partial.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log.info("OnCreate Started")
        AppData.screenState = Constants.AppScreenState.ORDERS_ON_VIEW.code
        userService = (AppData.mainApplication.component as DaggerAppComponent).userService
        mealService = (AppData.mainApplication.component as DaggerAppComponent).mealService
        settingsService = (AppData.mainApplication.component as DaggerAppComponent).settingsService
        orderService = (AppData.mainApplication.component as DaggerAppComponent).orderService
        tableService = (AppData.mainApplication.component as DaggerAppComponent).tableService
        (AppData.mainApplication.component as DaggerAppComponent).mealCategoryService
        (AppData.mainApplication.component as DaggerAppComponent).stockHistoryService
        pocketOrderService = (AppData.mainApplication.component as DaggerAppComponent).pocketOrderService
        (AppData.mainApplication.component as DaggerAppComponent).restaurantDataService
        (AppData.mainApplication.component as DaggerAppComponent).cloudOperationService
        (AppData.mainApplication.component as DaggerAppComponent).recordDbOperationService
        userLicenseService = (AppData.mainApplication.component as DaggerAppComponent).userLicenseService
        subscriptionManagementService = SubscriptionManagementService()
        try {
            context = requireActivity()
            activeOrdersPresenter = QuickOrderPresenter(
                12,
                ActiveOrdersInteractor(),
                this
            )
            // Tab order for REPOS, REPOS_PLAY_STORE and WAITER: All, table, address, restaurant,
            // pocket, lending. For other flavors: All, cash, credit card, cash and credit,
            // address, lending. Index 2 of the first list and index 4 of the second both hold
            // Order_To_Address.
            if ((Constants.FlavorType.REPOS.description == BuildConfig.FLAVOR) || (Constants.FlavorType.REPOS_PLAY_STORE.description == BuildConfig.FLAVOR) || (Constants.FlavorType.WAITER.description == BuildConfig.FLAVOR)) {
                mTabs.add(
                    SamplePagerItem(
                        LoginActivity.getStringResources().getString(R.string.All),
                        Color.rgb(13, 95, 145)
                    )
                )
                mTabs.add(
                    SamplePagerItem(
                        LoginActivity.getStringResources().getString(R.string.tableOrderInfo),
                        Color.rgb(13, 95, 145)
                    )
                )
                mTabs.add(
                    SamplePagerItem(
                        LoginActivity.getStringResources().getString(R.string.Order_To_Address),
                        Color.rgb(13, 95, 145)
                    )
                )
                mTabs.add(
                    SamplePagerItem(
                        LoginActivity.getStringResources().getString(R.string.Order_To_Restaurant),
                        Color.rgb(13, 95, 145)
                    )
                )
                mTabs.add(
                    SamplePagerItem(
                        LoginActivity.getStringResources().getString(R.string.Order_To_Pocket),
                        Color.rgb(13, 95, 145)
                    )
                )
                mTabs.add(
                    SamplePagerItem(
                        LoginActivity.getStringResources().getString(R.string.Order_To_Lending),
                        Color.rgb(13, 95, 145)
                    )
                )
            } else {
                mTabs.add(
                    SamplePagerItem(
                        LoginActivity.getStringResources().getString(R.string.All),
                        Color.rgb(13, 95, 145)
                    )
                )
                mTabs.add(
                    SamplePagerItem(
                        LoginActivity.getStringResources().getString(R.string.Cash),
                        Color.rgb(13, 95, 145)
                    )
                )
                mTabs.add(
                    SamplePagerItem(
                        LoginActivity.getStringResources().getString(R.string.Credit_Card),
                        Color.rgb(13, 95, 145)
                    )
                )
                mTabs.add(
                    SamplePagerItem(
                        LoginActivity.getStringResources().getString(R.string.Order_CashCredit),
                        Color.rgb(13, 95, 145)
                    )
                )
                mTabs.add(
                    SamplePagerItem(
                        LoginActivity.getStringResources().getString(R.string.Order_To_Address),
                        Color.rgb(13, 95, 145)
                    )
                )
                mTabs.add(
                    SamplePagerItem(
                        LoginActivity.getStringResources().getString(R.string.Order_To_Lending),
                        Color.rgb(13, 95, 145)
                    )
                )
            }
        } catch (e: Throwable) {
            log.error("onCreate error. " + Util.getErrorAndShowMsg(e, requireActivity()))
        }
        // Keeps this instance, with all its fields, across configuration changes instead of
        // creating a new one.
        retainInstance = true
    }

    /**
     * Every fragment transition uses the platform fade in on enter and fade out on exit, whatever
     * transit and nextAnim say.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        log.info("> onCreateAnimation")
        return AnimationUtils.loadAnimation(requireActivity(), if (enter) android.R.anim.fade_in else android.R.anim.fade_out)
    }

    /**
     * Inflates the layout, binds the view fields, fills the totals for the All tab and wires each
     * click listener with its own ActiveOrdersClickListener code. It then registers this fragment
     * for cash, cloud sync and printer events. One try covers all of it: a failure stops at that
     * point, later fields stay unset and later listeners unattached, and the view is still
     * returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_active_orders, container, false)
        log.info("> onCreateView")
        try {
            val spnSortingType = view.findViewById<Spinner>(R.id.spnSortingType)
            txt_active_completed_time = view.findViewById(R.id.txt_active_completed_time)
            txt_active_user_name = view.findViewById(R.id.txt_active_user_name)
            tvOrderState = view.findViewById(R.id.tvOrderState)
            totalPrice1 = view.findViewById(R.id.totalPrice1)
            btnCancelActive = view.findViewById(R.id.btnCancelActive)
            btnPrint = view.findViewById(R.id.btnPrint)
            txt_active_orders_info = view.findViewById(R.id.txt_active_orders_info)
            ll_active_visibility = view.findViewById(R.id.ll_active_visibility)
            btnCancelOrderActive = view.findViewById(R.id.btnCancelOrderActive)
            layoutgoneListView = view.findViewById(R.id.layoutgoneListView)
            btnEditOrder = view.findViewById(R.id.btnEditOrder)
            btnSelectPackageState = view.findViewById(R.id.btnSelectPackageState)
            price_info = view.findViewById(R.id.price_info)
            llgoneDis = view.findViewById(R.id.llgoneDis)
            llgoneDistotal = view.findViewById(R.id.llgoneDistotal)
            discountActiveprice = view.findViewById(R.id.discountActiveprice)
            totalPrice = view.findViewById(R.id.totalPrice)
            totalAfterDisPrice = view.findViewById(R.id.totalAfterDisPrice)
            txtOrderType = view.findViewById(R.id.txrOrderType)
            llEditHis = view.findViewById(R.id.layoutgoneEditHis)
            llMessengerGone = view.findViewById(R.id.llMessengerGone)
            txrMessengerName = view.findViewById(R.id.txrMessengerName)
            llAdressInfoGone = view.findViewById(R.id.llAdressInfoGone)
            txtAdressInfo = view.findViewById(R.id.txtAdressInfo)
            llDisRef = view.findViewById(R.id.llDisRef)
            txt_dis_ref = view.findViewById(R.id.txt_dis_ref)
            val imgshare = view.findViewById<ImageButton>(R.id.imgshare)
            llShareDetail = view.findViewById(R.id.llShareOrder)
            llInfo = view.findViewById(R.id.llInfo)
            llCustomerNameInfoGone = view.findViewById(R.id.llCustomerNameInfoGone)
            tvCustomerNameInfo = view.findViewById(R.id.tvCustomerNameInfo)
            llOrderNote = view.findViewById(R.id.llOrderNote)
            txtOrderNote = view.findViewById(R.id.txtOrderNote)
            llOrderNumber = view.findViewById(R.id.llOrderNumber)
            txtOrderNumber = view.findViewById(R.id.txtOrderNumber)
            llOrderInfo = view.findViewById(R.id.llOrderInfo)
            llUserOrderInfo = view.findViewById(R.id.llUserOrderInfo)
            llOrderState = view.findViewById(R.id.llOrderState)
            llKitchenState = view.findViewById(R.id.llKitchenState)
            llCreate = view.findViewById(R.id.llCreate)
            llOrderTip = view.findViewById(R.id.llOrderTip)
            llTableID = view.findViewById(R.id.llOrderTableId)
            txtOrderTableId = view.findViewById(R.id.txtOrderTableId)
            llPersonCount = view.findViewById(R.id.llPersonCount)
            txtPersonCount = view.findViewById(R.id.txtPersonCount)
            tvOrderer = view.findViewById(R.id.tvOrderer)
            tvOrderNote = view.findViewById(R.id.tvOrderNote)
            tvOrderType = view.findViewById(R.id.tvOrderType)
            tvOrderAddress = view.findViewById(R.id.tvOrderAddress)
            tvOrderStateTitle = view.findViewById(R.id.tvOrderStateTitle)
            tvKitchenState = view.findViewById(R.id.tvKitchenState)
            llmap = view.findViewById(R.id.llmap)
            imgmap = view.findViewById(R.id.imgmap)
            val txtOrderCount = view.findViewById<TextView>(R.id.txtOrderCount)
            txtPaymentInfo = view.findViewById(R.id.txtPaymetInfo)
            txtCancelledPaymentInfo = view.findViewById(R.id.txtCancelledPaymentInfo)
            llReport = view.findViewById(R.id.llReport)
            llgoneTax = view.findViewById(R.id.llgoneTax)
            tvTaxAmount = view.findViewById(R.id.tvTaxAmount)
            tvTaxName = view.findViewById(R.id.tvTaxName)
            // Must run before the back button of that alternate panel gets its listener below,
            // because this call is what assigns that button's field.
            initGetirYSOrderDetailViews(view)
            // The first totals use state 0 and the All tab title. This call needs txtPaymentInfo
            // and txtCancelledPaymentInfo, which are bound above.
            configureTxtPaymentInfo(0, LoginActivity.getStringResources().getString(R.string.All))
            val imgFilter = view.findViewById<ImageButton>(R.id.imgFilter)
            val fab = view.findViewById<FloatingActionButton>(R.id.fab)
            fab.visibility = FloatingActionButton.GONE
            initScreenTextsMarketPos()
            setPrintButtonState()
            val imgShareUrl: ImageButton
            btnbackGetirYS.setOnClickListener(ActiveOrdersClickListener(this, 0))
            imgFilter.setOnClickListener(ActiveOrdersClickListener(this, 10))
            // mLayout and imgShareUrl exist only in the phone layout. The panel starts disabled,
            // and displayOrderDetail enables and expands it.
            if (ScreenOrientationManager.isScreenSetForPhone()) {
                imgShareUrl = view.findViewById(R.id.imgShareUrl)
                mLayout = view.findViewById(R.id.sliding_layout)
                mLayout.addPanelSlideListener(ActiveOrdersPanelListener(this))
                mLayout.isEnabled = false
                imgShareUrl.setOnClickListener(ActiveOrdersClickListener(this, 11))
            } else {
                // On a tablet the panel (the totals, or the picked order's detail) stays open beside
                // the orders, in the right half of the screen, as on the stock and users screens.
                ScreenOrientationManager.holdPanelBeside(view.findViewById(R.id.sliding_layout))
            }
            llmap.setOnClickListener(ActiveOrdersClickListener(this, 1))
            imgmap.setOnClickListener(ActiveOrdersClickListener(this, 2))
            imgshare.setOnClickListener(ActiveOrdersClickListener(this, 3))
            fab.setOnClickListener(ActiveOrdersClickListener(this, 4))
            initiliazeOrderInfosView()
            btnPrint.setOnClickListener(ActiveOrdersClickListener(this, 5))
            // AppData.sortingType is reset to 1 each time the view is created.
            AppData.sortingType = 1
            (userService as UserServiceImpl).userList
            this.sortingTypes = resources.getStringArray(R.array.sortingTypes)
            this.selectedSortingType = spnSortingType.selectedItem.toString()
            // Registers this fragment as a CashActiveObserver with ActiveOrderSamplePagerItem.
            // onDataChanged is the callback through which a picked order reaches this fragment.
            ActiveOrderSamplePagerItem().registerObserver(this as CashActiveObserver?)
            val context = requireContext()
            val log = LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
            val log1 = LoggerFactory.getLogger(
                CloudDataSyncRepository::class.java
            )
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            val firestore = FirebaseFirestore.getInstance()
            val mainHandler = Handler(Looper.getMainLooper())
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val simpleDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // Each requireNotNull below throws IllegalArgumentException on a null value. That
            // jumps to the catch and skips every registration after it.
            val secure = Settings.Secure.getString(context.contentResolver, "android_id")
            requireNotNull(secure)
            val reposCloudDataSync = Constants.NotificationChannelsID.REPOS_CLOUD_DATA_SYNC.code
            val component = AppData.mainApplication.component
            requireNotNull(component)
            val mealService = component.mealService
            requireNotNull(mealService)
            val mealCategoryService = component.mealCategoryService
            requireNotNull(mealCategoryService)
            val customerService = component.customerService
            requireNotNull(customerService)
            val tableService = component.tableService
            requireNotNull(tableService)
            val onlineTableOrderService = component.onlineSyncTableService
            requireNotNull(onlineTableOrderService)
            val restaurantDataService = component.restaurantDataService
            requireNotNull(restaurantDataService)
            val propertyService = component.propertyService
            requireNotNull(propertyService)
            val userService1 = component.userService
            requireNotNull(userService1)
            val settingsService = component.settingsService
            requireNotNull(settingsService)
            val tableCategoryService = component.tableCategoryService
            requireNotNull(tableCategoryService)
            val rezervationService = component.rezervationService
            requireNotNull(rezervationService)
            val orderService = component.orderService
            requireNotNull(orderService)
            val pocketOrderService = component.pocketOrderService
            requireNotNull(pocketOrderService)
            val cloudOperationService = component.cloudOperationService
            requireNotNull(cloudOperationService)
            val menuService = component.menuService
            requireNotNull(menuService)
            val expenseService = component.expenseService
            requireNotNull(expenseService)
            val printerSelectionService = component.printerSelectionService
            requireNotNull(printerSelectionService)
            val unitTypeService = component.unitTypeService
            requireNotNull(unitTypeService)
            val systemStatusService = component.systemStatusService
            requireNotNull(systemStatusService)
            val stockHistoryService = component.stockHistoryService
            requireNotNull(stockHistoryService)
            val playStoreManagerService = component.playStoreManagerService
            requireNotNull(playStoreManagerService)
            val userLicenseService = component.userLicenseService
            requireNotNull(userLicenseService)
            val subscriptionManagementService = SubscriptionManagementService()
            val log2 = LoggerFactory.getLogger(
                CloudDevicesSyncAndStatusServiceImp::class.java
            )
            val instance = FirebaseFirestore.getInstance()
            val firebaseAuth = FirebaseAuth.getInstance()
            val appComponent = AppData.mainApplication.component
            Objects.requireNonNull(appComponent)
            (appComponent as DaggerAppComponent).orderService
            val appComponent1 = AppData.mainApplication.component
            Objects.requireNonNull(appComponent1)
            (appComponent1 as DaggerAppComponent).settingsService
            val extras = HashMap<Any, Any?>()
            val cloudOperationFirebaseSyncServiceImp = CloudOperationsFirebaseSyncServiceImp()
            // Firestore accepts settings only before the instance has been used for anything else.
            // If it was already used, this assignment throws IllegalStateException and the catch
            // skips the rest.
            val settings = FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build()
            firestore.firestoreSettings = settings
            simpleDateFormat.timeZone = TimeZone.getDefault()
            // The global observer list is cleared before this fragment is added, so afterwards it
            // is the only cloud sync observer. onDataChangedFromCloudSync then clears the screen
            // when orders change.
            AppData.mCloudSyncObservers.clear()
            AppData.mCloudSyncObservers.add(this)
            // A new USBPrinter registers this fragment. The PrinterObserver callback of this class
            // is onDataChangedForPrinterPermission.
            val usbPrinter = USBPrinter()
            usbPrinter.registerObserver(this)
            spnSortingType.onItemSelectedListener = ReportFragmentSpinnerListener(this, 1)
            btnSelectPackageState.setOnClickListener(ActiveOrdersClickListener(this, 6))
            btnCancelActive.setOnClickListener(ActiveOrdersClickListener(this, 7))
            // AppData.tableRefreshHandler is replaced by a main-thread handler whose messages go
            // to an ActiveOrdersCallback that holds this fragment.
            AppData.tableRefreshHandler =
                Handler(Looper.getMainLooper(), ActiveOrdersCallback(this))
            // The online trace flag works once: it is reset here, so the dialog opens at most once
            // each time the flag is set.
            if (AppData.isOnlineTraceOrderEnable) {
                val auth = FirebaseAuth.getInstance()
                if (auth != null) {
                    openOnlineTraceDialog()
                }
                AppData.isOnlineTraceOrderEnable = false
            }
        } catch (e: Throwable) {
            log.error("onCreateView error. " + Util.getErrorAndShowMsg(e, requireActivity()))
        }
        return view
    }

    /**
     * Shows the onlineOrderActive message with confirm and cancel buttons. Confirm is handled by
     * OnlineTraceConfirmListener, and cancel by AlertDialogDismissClickListener. Back also
     * dismisses the dialog.
     */
    fun openOnlineTraceDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_2button, null)
        builder.setView(dialogView)
        val dialogTittle: TextView = dialogView.findViewById(R.id.txtMessage)
        val confirmButton: Button = dialogView.findViewById(R.id.confirm_button)
        val cancelButton: Button = dialogView.findViewById(R.id.cancel_button)
        cancelButton.text = LoginActivity.getStringResources().getString(R.string.cancel)
        confirmButton.setText(R.string.confirm)
        dialogTittle.setText(R.string.onlineOrderActive)

        val dialog: AlertDialog = builder.create()
        dialog.setCancelable(true)
        confirmButton.setOnClickListener(OnlineTraceConfirmListener(this, dialog, 0))
        cancelButton.setOnClickListener(AlertDialogDismissClickListener(dialog, 2))
        dialog.show()
    }

    /**
     * Callback for a picked order. orderselected and pocketOrderselected are assigned before
     * displayOrderDetail because its helpers read them. dataList must be an ArrayList; any other
     * MutableList type throws ClassCastException at the cast.
     */
    override fun onDataChanged(o: Order, dataList: MutableList<Any>) {
        log.info(">onDataChanged-> displayOrderDetail(order,pocketOrder,orderMealList)")
        orderselected = o
        try {
            pocketOrderselected = pocketOrderService.getPocketOrderFromOrderId(o.id)
        } catch (e: ReposException) {
            logger.recordException("onDataChanged", Util.getErrorMsg(e), e)
        }
        displayOrderDetail(o, dataList as ArrayList<Order.OrderItem>)
        if (promptCOuntActiveOrders == 1) {
            if (!ScreenOrientationManager.isScreenSetForTablet) {
                if (AppData.isActiveOrderTutorial == "true") {
                    if ((Constants.FlavorType.REPOS_PLAY_STORE.description == BuildConfig.FLAVOR) ||
                        (Constants.FlavorType.REPOS.description == BuildConfig.FLAVOR)
                    ) {
                        promptCOuntActiveOrders++
                        throw NullPointerException()
                    }
                }
            }
        }
    }

    /**
     * Passes the activity, which is null when the fragment is detached, and the task string on to
     * USBPrinter.
     */
    override fun onDataChangedForPrinterPermission(task: String?) {
        USBPrinter.printAfterPermissionGranted(activity, task)
    }

    /**
     * Builds the pager and its tabs, and can jump to the address tab for an end-of-day warning. On
     * phones it also makes the root view take key events for back handling through
     * ReportFragmentKeyListener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        log.info("> onViewCreated Started")
        try {
            mViewPager = view.findViewById(R.id.view_pager_active_orders)
            adapter = KitchenFragmentPagerAdapter(this, childFragmentManager, 1)
            mViewPager.adapter = adapter
            // The end-of-day flag is cleared before use, so the jump happens only once. Index 4 in
            // the non-REPOS tab list and index 2 in the REPOS and WAITER list both hold
            // Order_To_Address.
            if (AppData.isEndofDayActiveOrderWarn) {
                AppData.isEndofDayActiveOrderWarn = false
                if ((Constants.FlavorType.BUPOS.description == BuildConfig.FLAVOR) ||
                    (Constants.FlavorType.BUPOS_PLAY_STORE.description == BuildConfig.FLAVOR)
                ) {
                    mViewPager.currentItem = 4
                } else {
                    mViewPager.currentItem = 2
                }
            }
            mViewPager.addOnPageChangeListener(LoginPageListener(this, 1))
            val mSlidingTabLayout: SlidingTabLayout = view.findViewById(R.id.sliding_tabs_active_orders)
            mSlidingTabLayout.setViewPager(mViewPager)
            // The swipe gesture is attached only when the layout has orderDetailScrollView and
            // onCreateView got far enough to bind ll_active_visibility.
            val osv = view.findViewById<View>(R.id.orderDetailScrollView)
            if (osv != null && this::ll_active_visibility.isInitialized) {
                val myGestureDetector = GestureDetector(requireContext(), ActiveOrdersGestureListener(this))
                osv.setOnTouchListener(QuickOrderTouchListener(myGestureDetector, 1))
            }
            mSlidingTabLayout.setCustomTabColorizer(ActiveOrdersTabColorizer(this))
        } catch (t: Throwable) {
            log.error("onViewCreated error. " + Util.getErrorAndShowMsg(t, requireActivity()))
        }
        // Outside the try: on phones the root view is made focusable and given focus so the key
        // listener receives key events, even if the pager setup failed.
        if (!ScreenOrientationManager.isScreenSetForTablet) {
            requireView().isFocusableInTouchMode = true
            requireView().requestFocus()
            requireView().setOnKeyListener(ReportFragmentKeyListener(this, 1))
        }
    }

    /**
     * Only changes to the order table reset the detail; other modules are ignored.
     */
    override fun onDataChangedFromCloudSync(responseReqID: Long, module: String) {
        if (module == Constants.TableName.ORDER.description) {
            clearScreen()
        }
    }

    /**
     * Looks up the alternate order detail layout. Only its container and its back button are kept
     * in fields: clearScreen and displayOrderDetail hide the container, and onCreateView attaches
     * the back listener right after this call.
     */
    fun initGetirYSOrderDetailViews(view: View) {
        ll_active_visibility_getir_ys = view.findViewById(R.id.ll_active_visibility_getir_ys)
        val llschOrderDate = view.findViewById<LinearLayout>(R.id.llschOrderGetirYS)
        val llDiscount = view.findViewById<LinearLayout>(R.id.llDiscountGetirYS)
        val txtOrderNo = view.findViewById<TextView>(R.id.txtOrderNoGetirYS)
        val txtOrderDate = view.findViewById<TextView>(R.id.txtOrderDateGetirYS)
        val txtOrderNote = view.findViewById<TextView>(R.id.txtOrderNoteGetirYS)
        val txtDeliverType = view.findViewById<TextView>(R.id.txtDeliverTypeGetirYS)
        val txtPaymentMethod = view.findViewById<TextView>(R.id.txtPaymentMethodGetirYS)
        val txtAdress = view.findViewById<TextView>(R.id.txtAdressGetirYS)
        val txtName = view.findViewById<TextView>(R.id.txtNameGetirYS)
        val txtPhone = view.findViewById<TextView>(R.id.txtPhoneGetirYS)
        val txtSchDate = view.findViewById<TextView>(R.id.txtSchDateGetirYS)
        val txtOrderState = view.findViewById<TextView>(R.id.txtOrderSateGetirYS)
        val txtSubTotalPrice = view.findViewById<TextView>(R.id.txtSubTotalPriceGetirYS)
        val txtDiscountAmount = view.findViewById<TextView>(R.id.txtDiscountAmountGetirYS)
        val txtTotalPrice = view.findViewById<TextView>(R.id.txtTotalPriceGetirYS)
        val listViewOrderItems = view.findViewById<ListView>(R.id.layoutgoneListViewGetirYS)
        btnbackGetirYS = view.findViewById(R.id.btnbackGetirYS)
        val llcourier = view.findViewById<LinearLayout>(R.id.llcourierGetirYS)
    }

    /**
     * Does nothing while the fragment is detached. When checkWaiterSubState fails, it calls show
     * with fromDb set to true only for a user whose roleCode equals the ADMIN description, and
     * false for other roles or when there is no user.
     */
    fun showWaiterSubAlert() {

        if (activity != null) {
            val orderCount = (settingsService as SettingsServiceImpl).orderCount
            var result = false
            result = checkWaiterSubState()
            if (!result) {
                val user = AppData.user
                var fromDb = false
                if (user != null) {
                    if (user.roleCode == Constants.RoleCode.ADMIN.description) {
                        fromDb = true
                    }
                }
                show(requireActivity(), layoutInflater, settingsService, fromDb, AppData.masterMail, false)
            }

        }
    }

    /**
     * Sets the print, edit and cancel buttons for an order. Print depends on orderselected: with
     * no items or no MANUAL_PRINT right it is dimmed. Then the first matching rule wins: a table
     * order in state 3, a completed table order checked against the table rights, a MERGED or
     * LINKED order with both buttons dimmed, and otherwise the EDIT_ORDERS and CANCEL_ORDERS
     * rights.
     */
    fun setButtonStates(order: Order) {
        if (orderselected != null) {
            var orderItemList = (orderService as OrderServiceImpl).getOrderItemListByOrderId(orderselected!!.id)
            if (orderItemList.size <= 0) {
                btnPrint.isEnabled = false
                btnPrint.alpha = 0.5f
            } else {
                val AuthorizeToPrint = (userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.MANUAL_PRINT.code, AppData.user.id)

                if (!AuthorizeToPrint) {
                    btnPrint.isEnabled = false
                    btnPrint.alpha = 0.5f
                } else {
                    btnPrint.isEnabled = true
                    btnPrint.alpha = 1f
                }
            }
        }

        // For a type 3 order in state 3, the buttons are dimmed only when the live table's orderId
        // equals this order. The method returns either way, so otherwise the buttons keep the
        // state an earlier call gave them.
        if (order.orderType == 3 && order.orderState == 3) {
            val tableHistory = (tableService as TableServiceImpl).getTableHistoryWithHID(order.tableHistoryId)
            val localTable = (tableService as TableServiceImpl).getTable(tableHistory.tableId)
            val isSameOrder = (localTable.orderId == order.id)

            if (isSameOrder) {
                btnCancelOrderActive.alpha = 0.5f
                btnCancelOrderActive.setOnClickListener(UnauthorizedClickListener(requireContext(), 1))
                btnEditOrder.alpha = 0.5f
                btnEditOrder.setOnClickListener(UnauthorizedClickListener(requireContext(), 1))
            }
            return
        }

        if (order.orderType == 3 && order.orderState == Constants.OrderState.ORDER_COMPLETED.code) {
            val AuthorizeEditTableOrder = (userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.EDIT_TABLE_ORDERS.code, AppData.user.id)

            if (!AuthorizeEditTableOrder) {
                setupUnauthorizedButton(btnEditOrder, requireContext())
            } else {
                enableEditOrderBtn()
            }

            val AuthorizeCancelTableOrder = (userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.CANCEL_TABLE_ORDERS.code, AppData.user.id)

            if (!AuthorizeCancelTableOrder) {
                setupUnauthorizedButton(btnCancelOrderActive, requireContext())
            } else {
                if (order.orderState == Constants.OrderState.DELETED.code) {
                    btnEditOrder.alpha = 0.5f
                    btnEditOrder.setOnClickListener(UnauthorizedClickListener(requireContext(), 0))
                } else {
                    enableCancelOrderBtn()
                }
            }
            return
        }

        if (order.orderState == Constants.OrderState.MERGED.code) {
            setupUnauthorizedButton(btnCancelOrderActive, requireContext())
            setupUnauthorizedButton(btnEditOrder, requireContext())
            return
        }
        if (order.orderState == Constants.OrderState.LINKED.code) {
            setupUnauthorizedButton(btnCancelOrderActive, requireContext())
            setupUnauthorizedButton(btnEditOrder, requireContext())
            return
        }

        // General rule: without EDIT_ORDERS the edit button is dimmed with code 2 through
        // setupUnauthorizedButton. With the right, a DELETED order is dimmed with
        // UnauthorizedClickListener code 0, and any other order gets the working button. The
        // cancel block below follows the same pattern with CANCEL_ORDERS.
        val AuthorizeEditOrder = (userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.EDIT_ORDERS.code, AppData.user.id)

        if (!AuthorizeEditOrder) {
            setupUnauthorizedButton(btnEditOrder, requireContext())
        } else {
            if (order.orderState == Constants.OrderState.DELETED.code) {
                btnEditOrder.alpha = 0.5f
                btnEditOrder.setOnClickListener(UnauthorizedClickListener(requireContext(), 0))
            } else {
                enableEditOrderBtn()
            }
        }

        val AuthorizeCancelOrder = (userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.CANCEL_ORDERS.code, AppData.user.id)

        if (!AuthorizeCancelOrder) {
            setupUnauthorizedButton(btnCancelOrderActive, requireContext())
        } else {
            if (order.orderState == Constants.OrderState.DELETED.code) {
                btnCancelOrderActive.alpha = 0.5f
                btnCancelOrderActive.setOnClickListener(UnauthorizedClickListener(requireContext(), 0))
            } else {
                enableCancelOrderBtn()
            }
        }
    }

    /**
     * The printer check runs first and can enable the button. The MANUAL_PRINT check after it can
     * only disable it, so both checks must pass for the print button to be enabled.
     */
    fun setPrintButtonState() {

        if (AppData.printerTypeCash == "NO Printer_Cash") {
            btnPrint.isEnabled = false
            btnPrint.alpha = 0.5f
        } else {
            btnPrint.isEnabled = true
            btnPrint.alpha = 1f
        }

        val AuthorizeToPrint = (userService as UserServiceImpl).isUserAuthorized(Constants.UserAuthorizations.MANUAL_PRINT.code, AppData.user.id)
        if (!AuthorizeToPrint) {
            btnPrint.isEnabled = false
            btnPrint.alpha = 0.5f
        }
    }

    /**
     * Shares only when a Firebase user is signed in; otherwise nothing happens. The text is the
     * traceorderwithlinktitle string followed directly by restaurantDomain.
     */
    fun shareOnlineOrderTrace(restaurantDomain: String) {
        val auth = FirebaseAuth.getInstance()
        if (auth.currentUser != null) {
            (settingsService as SettingsServiceImpl).insertOrUpdate("SendReportEnable", "1")
            val shareContent =
                getString(R.string.traceorderwithlinktitle) + restaurantDomain
            shareIntent(shareContent)
        }
    }

    /**
     * Sends plain text through the system chooser, with the shareorderDetail string as the
     * subject.
     */
    private fun shareIntent(shretext: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, LoginActivity.getStringResources().getString(R.string.shareorderDetail))
        intent.putExtra(Intent.EXTRA_TEXT, shretext)
        startActivity(Intent.createChooser(intent, LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)))
    }

    /**
     * BUPOS flavors get sale wording on the buttons, labels and header. Other flavors keep the
     * layout's own texts.
     */
    fun initScreenTextsMarketPos() {
        if (Constants.FlavorType.BUPOS_PLAY_STORE.description == BuildConfig.FLAVOR || Constants.FlavorType.BUPOS.description == BuildConfig.FLAVOR) {
            btnEditOrder.text = LoginActivity.getStringResources().getString(R.string.Sale_Edit)
            btnCancelOrderActive.text = LoginActivity.getStringResources().getString(R.string.Sale_Cancel)
            tvOrderer.text = LoginActivity.getStringResources().getString(R.string.Sale_User)
            tvOrderType.text = LoginActivity.getStringResources().getString(R.string.Sale_Type)
            tvOrderNote.text = LoginActivity.getStringResources().getString(R.string.Sale_Note)
            tvOrderStateTitle.text = LoginActivity.getStringResources().getString(R.string.Sale_State)
            tvOrderAddress.text = LoginActivity.getStringResources().getString(R.string.Sale_Address)
            txt_active_orders_info.text = LoginActivity.getStringResources().getString(R.string.Sale_Info)
        }
    }

    /**
     * Clears llOrderInfo and adds the shared rows in display order: number, created, user, kitchen
     * state (not on BUPOS flavors), state, tip, table, person count, note and discount reference.
     * addView throws for a view that still has another parent, so these rows must not sit anywhere
     * but in llOrderInfo. Rows used only by some order types are added by displayOrderDetail.
     */
    fun initiliazeOrderInfosView() {
        log.info("CashRegisterActiveOrders-> initiliazeOrderInfosView")
        llOrderInfo.removeAllViews()
        llOrderInfo.addView(llOrderNumber)
        llOrderInfo.addView(llCreate)
        llOrderInfo.addView(llUserOrderInfo)
        if (Constants.FlavorType.BUPOS_PLAY_STORE.description != BuildConfig.FLAVOR && Constants.FlavorType.BUPOS.description != BuildConfig.FLAVOR) {
            llOrderInfo.addView(llKitchenState)
        }
        llOrderInfo.addView(llOrderState)
        llOrderInfo.addView(llOrderTip)
        llOrderInfo.addView(llTableID)
        llOrderInfo.addView(llPersonCount)
        llOrderInfo.addView(llOrderNote)
        llOrderInfo.addView(llDisRef)
    }

    /**
     * Searches the running services for OnlineSystemServiceForeground by class name. The fragment
     * must be attached, because context!! throws otherwise. On Android 8.0 and later
     * getRunningServices reports only the caller's own services.
     */
    fun isMyServiceRunning(): Boolean {
        val manager: ActivityManager =
            context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (OnlineSystemServiceForeground::class.java.getName().equals(service.service.className)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true when at least one item has readyQuantity equal to quantity, and an item with
     * both at 0 counts as ready. Example: items at 2 of 3 and 1 of 1 give true at the first check,
     * while items at 0 of 2 and 1 of 3 give false.
     */
    fun isThereAnyCompletedOrderItemsReady(orderItems: ArrayList<Order.OrderItem>): Boolean {
        Log.i("OrderDebug", "🟨 isThereAnyCompletedOrderItemsReady started")

        // 🧩 1. Sistemde en az bir tamamen hazır ürün var mı?
        val hasFullyReadyItem = orderItems.any { it.readyQuantity == it.quantity }
        if (hasFullyReadyItem) {
            Log.i(
                "OrderDebug", "   ✅ Bir ürün tamamen hazır (erken dönüş). itemId: ${
                    orderItems.firstOrNull { it.readyQuantity == it.quantity }?.itemId
                }"
            )
            return true
        }

        // 🧩 2. Hiçbir ürün tamamen hazır değilse, her ürünü tek tek incele
        for (orderItem in orderItems) {
            // The loop runs only when the first check found no fully ready item. Here a type 1
            // item counts only when its meal from history exists and is not sent to the cash
            // printer.
            if (orderItem.type == 1) {
                val meal = (mealService as MealServiceImpl).getMealFromHistory(orderItem.itemId, orderItem.itemHistoryId)

                if (meal != null && meal.printerSelection != Constants.MealPrinterSelection.CASH_PRINTER.code) {
                    if (orderItem.readyQuantity == orderItem.quantity) {
                        Log.i("OrderDebug", "   ✅ Mutfak ürünü hazır. itemId: ${orderItem.itemId}")
                        return true
                    }
                }
            } else {
                // Normal ürünlerde yine aynı kontrol
                if (orderItem.readyQuantity == orderItem.quantity) {
                    Log.i("OrderDebug", "   ✅ Normal ürün hazır. itemId: ${orderItem.itemId}")
                    return true
                }
            }
        }

        Log.i("OrderDebug", "❌ Hiçbir ürün tamamen hazır değil.")
        return false
    }



    /**
     * Returns false at the first item that is not fully ready. Type 1 items whose meal is missing
     * or goes to the cash printer are skipped, and an empty list returns true. Example: a
     * cash-printer meal at 0 of 2 plus a kitchen meal at 2 of 2 gives true; adding a non-type-1
     * item at 1 of 2 gives false.
     */
    fun isAllOrderItemsReady(orderItems: ArrayList<Order.OrderItem>): Boolean {
        Log.i("OrderDebug", "🟦 isAllOrderItemsReady started")

        for (orderItem in orderItems) {
            Log.i("OrderDebug", "🔍 Checking itemId: ${orderItem.itemId}, type: ${orderItem.type}")

            if (orderItem.type == 1) {
                val meal = (mealService as MealServiceImpl).getMealFromHistory(orderItem.itemId, orderItem.itemHistoryId)

                if (meal != null) {
                    Log.i("OrderDebug", "   🍽️ Meal found. Printer selection: ${meal.printerSelection}")

                    if (meal.printerSelection != Constants.MealPrinterSelection.CASH_PRINTER.code) {
                        when {
                            orderItem.readyQuantity != orderItem.quantity -> {
                                Log.w("OrderDebug", "   ❌ Mutfak ürünü hazır değil -> ready: ${orderItem.readyQuantity}, total: ${orderItem.quantity}")
                                return false
                            }
                            else -> {
                                Log.i("OrderDebug", "   ✅ Mutfak ürünü hazır")
                            }
                        }
                    } else {
                        Log.i("OrderDebug", "   🟡 Mutfak dışı (cash printer) -> yok sayılıyor")
                    }
                } else {
                    Log.w("OrderDebug", "   ⚠️ Meal null geldi!")
                }

            } else {
                when {
                    orderItem.readyQuantity != orderItem.quantity -> {
                        Log.w("OrderDebug", "   ❌ Normal ürün hazır değil -> ready: ${orderItem.readyQuantity}, total: ${orderItem.quantity}")
                        return false
                    }
                    else -> {
                        Log.i("OrderDebug", "   ✅ Normal ürün hazır")
                    }
                }
            }
        }

        Log.i("OrderDebug", "🟩 isAllOrderItemsReady result: true")
        return true
    }


    /**
     * Returns false as soon as one type 1 item has a meal that is not on the cash printer. Items
     * of other types, and type 1 items whose meal is missing, never count as kitchen items. An
     * empty list returns true, which displayOrderDetail checks before the readiness tests and
     * shows as not related.
     */
    fun isAllNotKitchenItem(orderItems: ArrayList<Order.OrderItem>): Boolean {
        Log.i("OrderDebug", "🟪 isAllNotKitchenItem started")

        for (orderItem in orderItems) {
            if (orderItem.type == 1) {
                val meal = (mealService as MealServiceImpl).getMealFromHistory(orderItem.itemId, orderItem.itemHistoryId)

                if (meal != null) {
                    Log.i(
                        "OrderDebug",
                        "   🔍 itemId: ${orderItem.itemId}, printerSelection: ${meal.printerSelection}"
                    )

                    when {
                        meal.printerSelection != Constants.MealPrinterSelection.CASH_PRINTER.code -> {
                            Log.i("OrderDebug", "   ❌ Mutfak ürünü bulundu.")
                            return false
                        }
                    }
                }
            }
        }

        Log.i("OrderDebug", "✅ Siparişte mutfak ürünü yok.")
        return true
    }

    /**
     * Position of the selected row in the list of the current tab; -1 when no row is selected.
     */
    val lastAdapterPosition: Int
        get() = ActiveOrderSamplePagerItem.selectedActiveOrderId

    /** One tab of the pager: its title and indicator colour. */
    class SamplePagerItem(@JvmField val mTitle: CharSequence, @JvmField val mIndicatorColor: Int)

    /**
     * Static members shared by every instance of the fragment.
     */
    companion object {
        /**
         * Order type of the last order shown. The type branches of displayOrderDetail write it,
         * with type 6 writing 2, and the package-state check at the end of that method reads it.
         */
        @JvmField
        var finalOrderType: Int = 0
        /**
         * SLF4J logger used for the info and error lines of this class.
         */
        @JvmField
        val log: Logger = LoggerFactory.getLogger(ActiveOrdersFragment::class.java)
        /**
         * LoggerUtil wrapper; displayOrderDetail and onDataChanged send caught exceptions through
         * its recordException.
         */
        @JvmField
        val logger = LoggerUtil(ActiveOrdersFragment::class.java)
        /**
         * Counter for the active orders tutorial prompt; onDataChanged checks it and raises it.
         */
        @JvmField
        var promptCOuntActiveOrders: Int = 0

        /**
         * Dims a button to half alpha and sends its clicks to UnauthorizedClickListener with code
         * 2. The button stays enabled, so taps still reach that listener. enableCancelOrderBtn and
         * enableEditOrderBtn undo this.
         */
        @JvmStatic
        fun setupUnauthorizedButton(button: Button, context: Context) {
            button.alpha = 0.5f
            button.setOnClickListener(UnauthorizedClickListener(context, 2))
        }
    }
}
