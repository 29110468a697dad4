package com.fenmeria.activity

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceFragmentCompat
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.fenmeria.activity.activeorders.ActiveOrdersFragment
import com.fenmeria.activity.customermanagement.CustomerManagementFragment
import com.fenmeria.activity.expensemanagement.ExpenseManagementFragment
import com.fenmeria.activity.general.AboutFragment
import com.fenmeria.activity.general.HelpFragment
import com.fenmeria.activity.general.TableRezervationFragment
import com.fenmeria.activity.mealmanagement.MealManagementFragment
import com.fenmeria.activity.onlineorders.OnlineOrdersFragment
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.report.ReportFragment
import com.fenmeria.activity.settings.CashUserSettingsFragment
import com.fenmeria.activity.stockmanagement.StockStatusFragment
import com.fenmeria.activity.tableorders.TableOrdersFragment
import com.fenmeria.cashObserver.CashRefreshObserver
import com.fenmeria.cashObserver.ChatObserver
import com.fenmeria.cashObserver.CloudAdmonitionObserver
import com.fenmeria.cashObserver.CloudSyncActivityObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cashObserver.KitchenActionObserver
import com.fenmeria.cashObserver.NotificationWarnObserver
import com.fenmeria.cashObserver.WaiterActionObserver
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.PreferenceServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.services.UserService
import com.fenmeria.services.UserServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import kotlin.math.MathKt

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Hosts the drawer screens and implements the observer interfaces. displayView maps each drawer
 * position to a fragment, a dialog or a switch to the login screen.
 */
class CashierUserActivity : IdleStateCheckFragmentAppCompactActivity(), NavigationView.OnNavigationItemSelectedListener, WaiterActionObserver, KitchenActionObserver, CashRefreshObserver, CloudSyncActivityObserver, ChatObserver, CloudAdmonitionObserver, NotificationWarnObserver, InternetConnectionObserver, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback  {

    /**
     * displayView reads toolbar.rootView, so this must be initialized before the first call, or
     * the lateinit access throws.
     */
    lateinit var toolbar: Toolbar
    lateinit var navigationView: NavigationView

    /**
     * Use sites cast this to SettingsServiceImpl, so any other implementation throws
     * ClassCastException inside displayView.
     */
    lateinit var settingsService: SettingsService
    /**
     * Use sites cast this to UserServiceImpl for the authorization checks; any other
     * implementation throws ClassCastException.
     */
    lateinit var userService: UserService

