package com.fenmeria.activity

import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceFragmentCompat
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.fenmeria.activity.activeorders.ActiveOrdersFragment
import com.fenmeria.activity.addons.AddonDiscoveryActivity
import com.fenmeria.activity.customermanagement.CustomerManagementFragment
import com.fenmeria.activity.expensemanagement.ExpenseManagementFragment
import com.fenmeria.activity.general.AboutFragment
import com.fenmeria.activity.general.HelpFragment
import com.fenmeria.activity.general.RestauranFragment
import com.fenmeria.activity.general.TableRezervationFragment
import com.fenmeria.activity.market.PaymentFragment
import com.fenmeria.activity.market.ServiceMarketSplashFragmentBuPos
import com.fenmeria.activity.market.ServiceMarketSplashFragmentRepos
import com.fenmeria.activity.mealmanagement.MealManagementFragment
import com.fenmeria.activity.menumanagement.MenuManagementFragment
import com.fenmeria.activity.onlineorders.OnlineOrdersFragment
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.report.ReportFragment
import com.fenmeria.activity.settings.CashUserSettingsFragment
import com.fenmeria.activity.settings.ServiceUserSettingsFragment
import com.fenmeria.activity.stockmanagement.StockManagementFragment
import com.fenmeria.activity.stockmanagement.StockStatusFragment
import com.fenmeria.activity.tablemanagement.TableManagementFragment
import com.fenmeria.activity.tableorders.TableOrdersFragment
import com.fenmeria.activity.usermanagement.UserManagementFragment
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
import com.fenmeria.model.User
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
 * This activity routes navigation codes to screens through displayView. It also implements the
 * navigation listener, the observer interfaces and the preference-start callback, so it can be
 * registered for each of them.
 */
