package com.fenmeria.activity

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceFragmentCompat
import com.bumptech.glide.Glide
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.cashObserver.CashRefreshObserver
import com.fenmeria.cashObserver.ChatObserver
import com.fenmeria.cashObserver.CloudAdmonitionObserver
import com.fenmeria.cashObserver.CloudSyncActivityObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cashObserver.KitchenActionObserver
import com.fenmeria.cashObserver.NotificationWarnObserver
import com.fenmeria.cashObserver.WaiterActionObserver
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.repositories.CloudDataOperationRepository
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SystemStatusServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.UserService
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Date
import java.util.Timer
import org.slf4j.LoggerFactory

open class CashierUserActivity : IdleStateCheckFragmentAppCompactActivity(),
        NavigationView.OnNavigationItemSelectedListener, WaiterActionObserver,
        KitchenActionObserver, CashRefreshObserver, CloudSyncActivityObserver,
        ChatObserver, CloudAdmonitionObserver, NotificationWarnObserver,
        InternetConnectionObserver, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @JvmField
    var toolbar: Toolbar? = null
    @JvmField
    var drawer: DrawerLayout? = null
    @JvmField
    var navigationView: NavigationView? = null
    lateinit var settingsService: SettingsService
    lateinit var systemStatusService: SystemStatusServiceImpl
    lateinit var cloudOperationService: CloudOperationService
    lateinit var tableService: TableService
    lateinit var userService: UserService
    @JvmField
    var llpremium: LinearLayout? = null
    @JvmField
    var txtpremium: TextView? = null

    companion object {
        @JvmField
        val log = LoggerFactory.getLogger(CashierUserActivity::class.java)
        @JvmField
        val logger = LoggerUtil(CashierUserActivity::class.java)
    }

    /**
     * Gün başı / Day End işlemlerini başlatır.
     */
    fun doStartOrEndOfDay(isStart: Boolean, dialog: Dialog?) {
        val dataOperationRepository = CloudDataOperationRepository()
        if (!isStart) {
            try {
                // Throws if no user is logged in. The catch below reports it like any other
                // failure.
                systemStatusService.endOfDay(AppData.user!!.id, Constants.DataOperationAction.LOCALDB.action)
                val mealTables = tableService.getTableList()
                // A null table list throws here and aborts the end of day through the catch.
                for (mealTable in mealTables!!) {
                    // Every table is freed: -1 means no order is attached, and its status is set
                    // to empty.
                    mealTable.orderId = -1
                    mealTable.statusCode = Constants.MealTableStatusCode.EMPTY.code
                    tableService.update(mealTable, Constants.DataOperationAction.INIT.action)
                }
                settingsService.insertOrUpdate("isDayEndOnMaster", "true")
                // The value is read back from settings so memory matches what was stored.
                // parseBoolean gives false for null or any text other than "true".
                AppData.isDayEndOnMaster = java.lang.Boolean.parseBoolean(settingsService.getValue("isDayEndOnMaster"))
                // The change is queued as a WAITING cloud operation. The id returned by insert
                // links the global-settings write below to that queued row.
                val dayEndCloudOperation = CloudOperation(-1, Constants.TableName.SETTINGS.description, Constants.GlobalSettings.isDayEndOnMaster.code,
                        Constants.CloudOperationType.UPDATE.code, Constants.CloudOperationState.WAITING.code, Date(System.currentTimeMillis()),
                        System.currentTimeMillis())
                val resultEnd = cloudOperationService.insert(dayEndCloudOperation)
                // The !! cannot fail here, because the value was assigned from parseBoolean just
                // above.
                dataOperationRepository.insertUpdateGlobalSettings(Constants.GlobalSettingsName.isDayEndOnMaster.getName(), AppData.isDayEndOnMaster!!.toString(), resultEnd)
                log.info("local END_OF_DAY tamamlandı")
            } catch (e: Throwable) {
                log.error("local END_OF_DAY error. ${Util.getErrorAndShowMsg(e,
                        this)}", )
                // Toasts must be shown on the UI thread, and this method may be called from
                // another thread.
                runOnUiThread { Toast.makeText(this, Util.getErrorMsg(e), Toast.LENGTH_LONG).show() }
                if(dialog != null)
                    dialog.dismiss()
                return
            }

        } else {
            try {
                systemStatusService.systemStatusDao.startOfDay(AppData.user!!.id)

                settingsService.insertOrUpdate("isDayEndOnMaster", "false")
                AppData.isDayEndOnMaster = java.lang.Boolean.parseBoolean(settingsService.getValue("isDayEndOnMaster"))
                val dayEndCloudOperation = CloudOperation(-1, Constants.TableName.SETTINGS.description, Constants.GlobalSettings.isDayEndOnMaster.code,
                        Constants.CloudOperationType.UPDATE.code, Constants.CloudOperationState.WAITING.code, Date(System.currentTimeMillis()), System.currentTimeMillis())
                val result = cloudOperationService.insert(dayEndCloudOperation)
                dataOperationRepository.insertUpdateGlobalSettings(Constants.GlobalSettingsName.isDayEndOnMaster.getName(), AppData.isDayEndOnMaster!!.toString(), result)
            } catch (e: Throwable) {
                logger.recordException("doStartOrEndOfDay", Util.getErrorMsg(e), e)
            }

        }
        // The handler runs on the main looper, so anything it does to views is on the UI thread.
        val handler = DayEndHandler(this, Looper.getMainLooper(), isStart)

        // Polls every 150 ms with no initial delay. This method keeps no reference to the Timer,
        // so only the task itself can stop it.
        Timer().scheduleAtFixedRate(DayEndPollTask(handler, dialog), 0, 150)
    }

    //servisin çalıştığını kontrol et
    fun isMyForegroundServiceRunning(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE means the list is not capped. On recent Android versions this list
        // holds only the app's own services.
        for (service in manager.getRunningServices(Integer.MAX_VALUE))
            if (OnlineSystemServiceForeground::class.java.name == service.service.className)
                // Returns the flag of the first matching entry, so a service that is running but
                // not in the foreground gives false.
                return service.foreground
        return false
    }

    fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    fun manageHeader() {

        val start = System.currentTimeMillis()

        val headerView = navigationView!!.getHeaderView(0)
        llpremium = headerView.findViewById<LinearLayout>(R.id.llpremium)
        txtpremium = headerView.findViewById<TextView>(R.id.txtpremium)
        val imgProfile = headerView.findViewById<CircleImageView>(R.id.imgProfile)
        val name = headerView.findViewById<TextView>(R.id.txtName)
        val mail = headerView.findViewById<TextView>(R.id.txtMail)
        val imgHeaderPremium = headerView.findViewById<TextView>(R.id.txtpremiumInfo)
        val imgProfilePremium = headerView.findViewById<CircleImageView>(R.id.imgProfilePremium)
        val lluser = headerView.findViewById<RelativeLayout>(R.id.lluser)

        val mAuth = FirebaseAuth.getInstance()

        // Without a signed-in account the user row is hidden. The premium section below is still
        // set up.
        if (mAuth.currentUser != null) {

            if (mAuth.currentUser!!.photoUrl != null) {
                // The photo is loaded into both avatars. Without a photo, only the regular avatar
                // gets the placeholder.
                Glide.with(this).load(mAuth.currentUser!!.photoUrl!!.toString()).into(imgProfile)
                Glide.with(this).load(mAuth.currentUser!!.photoUrl!!.toString()).into(imgProfilePremium)
            } else {
                imgProfile.setImageResource(R.drawable.noprofile)
            }

            //puna click listener ekle kullanıcıyı yönet
            lluser.setOnClickListener(ProfileClickListener(this))
            // Throws if AppData.user is null.
            val user = userService.getUser(AppData.user!!.id)

            name.text = user.username

            if (AppData.isDevUser) {
                mail.text = user.role + "\n(DEV MODE)"
            } else {
                mail.text = user.role
            }


        } else {
            lluser.visibility = View.GONE

        }

        var hasActiveSubscription = false
        // A failing subscription check is logged and treated as no active subscription.
        try {
            val subscriptionService = SubscriptionManagementService()
            hasActiveSubscription = subscriptionService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.code)
        } catch (th: Throwable) {
            log.error("checkSub UI -> Subscription service error", th)
        }

        if (!hasActiveSubscription) {
            // The flavor is chosen by comparing this literal with each flavor description. If none
            // of the first two branches match, the market-pos text is shown.
            if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description) {
                try {
                    imgProfilePremium.visibility = View.GONE
                    imgHeaderPremium.visibility = View.GONE
                    txtpremium!!.visibility = View.VISIBLE
                    // "XXX" in the string resource is the slot for the starter price.
                    txtpremium!!.text = LoginActivity.getStringResources().getString(R.string.gotoPremiumReposwithPrice).replace("XXX", AppData.starterPrice)

                } catch (e: Throwable) {
                    log.error("CashierUserActivity -> ERROR(3)!! -> " + e)
                }
            } else if ("buposPlay" == Constants.FlavorType.REPOS.description || "buposPlay" == Constants.FlavorType.BUPOS.description) {
                llpremium!!.visibility = View.GONE
            } else {
                try {
                    imgProfilePremium.visibility = View.GONE
                    imgHeaderPremium.visibility = View.GONE
                    txtpremium!!.visibility = View.VISIBLE
                    txtpremium!!.text = LoginActivity.getStringResources().getString(R.string.gotoPremiumMaerketposwithPrice).replace("XXX", AppData.starterPrice)

                } catch (e: Throwable) {
                    log.error("CashierUserActivity -> ERROR(4)!! -> " + e)

                }
            }
        }else{
            llpremium!!.visibility = View.GONE
            imgProfilePremium.visibility = View.VISIBLE
            imgHeaderPremium.visibility = View.VISIBLE
            lluser.visibility = View.VISIBLE
        }
        // The listener is set in every branch, even when the premium row is hidden.
        llpremium!!.setOnClickListener(PremiumClickListener(this))



        val end = System.currentTimeMillis()
        log.info("jordan manageHeader" + (end - start) + "ms")
    }

    fun navigateToQuickOrders() {
        try {

            val rootView = if (null != toolbar) toolbar!!.rootView else null
            val imgMenu = if (null != rootView) rootView.findViewById<ImageView>(R.id.imgMenu) else null
            val txtTitle = if (null != rootView) rootView.findViewById<TextView>(R.id.txtTitle) else null
            val menu = if (null != navigationView) navigationView!!.menu else null
            // Throws if the navigation view is null. The catch below then silently aborts the
            // navigation.
            unCheckAllMenuItems(menu!!)
            if (settingsService.getValue("ORDERSIZELIMITGIFT") != null)
                // A stored value that is not a number throws NumberFormatException, and the whole
                // navigation is dropped silently.
                Constants.ORDERSIZELIMITGIFT = Integer.parseInt(settingsService.getValue("ORDERSIZELIMITGIFT"))
            // The limit is the base plus the gift. For example, a base of 100 and a stored gift of
            // 20 give 120.
            Constants.ORDERSIZELIMITPLAYSTORE = Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT + Constants.ORDERSIZELIMITGIFT

            val memoryInfo = ActivityManager.MemoryInfo()
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            activityManager?.getMemoryInfo(memoryInfo)

            // onBackPressed uses position 8 to recognise the quick-order screen.
            AppData.fragmentPos = 8
            AppData.screenState = Constants.AppScreenState.QUICKORDER.code
            val fragment = QuickOrderFragment()
            val fragmentManager = supportFragmentManager
            // Allows the commit after state has been saved instead of throwing. The transaction
            // may then be lost if the activity is restored.
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss()
            imgMenu!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_menucashierbig, MainApplication.appContext.theme)
            // If the flavor matches neither pair, the title is left unchanged.
            if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.REPOS.description) {
                txtTitle!!.text = LoginActivity.getStringResources().getString(R.string.menu_quickorders)
            } else if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS.description) {
                txtTitle!!.text = LoginActivity.getStringResources().getString(R.string.quick_Order)
            }

            val item = menu.findItem(R.id.menu_quickorders)

            // If the item is not found, the assignment is skipped and the right side is not
            // evaluated.
            item?.isChecked = !item.isChecked
            val bundle = Bundle()
            bundle.putBoolean("state", true)
            FirebaseAnalytics.getInstance(applicationContext).logEvent("cashRegister_quickSale", bundle)
        } catch (ex: Exception) {
            // navigation failures are ignored
        }

    }

    final override fun onBackPressed() {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        // shr 20 converts bytes to MiB. For example, 2,147,483,648 bytes gives 2048.
        val log_text = "Bellek Durumu " + (memoryInfo.availMem shr 20).toDouble()
        CashierUserActivity.log.info(log_text)
        CashierUserActivity.log.info("Wifiname" + getWifiName(this))

        if (AppData.isImmerseModeEnable)
            GuiUtil.enableImmerseMode(findViewById<View>(android.R.id.content).rootView)


        // An open drawer takes the back press before any screen logic runs.
        if (drawer!!.isDrawerOpen(GravityCompat.START)) {
            drawer!!.closeDrawer(GravityCompat.START)
            return
        } else {
            val fragment = supportFragmentManager.findFragmentById(R.id.frame_container)
            // On quick order with an empty cart there is nothing to lose, so the fragment handles
            // back itself.
            if (AppData.fragmentPos == 8 && AppData.ORDER_CART_ITEM_LIST.size == 0 && fragment is QuickOrderFragment) {
                fragment.onBackPressed()
                return
            }

            if (AppData.fragmentPos == 1000) {
                // let the current fragment consume the back press first
                val currentFragment = supportFragmentManager.findFragmentById(R.id.frame_container)
                // super runs when the fragment does not implement IOnBackPressed or its
                // onBackPressed returns true. Returning false means the fragment consumed the
                // press.
                if (currentFragment !is IOnBackPressed || currentFragment.onBackPressed()) {
                    super.onBackPressed()
                }
            } else if (AppData.fragmentPos == 31) {
                displayView(2)
            } else if (AppData.fragmentPos == 8 && AppData.ORDER_CART_ITEM_LIST.size > 0 || AppData.fragmentPos == 1001 && AppData.ORDER_CART_ITEM_LIST.size > 0) {

                val dialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                val inflater = this.layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_2button, null)
                dialogBuilder.setView(dialogView)


                val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                val btnsaveCart = dialogView.findViewById<Button>(R.id.confirm_button)
                val btncancel = dialogView.findViewById<Button>(R.id.cancel_button)
                btnsaveCart.text = LoginActivity.getStringResources().getString(R.string.ok)
                btncancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
                txtMessage.text = LoginActivity.getStringResources().getString(R.string.Alert_Cancel_Message)

                val alert11 = dialogBuilder.create()
                // The last argument tells the confirm listener which screen the cart belongs to: 0
                // for 8 or 1001, 1 for 1002, and 2 for 1003.
                btnsaveCart.setOnClickListener(ConfirmClickListener(this, alert11, 0))
                btncancel.setOnClickListener { alert11.dismiss() }
                alert11.show()

            } else if (AppData.fragmentPos == 1002 && AppData.ORDER_CART_ITEM_LIST.size > 0) {
                val dialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                val inflater = this.layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_2button, null)
                dialogBuilder.setView(dialogView)


                val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                val btnsaveCart = dialogView.findViewById<Button>(R.id.confirm_button)
                val btncancel = dialogView.findViewById<Button>(R.id.cancel_button)
                btnsaveCart.text = LoginActivity.getStringResources().getString(R.string.ok)
                btncancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
                txtMessage.text = LoginActivity.getStringResources().getString(R.string.Alert_Cancel_Message)

                val alert11 = dialogBuilder.create()
                btnsaveCart.setOnClickListener(ConfirmClickListener(this, alert11, 1))
                btncancel.setOnClickListener { alert11.dismiss() }
                alert11.show()
            } else if (AppData.fragmentPos == 1003 && AppData.ORDER_CART_ITEM_LIST.size > 0) {
                val dialogBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                val inflater = this.layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_2button, null)
                dialogBuilder.setView(dialogView)


                val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                val btnsaveCart = dialogView.findViewById<Button>(R.id.confirm_button)
                val btncancel = dialogView.findViewById<Button>(R.id.cancel_button)
                btnsaveCart.text = LoginActivity.getStringResources().getString(R.string.ok)
                btncancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
                txtMessage.text = LoginActivity.getStringResources().getString(R.string.Alert_Cancel_Message)

                val alert11 = dialogBuilder.create()
                btnsaveCart.setOnClickListener(ConfirmClickListener(this, alert11, 2))
                btncancel.setOnClickListener { alert11.dismiss() }
                alert11.show()
            } else if (AppData.fragmentPos == 19) {
                displayView(9)
            } else {
                // With an empty cart, positions 1001, 1002 and 1003 go to views 11, 17 and 0. Any
                // other position opens the drawer.
                if (AppData.defaultMenu == 0) {
                    if (AppData.fragmentPos == 1001) {
                        displayView(11)
                    } else if (AppData.fragmentPos == 1002) {
                        displayView(17)
                    } else if (AppData.fragmentPos == 1003) {
                        displayView(0)
                    } else {
                        drawer!!.openDrawer(GravityCompat.START)
                        // The header is refreshed 500 ms later through a Handler bound to this
                        // thread's looper, which is the main thread here.
                        Handler().postDelayed({ manageHeader() }, 500)
                    }
                } else {
                    if (AppData.fragmentPos == 1001) {
                        displayView(11)
                    } else if (AppData.fragmentPos == 1002) {
                        displayView(17)
                    } else if (AppData.fragmentPos == 1003) {
                        displayView(0)
                    } else {
                        drawer!!.openDrawer(GravityCompat.START)
                        Handler().postDelayed({ manageHeader() }, 500)
                    }

                }
            }


        }
        if (drawer!!.isDrawerOpen(GravityCompat.START)) {
            drawer!!.closeDrawer(GravityCompat.START)
        }


    }
}