    /**
     * Marks the drawer item for the given screen position, sets the toolbar icon and title
     * and shows the matching fragment.
     */
    fun displayView(position: Int) {
        val startTime = System.currentTimeMillis()
        var fragment: Fragment? = null
        var preferenceFragment: CashUserSettingsFragment? = null
        var stockStatusFragment: StockStatusFragment? = null
        // The menu icon and title live in the toolbar's root view, not in the current fragment, so
        // they survive fragment replacement.
        val rootView: View = toolbar.rootView

        val imgMenu: ImageView = rootView.findViewById(R.id.imgMenu)
        val txtMenu = rootView.findViewById<TextView>(R.id.txtTitle)


        val menu = navigationView.menu

        unCheckAllMenuItems(menu)

        // A missing value keeps the current ORDERSIZELIMITGIFT. A non-numeric value makes toInt
        // throw here, before the try block below, so the exception leaves displayView.
        if ((settingsService as SettingsServiceImpl).getValue("ORDERSIZELIMITGIFT") != null)
            Constants.ORDERSIZELIMITGIFT =
                (settingsService as SettingsServiceImpl).getValue("ORDERSIZELIMITGIFT")!!.toInt()

        // This is recomputed on every call from the current gift value, so a changed setting
        // applies at the next navigation. For example, 100 without the gift plus a gift of 50
        // gives 150.
        Constants.ORDERSIZELIMITPLAYSTORE =
            Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT + Constants.ORDERSIZELIMITGIFT

        //region MEMORY CHECK LOG
        val mi = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(mi)
        // Shifting right by 20 turns bytes into mebibytes, so 3221225472 bytes becomes 3072.
        val availableMegs = mi.availMem shr 20

        log.info("Bellek Durumu ${availableMegs.toDouble()}")
        log.info("Wifiname" + getWifiName(this))
        //endregion

        try {
            // Unknown positions fall into the empty else branch and change nothing apart from the
            // menu unchecking done above.
            when (position) {
                0 -> {

                    if (!(userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code, AppData.user.id
                        )
                    ) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                        // A denied user gets no fragment, so the swap block below is skipped and
                        // the current screen stays.
                        fragment = null
                    } else {
                        AppData.screenState = Constants.AppScreenState.ORDERS_ON_VIEW.code
                        AppData.fragmentPos = 0
                        fragment = ActiveOrdersFragment()
                        imgMenu.background =
                            ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_waiter_menu, MathKt.get().getTheme())

                        // If no flavor description matches "buposPlay", txtMenu keeps the title of
                        // the previous screen while the icon still changes.
                        if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.REPOS.description) {
                            txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_orders)
                        } else if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS.description) {
                            txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.sales)
                        }
                        // This toggles the item rather than setting it. It ends up checked only if
                        // unCheckAllMenuItems above left it unchecked.
                        menu.findItem(R.id.menu_orders).isChecked =
                            !menu.findItem(R.id.menu_orders).isChecked
                    }
                    // Unlike positions 15 and 10, this event is logged whether or not the user was
                    // authorized.
                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_sales", eventState)
                }

                // The password dialog does not replace the current fragment or change fragmentPos.
                1 -> {
                    showChangePasswordDialog()

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cash_register_change_password", eventState)
                }

                // In this branch the analytics event is logged only when the user is authorized.
                15 -> if (!(userService as UserServiceImpl).isUserAuthorized(
                        Constants.UserAuthorizations.EXPENSE_REVIEW.code, AppData.user.id
                    )
                ) {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.Toast4),
                        Toast.LENGTH_LONG
                    ).show()
                    fragment = null
                } else {
                    AppData.fragmentPos = 15
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    fragment = ExpenseManagementFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.expenses, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_expense)
                    menu.findItem(R.id.menu_expense).isChecked =
                        !menu.findItem(R.id.menu_expense).isChecked

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_expenses", eventState)
                }

                8 -> {
                    logger.userAction("HIZLI SIPARIS sekmesi secildi")
                    AppData.fragmentPos = 8
                    AppData.screenState = Constants.AppScreenState.QUICKORDER.code
                    fragment = QuickOrderFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.fastmeals, MathKt.get().getTheme())
                    if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.REPOS.description) {
                        txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_quickorders)
                    } else if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS.description) {
                        txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.quick_Order)
                    }
                    menu.findItem(R.id.menu_quickorders).isChecked =
                        !menu.findItem(R.id.menu_quickorders).isChecked

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_quickSale", eventState)
                }

                17 -> {
                    AppData.fragmentPos = 17
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    fragment = OnlineOrdersFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ordersite, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_onlinestore)
                    menu.findItem(R.id.menu_onlinestore).isChecked =
                        !menu.findItem(R.id.menu_onlinestore).isChecked

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_online_sales", eventState)
                }

                16 -> {
                    AppData.fragmentPos = 16
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    fragment = TableRezervationFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.rezervation, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_rezervation)
                    menu.findItem(R.id.menu_rezervation).isChecked =
                        !menu.findItem(R.id.menu_rezervation).isChecked

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("rezervation", eventState)
                }

                11 -> {
                    logger.userAction("MASA SIPARISI sekmesi secildi")

                    // Table orders are not opened offline. No fragment is set, so the current
                    // screen stays.
                    if (!isNetworkActive()) {

                        Toast.makeText( this,  getString(R.string.chatNoConnectionMessage),  Toast.LENGTH_LONG ).show()

                    }else{

                        AppData.fragmentPos = 11
                        AppData.screenState = Constants.AppScreenState.TABLE_ORDER_ON_VIEW.code
                        fragment = TableOrdersFragment()
                        imgMenu.background =
                            ResourcesCompat.getDrawable(
                                LoginActivity.getStringResources(),
                                R.drawable.tableorder,
                                MathKt.get().getTheme()
                            )
                        txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_tableorders)
                        menu.findItem(R.id.menu_tableorders).isChecked =
                            !menu.findItem(R.id.menu_tableorders).isChecked

                        val eventState = Bundle()
                        eventState!!.putBoolean("state", true)
                        FirebaseAnalytics.getInstance(getApplicationContext())
                            .logEvent("cashRegister_table_orders", eventState)

                    }

                }

                9 -> {
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    AppData.fragmentPos = 9
                    fragment = CustomerManagementFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.contacts, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_customerman)
                    menu.findItem(R.id.menu_customerman).isChecked =
                        !menu.findItem(R.id.menu_customerman).isChecked

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_address_management", eventState)
                }

                // This position sets neither fragmentPos nor screenState, so both keep the values
                // of the previous screen. No authorization is checked.
                21 -> {
                    fragment = MealManagementFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.fill, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_mealman)
                    menu.findItem(R.id.menu_mealman).isChecked =
                        !menu.findItem(R.id.menu_mealman).isChecked

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("installationRes_products", eventState)
                }

                10 -> {
                    if (!(userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.STOCK_REVIEW.code, AppData.user.id
                        )
                    ) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                        fragment = null
                    } else {
                        AppData.fragmentPos = 10
                        AppData.screenState = Constants.AppScreenState.NONE.code
                        // Stock status is kept in its own variable and fragment is cleared, so the
                        // stockStatusFragment branch below performs the replace.
                        stockStatusFragment = StockStatusFragment()
                        imgMenu.background =
                            ResourcesCompat.getDrawable(
                                LoginActivity.getStringResources(),
                                R.drawable.stockstatus,
                                MathKt.get().getTheme()
                            )
                        txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_stok)
                        menu.findItem(R.id.menu_stok).isChecked =
                            !menu.findItem(R.id.menu_stok).isChecked

                        val eventState = Bundle()
                        eventState!!.putBoolean("state", true)
                        FirebaseAnalytics.getInstance(getApplicationContext())
                            .logEvent("cashRegister_stock_status", eventState)
                        fragment = null
                    }
                }

                5 -> {
                    if (!(userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.REPORT_REVIEW.code, AppData.user.id
                        )
                    ) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                        fragment = null
                    } else {
                        AppData.screenState = Constants.AppScreenState.NONE.code
                        AppData.fragmentPos = 5
                        // Report access depends on which flavor description equals "buposPlay".
                        // For the two non-store flavors the report opens directly. For the two
                        // store flavors it opens while the order count is at or below
                        // ORDERSIZELIMITPLAYSTORE; above that it needs an active ADMIN
                        // subscription. With a limit of 150, a count of 150 still opens and 151
                        // needs the subscription.
                        if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.REPOS.description) {
                            fragment = ReportFragment()
                            imgMenu.background =
                                ResourcesCompat.getDrawable(
                                    LoginActivity.getStringResources(),
                                    R.drawable.reports,
                                    MathKt.get().getTheme()
                                )
                            txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_report)
                            menu.findItem(R.id.menu_report).isChecked =
                                !menu.findItem(R.id.menu_report).isChecked
                        } else if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {

                            if ((settingsService as SettingsServiceImpl).getOrderCount() <= Constants.ORDERSIZELIMITPLAYSTORE) {
                                fragment = ReportFragment()
                                imgMenu.background =
                                    ResourcesCompat.getDrawable(
                                        LoginActivity.getStringResources(),
                                        R.drawable.reports,
                                        MathKt.get().getTheme()
                                    )
                                txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_report)
                                menu.findItem(R.id.menu_report).isChecked =
                                    !menu.findItem(R.id.menu_report).isChecked
                            } else {
                                // Any failure in the subscription check is logged and counted as
                                // no subscription, so a failed lookup blocks the report instead of
                                // crashing the screen.
                                val isActiveSubscriptionExist = try {
                                    val subscriptionManagementService = SubscriptionManagementService()
                                    subscriptionManagementService.isActiveSubscriptionExist(
                                        Constants.SubscriptionType.ADMIN.code
                                    )
                                } catch (ex: Throwable) {
                                    log.error("CashierUserActivity -> sub check error: $ex")
                                    false
                                }
                                if (isActiveSubscriptionExist) {
                                    fragment = ReportFragment()
                                    imgMenu.background =
                                        ResourcesCompat.getDrawable(
                                            LoginActivity.getStringResources(),
                                            R.drawable.reports,
                                            MathKt.get().getTheme()
                                        )
                                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_report)
                                    menu.findItem(R.id.menu_report).isChecked =
                                        !menu.findItem(R.id.menu_report).isChecked
                                } else {
                                    fragment = null
                                    // getValue may return null; the null-safe String equals then
                                    // gives false, so a missing OLD_SUB shows the plain order-size
                                    // alert rather than the ended-subscription one.
                                    if ((settingsService as SettingsServiceImpl).getValue("OLD_SUB")
                                            .equals(true.toString())
                                    ) {
                                        GuiUtil.showAlert(
                                            this,
                                            LoginActivity.getStringResources().getString(R.string.ordersizealertendedsub)
                                        )
                                    } else {
                                        GuiUtil.showAlert(
                                            this,
                                            LoginActivity.getStringResources().getString(R.string.ordersizealert)
                                        )
                                    }
                                }
                            }
                        } else {
                            fragment = null
                        }

                        // This event is logged for every authorized report attempt, including ones
                        // blocked by the order limit or by an unmatched flavor.
                        val eventState = Bundle()
                        eventState!!.putBoolean("state", true)
                        FirebaseAnalytics.getInstance(getApplicationContext())
                            .logEvent("cashRegister_report", eventState)
                    }
                }

                6 -> {
                    // Without DAY_END_PASSWORD the user sees a dialog offering the help page
                    // instead of the day operations.
                    if (!(userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.DAY_END_PASSWORD.code, AppData.user.id
                        )
                    ) {
                        val builder = AlertDialog.Builder(this)
                        builder.setTitle(LoginActivity.getStringResources()!!.getString(R.string.unauthorized_access))
                        builder.setMessage(LoginActivity.getStringResources()!!.getString(R.string.no_permission_contact_admin))
                        builder.setPositiveButton(
                            LoginActivity.getStringResources()!!.getString(R.string.ok)
                        ) { dialogInterface, _ -> dialogInterface.dismiss() }

                        // Help page button text is shown as an underlined, bold, blue link
                        val helpText = SpannableString(LoginActivity.getStringResources()!!.getString(R.string.help_page))
                        helpText.setSpan(UnderlineSpan(), 0, helpText.length, 0)
                        helpText.setSpan(ForegroundColorSpan(Color.parseColor("#007BFF")), 0, helpText.length, 0)
                        helpText.setSpan(StyleSpan(Typeface.BOLD), 0, helpText.length, 0)
                        // The help button re-enters displayView with position 12, replacing the
                        // screen with HelpFragment.
                        builder.setNegativeButton(helpText) { _, _ -> displayView(12) }

                        val dialog: Dialog = builder.create()
                        dialog.show()
                        // The message view is looked up only after show(), once the dialog content
                        // exists. LinkMovementMethod makes any links in the message clickable.
                        val messageView = dialog.findViewById<TextView>(android.R.id.message)
                        if (messageView != null) {
                            messageView.movementMethod = LinkMovementMethod.getInstance()
                        }
                    } else {
                        showStartOrEndOfDayOperations()
                    }
                }

                2 -> {
                    AppData.fragmentPos = 2
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    // Settings uses a separate variable so it can be added with the
                    // "preferenceFragment" tag below. No drawer item is checked for it.
                    preferenceFragment = CashUserSettingsFragment()
                    imgMenu.background = ResourcesCompat.getDrawable(
                        LoginActivity.getStringResources(),
                        R.drawable._24_accumulating_cash_register,
                        MathKt.get().getTheme()
                    )
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.menu_settings_cashier)

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_setting", eventState)
                }

                12 -> {
                    AppData.fragmentPos = 12
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    fragment = HelpFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.info, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.Option_Help)

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_help", eventState)
                }

                3 -> {
                    AppData.fragmentPos = 3
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    fragment = AboutFragment()
                    imgMenu.background =
                        ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.contact, MathKt.get().getTheme())
                    txtMenu.text = LoginActivity.getStringResources()!!.getString(R.string.Option_About)

                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_about", eventState)
                }

                13 -> {
                    // Only this path sets changeUser; position 4 opens the login screen without
                    // it.
                    AppData.changeUser = true
                    try {
                        log.info("Settings Auto_login to false... ")
                        val prefService = PreferenceServiceImpl()
                        // The remember flag is stored per username, so "cashier1" uses the key
                        // "remember_cashier1". Setting it to "false" is meant to stop automatic
                        // login for that user.
                        val key = "remember_" + AppData.user.username
                        prefService.put(this, key, "false", null)
                    } catch (e: Throwable) {
                        log.info("Settings Auto_login to false is failed.")
                    }
                    val intent = Intent(getApplicationContext(), LoginActivity::class.java)
                    startActivity(intent)
                    val eventState = Bundle()
                    eventState!!.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(getApplicationContext())
                        .logEvent("cashRegister_change_user", eventState)
                    // Returning here skips the fragment swap and the timing log at the end.
                    return
                }
                4 -> {
                    try {
                        log.info("Settings Auto_login to false... ")
                        val prefService = PreferenceServiceImpl()
                        val key = "remember_" + AppData.user.username
                        prefService.put(this, key, "false", null)
                    } catch (e: Throwable) {
                        log.info("Settings Auto_login to false is failed.")
                    }
                    val intent = Intent(getApplicationContext(), LoginActivity::class.java)
                    startActivity(intent)
                    return
                }

                else -> {
                }

            }

            // Fragments are detached and replaced only when some screen was produced. Denied,
            // offline and dialog-only positions leave the current fragment in place.
            if (fragment != null || stockStatusFragment != null || preferenceFragment != null) {

                // clear the fragments and add current fragment
                detachFragments()

                try {
                    if (fragment != null) {
                        val fragmentManager = supportFragmentManager
                        val ft = fragmentManager.beginTransaction()
                        ft.replace(R.id.frame_container, fragment)
                        ft.commit()
                    } else if(stockStatusFragment != null){
                        val fragmentManager = supportFragmentManager
                        val ft = fragmentManager!!.beginTransaction()
                        ft.replace(R.id.frame_container, stockStatusFragment)
                        ft.commit()
                    }else {
                        detachFragments()
                        val fragmentManager = supportFragmentManager
                        val ft = fragmentManager.beginTransaction()
                        // The tag lets later code find the settings fragment with
                        // findFragmentByTag.
                        ft.replace(R.id.frame_container, preferenceFragment!!, "preferenceFragment")
                        ft.commit()
                    }
                } catch (ex: Throwable) {
                    // Transaction errors are logged and shown to the user here, so the outer catch
                    // does not also report them.
                    log.error("onCreateView error. " + Util.getErrorAndShowMsg(ex, this))
                }
            }

        } catch (ex: Throwable) {
            // Any other error in the position handling is logged and shown. The method then still
            // writes the timing log.
            log.error("displayView error. " + Util.getErrorAndShowMsg(ex, this))
        }

        val endTime = System.currentTimeMillis()
        // The elapsed time covers the whole call except for positions 13 and 4, which return
        // early.
        log.info("kaan displayView" + (endTime - startTime) + "ms")
    }

    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(CashierUserActivity::class.java)

        @JvmField
        val logger = LoggerUtil(CashierUserActivity::class.java)
    }

}