open class ServiceUserActivity :
    IdleStateCheckFragmentAppCompactActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    CashRefreshObserver,
    WaiterActionObserver,
    KitchenActionObserver,
    CloudSyncActivityObserver,
    ChatObserver,
    CloudAdmonitionObserver,
    InternetConnectionObserver,
    NotificationWarnObserver, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(ServiceUserActivity::class.java)

        @JvmField
        val logger: LoggerUtil = LoggerUtil(ServiceUserActivity::class.java)
    }

    /**
     * These lateinit properties must be assigned before displayView runs. toolbar and
     * navigationView are read before the try block, so an unassigned one is not caught there.
     */
    lateinit var toolbar: Toolbar

    lateinit var settingsService: SettingsService
    lateinit var userService: UserService
    lateinit var navigationView: NavigationView

    /**
     * Optional role code set before displayView() and passed to the User Management
     * screen as its initial role code.
     * Reset to -1 after it is consumed.
     */
    var pendingUserManagementRoleCode: Int = -1

    /**
     * Switches the screen to the fragment for the given menu code.
     */
    fun displayView(viewId: Int) {
        // The start time feeds the elapsed-time log at the end, which the logout branches never
        // reach.
        val startTime = System.currentTimeMillis()

        // This is the default checked item for branches that do not assign their own menuId.
        var menuId = R.id.menu_orders
        var fragment: Fragment? = null
        var stockStatusFragment: StockStatusFragment? = null
        var preferenceFragment: PreferenceFragmentCompat? = null
        // The views are looked up from the toolbar's root view, so they are found anywhere in the
        // activity's layout. toolbar must be initialized before this call.
        val view = toolbar.rootView
        val imgMenu = view.findViewById<ImageView>(R.id.imgMenu)
        val txtTitle = view.findViewById<TextView>(R.id.txtTitle)

        val menu = navigationView.menu;
        // Every item is unchecked before the branch runs. Branches that never call
        // setMenuItemChecked (About, Help, settings, denied access) therefore leave no item
        // checked.
        unCheckAllMenuItems(menu);

        // settingsService must be a SettingsServiceImpl and userService a UserServiceImpl, since
        // both are cast throughout this method. This parse runs before the try block, so a parse
        // failure here is not handled by the catches below.
        if ((settingsService as SettingsServiceImpl).getValue("ORDERSIZELIMITGIFT") != null)
            Constants.ORDERSIZELIMITGIFT = Integer.parseInt(
                (settingsService as SettingsServiceImpl).getValue(
                    "ORDERSIZELIMITGIFT"
                )
            )

        // The limit is recomputed on every navigation, so a changed gift setting takes effect on
        // the next screen switch. If the setting is absent, the gift keeps its current value. For
        // example, a base of 100 plus a gift of 50 gives a limit of 150.
        Constants.ORDERSIZELIMITPLAYSTORE =
            Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT + Constants.ORDERSIZELIMITGIFT

        val info = ActivityManager.MemoryInfo()
        val actManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        actManager.getMemoryInfo(info)
        // Shifting right by 20 turns bytes into whole MiB, truncating the remainder. For example,
        // 1,610,612,736 bytes gives 1536.
        Companion.log.info("Bellek Durumu " + (info.availMem shr 20).toDouble())
        Companion.log.info("Wifiname" + getWifiName(this))

        try {
            // operations for single click event of every item goes in here
            when (viewId) {

                0 -> {
                    selectCashItems();
                    menuId = R.id.menu_orders;
                    if ((userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code,
                            AppData.user.getId()
                        )
                    ) { //authorization for cashRegister

                        AppData.screenState = Constants.AppScreenState.ORDERS_ON_VIEW.code
                        AppData.fragmentPos = 0

                        fragment = ActiveOrdersFragment()
                        // The title is picked by flavor. When neither flavor pair matches, the
                        // title text is left unchanged.
                        if (Constants.FlavorType.REPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.REPOS.description.equals(
                                "buposPlay"
                            )
                        ) {
                            txtTitle.setText(
                                LoginActivity.getStringResources().getString(
                                    R.string.menu_orders
                                )
                            )
                        } else if (Constants.FlavorType.BUPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.BUPOS.description.equals(
                                "buposPlay"
                            )
                        ) {
                            txtTitle.setText(
                                LoginActivity.getStringResources().getString(
                                    R.string.sales
                                )
                            )
                        }

                        imgMenu.setBackground(
                            ResourcesCompat.getDrawable(
                                LoginActivity.getStringResources(), 2131231859, MathKt.get().getTheme()
                            )
                        )
                        setMenuItemChecked(menuId, menu)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                    }

                    // The analytics event is logged whether or not the authorization check passed.
                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_sales", bundle)
                }

                3 -> {

                    AppData.fragmentPos = 3

                    AppData.screenState = Constants.AppScreenState.NONE.code
                    fragment = AboutFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.Option_About
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131230849, MathKt.get().getTheme()
                        )
                    )

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_about", bundle)
                }

                8 -> {

                    Companion.logger.userAction("HIZLI SIPARIS sekmesi secildi")

                    selectCashItems();
                    menuId = R.id.menu_quickorders;
                    AppData.fragmentPos = 8

                    AppData.screenState = Constants.AppScreenState.QUICKORDER.code

                    fragment = QuickOrderFragment()
                    if (!Constants.FlavorType.REPOS_PLAY_STORE.description.equals("buposPlay") && !Constants.FlavorType.REPOS.description.equals(
                            "buposPlay"
                        )
                    ) {
                        if (Constants.FlavorType.BUPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.BUPOS.description.equals(
                                "buposPlay"
                            )
                        ) {
                            txtTitle.setText(
                                LoginActivity.getStringResources().getString(
                                    R.string.quick_Order
                                )
                            )
                        }
                    } else {
                        txtTitle.setText(
                            LoginActivity.getStringResources().getString(
                                R.string.menu_quickorders
                            )
                        )
                    }


                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131231159, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)


                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_quickSale", bundle)
                }

                11 -> {

                    Companion.logger.userAction("MASA SIPARISI sekmesi secildi")
                    menuId = R.id.menu_tableorders;

                    // When offline, no fragment is built and no item is checked, because
                    // unCheckAllMenuItems has already run. The current screen remains.
                    if (!isNetworkActive()) {
                        Toast.makeText(
                            this,
                            getString(R.string.chatNoConnectionMessage),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        // Handle the Table Orders item

                        selectCashItems();
                        AppData.fragmentPos = 11
                        AppData.screenState = Constants.AppScreenState.TABLE_ORDER_ON_VIEW.code

                        fragment = TableOrdersFragment()
                        txtTitle.setText(
                            LoginActivity.getStringResources().getString(
                                R.string.menu_tableorders
                            )
                        )

                        imgMenu.setBackground(
                            ResourcesCompat.getDrawable(
                                LoginActivity.getStringResources(), 2131232060, MathKt.get().getTheme()
                            )
                        )
                        setMenuItemChecked(menuId, menu)


                        val bundle = Bundle()
                        bundle.putBoolean("state", true)

                        FirebaseAnalytics.getInstance(applicationContext)
                            .logEvent("cashRegister_table_orders", bundle)
                    }
                }

                13 -> {

                    // changeUser is set only here and not in code 4. Otherwise the two logout
                    // paths behave the same.
                    AppData.changeUser = true
                    try {
                        Companion.log.info(
                            "Settings Auto_login to false... "
                        )
                        val preferenceService = PreferenceServiceImpl()

                        // The remember flag is stored per username. A failure is only logged, so
                        // the switch to login still happens.
                        preferenceService.put(
                            this,
                            "remember_" + AppData.user.getUsername(),
                            "false",
                            null
                        )
                    } catch (e: Throwable){
                        Companion.log.info(
                            "Settings Auto_login to false is failed."
                        )
                    }

                    startActivity(Intent(applicationContext, LoginActivity::class.java))

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_change_user", bundle)
                    // The early return skips fragment replacement, checkCongratulationsDialog and
                    // the timing log.
                    return
                }

                4 -> {
                    try {
                        Companion.log.info(
                            "Settings Auto_login to false... "
                        )
                        val preferenceService = PreferenceServiceImpl()

                        preferenceService.put(
                            this,
                            "remember_" + AppData.user.getUsername(),
                            "false",
                            null
                        )
                    } catch (e: Throwable){
                        Companion.log.info(
                            "Settings Auto_login to false is failed."
                        )
                    }
                    startActivity(Intent(applicationContext, LoginActivity::class.java))
                    // This returns for the same reason as code 13. Nothing after the when block
                    // runs for logout.
                    return
                }

                17 -> {

                    selectCashItems();
                    AppData.fragmentPos = 17

                    AppData.screenState = Constants.AppScreenState.NONE.code

                    fragment = OnlineOrdersFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_onlinestore
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131231852, MathKt.get().getTheme()
                        )
                    )
                    // As in code 22, the online-store item is checked by id without changing
                    // menuId.
                    setMenuItemChecked(R.id.menu_onlinestore, menu)


                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_online_sales", bundle)
                }

                12 -> {

                    AppData.fragmentPos = 12

                    AppData.screenState = Constants.AppScreenState.NONE.code

                    fragment = HelpFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.Option_Help
                        )
                    )


                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131231561, MathKt.get().getTheme()
                        )
                    )


                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_help", bundle)
                }

                22 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 22
                    // mainfragmentPos is set only for codes 21, 22 and 26. Other screens leave it
                    // as it was.
                    AppData.mainfragmentPos = 22

                    fragment = MenuManagementFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_menuman
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131231727, MathKt.get().getTheme()
                        )
                    )
                    // The item id is passed directly here, so menuId keeps its default.
                    setMenuItemChecked(R.id.menu_menuman, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_menu", bundle)
                }

                28 -> {

                    // The subscription check is enqueued before the fragment is chosen, so it
                    // starts even if building the fragment later fails.
                    enqueueImmediateSubscriptionCheck()
                    selectAdminItems();
                    menuId = R.id.menu_sub
                    AppData.fragmentPos = 28
                    // The market fragment depends on the flavor. If neither of the first two
                    // conditions holds, the BuPos splash fragment is the fallback.
                    if (Constants.FlavorType.REPOS_PLAY_STORE.description.equals("buposPlay")) {
                        fragment = ServiceMarketSplashFragmentRepos()
                    } else if (Constants.FlavorType.REPOS.description.equals("buposPlay") || Constants.FlavorType.BUPOS.description.equals(
                            "buposPlay"
                        )
                    ) {
                        fragment = PaymentFragment()
                    } else {
                        fragment = ServiceMarketSplashFragmentBuPos()
                    }

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131231755, MathKt.get().getTheme()
                        )
                    )

                    // If no flavor pair matches, the title keeps its previous text.
                    if (Constants.FlavorType.REPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.REPOS.description.equals(
                            "buposPlay"
                        )
                    ) {
                        txtTitle.setText(
                            LoginActivity.getStringResources().getString(
                                R.string.menu_sub
                            )
                        )
                    } else if (Constants.FlavorType.BUPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.BUPOS.description.equals(
                            "buposPlay"
                        )
                    ) {
                        txtTitle.setText(
                            LoginActivity.getStringResources().getString(
                                R.string.marketpossub
                            )
                        )
                    }

                    setMenuItemChecked(menuId, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_market", bundle)
                }

                21 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 21
                    AppData.mainfragmentPos = 21

                    menuId = R.id.menu_mealman

                    fragment = MealManagementFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_mealman
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131231780, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)


                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_products", bundle)
                }

                9 -> {

                    selectCashItems();

                    menuId = R.id.menu_customerman
                    AppData.screenState = Constants.AppScreenState.NONE.code
                    AppData.fragmentPos = 9

                    fragment = CustomerManagementFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_customerman
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131231106, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_address_management", bundle)
                }

                15 -> {

                    selectCashItems();

                    if ((userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.EXPENSE_REVIEW.code,
                            AppData.user.getId()
                        )
                    ) { //authorization for expenseManagement


                        menuId = R.id.menu_expense
                        AppData.fragmentPos = 15
                        AppData.screenState = Constants.AppScreenState.NONE.code

                        fragment = ExpenseManagementFragment()
                        txtTitle.setText(
                            LoginActivity.getStringResources().getString(
                                R.string.menu_expense
                            )
                        )

                        imgMenu.setBackground(
                            ResourcesCompat.getDrawable(
                                LoginActivity.getStringResources(), 2131231252, MathKt.get().getTheme()
                            )
                        )
                        setMenuItemChecked(menuId, menu)

                        val bundle = Bundle()
                        bundle.putBoolean("state", true)

                        FirebaseAnalytics.getInstance(applicationContext)
                            .logEvent("cashRegister_expenses", bundle)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                10 -> {

                    selectCashItems();
                    if ((userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.STOCK_REVIEW.code,
                            AppData.user.getId()
                        )
                    ) { //authorization for stockStatus

                        menuId = R.id.menu_stok
                        AppData.fragmentPos = 10

                        AppData.screenState = Constants.AppScreenState.NONE.code

                        // Stock status is held in its own variable and replaced in its own branch
                        // below. It is still added without a tag.
                        stockStatusFragment = StockStatusFragment()
                        txtTitle.setText(
                            LoginActivity.getStringResources().getString(
                                R.string.menu_stok
                            )
                        )

                        imgMenu.setBackground(
                            ResourcesCompat.getDrawable(
                                LoginActivity.getStringResources(), 2131232044, MathKt.get().getTheme()
                            )
                        )
                        setMenuItemChecked(menuId, menu)


                        val bundle = Bundle()
                        bundle.putBoolean("state", true)

                        FirebaseAnalytics.getInstance(applicationContext)
                            .logEvent("cashRegister_stock_status", bundle)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                5 -> {

                    selectCashItems();
                    menuId = R.id.menu_report

                    if ((userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.REPORT_REVIEW.code,
                            AppData.user.getId()
                        )
                    ) { //authorization for reports

                        AppData.screenState = Constants.AppScreenState.NONE.code
                        AppData.fragmentPos = 5

                        // The non-store flavors open reports with only the authorization check.
                        // The store flavors also apply the order-size limit.
                        if (Constants.FlavorType.BUPOS.description.equals("buposPlay") || Constants.FlavorType.REPOS.description.equals(
                                "buposPlay"
                            )
                        ) {

                            fragment = ReportFragment()
                            txtTitle.setText(
                                LoginActivity.getStringResources().getString(
                                    R.string.menu_report
                                )
                            )

                            imgMenu.setBackground(
                                ResourcesCompat.getDrawable(
                                    LoginActivity.getStringResources(), 2131231952, MathKt.get().getTheme()
                                )
                            )
                            setMenuItemChecked(menuId, menu)
                        } else if (Constants.FlavorType.REPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.BUPOS_PLAY_STORE.description.equals(
                                "buposPlay"
                            )
                        ) {
                            val orderSize = (settingsService as SettingsServiceImpl).orderCount

                            Companion.log.info("Service User Activity DISPLAY_VIEW_ITEM_REPORT" + " -> Order Count = " + orderSize)
                            // The limit is inclusive. With a limit of 150, a count of 150 opens
                            // reports directly, and 151 requires an active ADMIN subscription.
                            if (orderSize <= Constants.ORDERSIZELIMITPLAYSTORE) {

                                fragment = ReportFragment()
                                txtTitle.setText(
                                    LoginActivity.getStringResources().getString(
                                        R.string.menu_report
                                    )
                                )

                                imgMenu.setBackground(
                                    ResourcesCompat.getDrawable(
                                        LoginActivity.getStringResources(), 2131231952, MathKt.get().getTheme()
                                    )
                                )
                                setMenuItemChecked(menuId, menu)
                            } else {
                                // Any exception from the subscription service counts as having no
                                // active subscription, so the alert is shown instead of the
                                // reports.
                                var SERVICE_RESULT = false
                                SERVICE_RESULT = try {
                                    val service = SubscriptionManagementService()

                                    service.isActiveSubscriptionExist(
                                        Constants.SubscriptionType.ADMIN.code
                                    )
                                } catch (e: Throwable) {
                                    Companion.log.error("DISPLAY_VIEW_ITEM_REPORT" + " -> Subscription service error", e)
                                    false
                                }
                                if (SERVICE_RESULT) {
                                    Companion.log.info("Service User Activity DISPLAY_VIEW_ITEM_REPORT" + " -> Order Count = " + "TRUE")
                                    fragment = ReportFragment()
                                    txtTitle.setText(
                                        LoginActivity.getStringResources().getString(
                                            R.string.menu_report
                                        )
                                    )

                                    imgMenu.setBackground(
                                        ResourcesCompat.getDrawable(
                                            LoginActivity.getStringResources(), 2131231952, MathKt.get().getTheme()
                                        )
                                    )
                                    setMenuItemChecked(menuId, menu)
                                } else {
                                    Companion.log.info(
                                        "Service User Activity DISPLAY_VIEW_ITEM_REPORT" + " -> SUBSCRIBERS_PLAYSTORE" + " = " + "FALSE" + " (SERVICE RESULT)"
                                    )
                                    // An "OLD_SUB" value of "true" selects the ended-subscription
                                    // wording. Any other value gets the general order-size alert.
                                    if ((settingsService as SettingsServiceImpl).getValue(
                                            "OLD_SUB"
                                        ).equals("true")
                                    ) GuiUtil.showAlert(
                                        this,
                                        LoginActivity.getStringResources().getString(
                                            R.string.ordersizealertendedsub
                                        )
                                    ) else GuiUtil.showAlert(
                                        this,
                                        LoginActivity.getStringResources().getString(
                                            R.string.ordersizealert
                                        )
                                    )
                                }
                            }
                        }

                        val bundle = Bundle()
                        bundle.putBoolean("state", true)

                        FirebaseAnalytics.getInstance(applicationContext)
                            .logEvent("cashRegister_report", bundle)
                    } else {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.Toast4),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                6 -> {

                    selectCashItems();
                    if ((userService as UserServiceImpl).isUserAuthorized(
                            Constants.UserAuthorizations.DAY_END_PASSWORD.code,
                            AppData.user.getId()
                        )
                    ) { //authorization for start or end of day

                        // Authorized users go straight to the start or end of day operations
                        // without a password prompt.
                        showStartOrEndOfDayOperations()
                    } else {
                        val serviceUserList = getServiceUserListHasPassword()

                        // With more than one candidate the user picks whose password to enter.
                        // Otherwise the first entry's password is used directly.
                        if (serviceUserList.size > 1) {
                            showSelectServiceUserForPasswordDialog(serviceUserList)
                        } else {
                            showPasswordDialogForStartOrEndOfDay((serviceUserList[0] as User).getPassword())
                        }
                    }
                }

                25 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 25
                    menuId = R.id.menu_tableman
                    fragment = TableManagementFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_tableman
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131232060, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_table", bundle)
                }

                24 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 24
                    menuId = R.id.menu_stockman

                    fragment = StockManagementFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_stockman
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131232044, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_stock", bundle)
                }

                23 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 23
                    menuId = R.id.menu_userman

                    fragment = UserManagementFragment()
                    // Only a non-negative code is forwarded, since -1 means no pending code.
                    // Because the code is consumed, a later visit opens the screen without an
                    // initial role.
                    if (pendingUserManagementRoleCode >= 0) {
                        val bundle = Bundle()
                        bundle.putInt("initial_role_code", pendingUserManagementRoleCode)
                        // The arguments are set before the transaction below, which commits the
                        // fragment.
                        fragment!!.arguments = bundle
                        pendingUserManagementRoleCode = -1
                    }
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_userman
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131232116, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_users", bundle)
                }

                26 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 26
                    menuId = R.id.menu_restdata
                    AppData.mainfragmentPos = 26

                    fragment = RestauranFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_restdata
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131231977, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(menuId, menu)


                    val args = Bundle()
                    args.putBoolean("isSplashScreen", false)

                    // This screen always receives isSplashScreen as false on this path.
                    fragment!!.setArguments(args)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_restourant", bundle)
                }

                27 -> {

                    AppData.fragmentPos = 27

                    // The admin dialog opens at once for the non-store flavors. If neither flavor
                    // pair matches, nothing is shown apart from fragmentPos being updated.
                    if (Constants.FlavorType.BUPOS.description.equals("buposPlay") || Constants.FlavorType.REPOS.description.equals(
                            "buposPlay"
                        )
                    ) {
                        adminDialog()
                    } else if (Constants.FlavorType.REPOS_PLAY_STORE.description.equals("buposPlay") || Constants.FlavorType.BUPOS_PLAY_STORE.description.equals(
                            "buposPlay"
                        )
                    ) {
                        val orderSize = (settingsService as SettingsServiceImpl).orderCount

                        // The subscription is queried before the limit comparison, so the service
                        // is called on every entry under the store flavors, even when the count is
                        // under the limit.
                        val serviceResult = try {
                            val service = SubscriptionManagementService()

                            service.isActiveSubscriptionExist(
                                Constants.SubscriptionType.ADMIN.code
                            )
                        } catch (e: Throwable) {
                            Companion.log.error("lastOrder check -> Subscription service error", e)
                            false
                        }

                        // over the order limit only subscribers may open the admin area
                        if (orderSize > Constants.ORDERSIZELIMITPLAYSTORE) {
                            if (serviceResult) {
                                adminDialog()
                            } else if ((settingsService as SettingsServiceImpl).getValue(
                                    "OLD_SUB"
                                ).equals("true")
                            ) GuiUtil.showAlert(
                                this,
                                LoginActivity.getStringResources().getString(
                                    R.string.ordersizealertendedsub
                                )
                            ) else GuiUtil.showAlert(
                                this,
                                LoginActivity.getStringResources().getString(
                                    R.string.ordersizealert
                                )
                            )
                        } else {
                            adminDialog()
                        }
                    }
                }

                29 -> {

                    selectAdminItems();
                    AppData.fragmentPos = 29

                    AppData.screenState = Constants.AppScreenState.NONE.code

                    // Settings screens go into preferenceFragment, not fragment, so the tagged
                    // replacement path below is used. No menu item is checked for them.
                    preferenceFragment = ServiceUserSettingsFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_settings_admin
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131232009, MathKt.get().getTheme()
                        )
                    )

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("installationRes_setting", bundle)
                }

                30 -> {

                    selectCashItems();
                    AppData.fragmentPos = 30
                    AppData.screenState = Constants.AppScreenState.NONE.code

                    preferenceFragment = CashUserSettingsFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_settings_cashier
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131232009, MathKt.get().getTheme()
                        )
                    )

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_setting", bundle)
                }

                33 -> {
                    // This opens a separate activity without returning. The fragment stays null,
                    // so only checkCongratulationsDialog and the timing log follow.
                    val intent = Intent(this, AddonDiscoveryActivity::class.java)
                    startActivity(intent)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("cashRegister_additional_apps", bundle)
                }

                16 -> {

                    selectCashItems();
                    AppData.fragmentPos = 16
                    AppData.screenState = Constants.AppScreenState.NONE.code

                    fragment = TableRezervationFragment()
                    txtTitle.setText(
                        LoginActivity.getStringResources().getString(
                            R.string.menu_rezervation
                        )
                    )

                    imgMenu.setBackground(
                        ResourcesCompat.getDrawable(
                            LoginActivity.getStringResources(), 2131231114, MathKt.get().getTheme()
                        )
                    )
                    setMenuItemChecked(R.id.menu_rezervation, menu)

                    val bundle = Bundle()
                    bundle.putBoolean("state", true)

                    FirebaseAnalytics.getInstance(applicationContext)
                        .logEvent("rezervation", bundle)
                }
            }

            // At most one of the three holders is set by any branch. Branches that deny access,
            // show a dialog or start another activity leave all three null, so the current screen
            // stays in place.
            if ((fragment != null) || (stockStatusFragment != null) || (preferenceFragment != null)) {
                detachFragments();

                // Replacement errors are caught here, separately from the outer catch, so
                // checkCongratulationsDialog still runs. commit() throws IllegalStateException
                // after the state has been saved, and that also lands here.
                try{
                    val fManager: FragmentManager = supportFragmentManager;

                    if (fragment != null) {
                        val transaction =
                            fManager.beginTransaction();
                        transaction.replace(R.id.frame_container, fragment!!);
                        transaction.commit();
                    } else if (stockStatusFragment != null) {
                        val transaction =
                            fManager.beginTransaction();
                        transaction.replace(R.id.frame_container, stockStatusFragment!!);
                        transaction.commit();

                    } else {
                        // This second detach repeats the one already done above, before a settings
                        // screen is added.
                        detachFragments();

                        val transaction =
                            getSupportFragmentManager().beginTransaction();
                        // The tag "preferenceFragment" lets this fragment be found later with
                        // findFragmentByTag. The other two replacements add no tag.
                        transaction.replace(R.id.frame_container, preferenceFragment!!, "preferenceFragment");
                        transaction.commit();
                    }
                }catch(e: Throwable) {
                    // Util.getErrorAndShowMsg builds the logged text, and its name suggests the
                    // error is also shown to the user.
                    Companion.log.error("onCreateView error. " + Util.getErrorAndShowMsg(e, this))
                }
            }
        } catch (e: Throwable) {
            Companion.log.error("displayView error. " + Util.getErrorAndShowMsg(e, this))
        }

        // This runs after every handled code except 4 and 13, including when an exception was
        // caught above.
        checkCongratulationsDialog()

        // This is the elapsed time for the whole call in milliseconds, including any subscription
        // service calls made above.
        Companion.log.info("deniz displayView" +(System.currentTimeMillis()-startTime).toString() + "ms")
    }
}
