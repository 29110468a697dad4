package com.fenmeria.activity

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceFragmentCompat.OnPreferenceStartFragmentCallback
import com.bumptech.glide.Glide
import com.bupos.BuildConfig
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.adminObservers.ServiceActivityResultObserver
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
import com.fenmeria.dao.SystemStatusDaoImpl
import com.fenmeria.model.AppData
import com.fenmeria.model.CloudOperation
import com.fenmeria.model.Constants
import com.fenmeria.model.User
import com.fenmeria.services.CloudOperationService
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SystemStatusServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.UserService
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.FileNotFoundException
import java.util.ArrayList
import java.util.Date
import java.util.Objects
import java.util.Timer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class ServiceUserActivity()
    : IdleStateCheckFragmentAppCompactActivity(), NavigationView.OnNavigationItemSelectedListener,
    CashRefreshObserver, WaiterActionObserver, KitchenActionObserver, CloudSyncActivityObserver,
    ChatObserver, CloudAdmonitionObserver, InternetConnectionObserver,
    NotificationWarnObserver, OnPreferenceStartFragmentCallback {
    @JvmField
    var toolbar: Toolbar? = null
    @JvmField
    var navigationView: NavigationView? = null
    lateinit var systemStatusService: SystemStatusServiceImpl
    lateinit var settingsService: SettingsService
    lateinit var userService: UserService
    lateinit var cloudOperationService: CloudOperationService
    lateinit var tableService: TableService
    lateinit var imgCash: ImageView
    lateinit var imgAdmin: ImageView
    lateinit var llcash: LinearLayout
    lateinit var lladmin: LinearLayout
    /**
     * This stays empty until a backup file is picked on a device below API 29.
     */
    @JvmField
    var backupDBPath: String = ""


    /**
     * Start and end of day both persist isDayEndOnMaster, reload it into AppData, queue a WAITING
     * SETTINGS update and push it to the cloud with that operation. A failed start is only logged
     * and the timer still runs. A failed end dismisses the dialog and returns early.
     */
    fun doStartOrEndOfDay(isStartOfDay: Boolean, dialog: Dialog?) {
        val cloudDataOperationRepository = CloudDataOperationRepository()
        if (isStartOfDay) {
            try {
                (systemStatusService.systemStatusDao as SystemStatusDaoImpl).startOfDay(AppData.user.id)
                settingsService.insertOrUpdate("isDayEndOnMaster", false.toString())
                // The flag is read back from the settings store rather than taken from the
                // literal, so AppData always holds what was actually saved.
                AppData.isDayEndOnMaster = java.lang.Boolean.parseBoolean(settingsService.getValue("isDayEndOnMaster"))
                // The cloud operation row is inserted first because the global settings push takes
                // it as an argument.
                val cloudOperation = cloudOperationService.insert(CloudOperation(-1L, Constants.TableName.SETTINGS.description, Constants.GlobalSettings.isDayEndOnMaster.code, Constants.CloudOperationType.UPDATE.code, Constants.CloudOperationState.WAITING.code, Date(System.currentTimeMillis()), System.currentTimeMillis()))
                cloudDataOperationRepository.insertUpdateGlobalSettings(Constants.GlobalSettingsName.isDayEndOnMaster.getName(), AppData.isDayEndOnMaster.toString(), cloudOperation)
            } catch (ex: Throwable) {
                logger.recordException("doStartOrEndOfDay", Util.getErrorMsg(ex), ex)
            }
        } else {
            try {
                systemStatusService.endOfDay(AppData.user.id, Constants.DataOperationAction.LOCALDB.action)
                // Ending the day frees every table by clearing its order id to -1 and setting it
                // to EMPTY with the INIT action.
                val list = tableService.tableList
                for (x in list) {
                    x.orderId = -1L
                    x.statusCode = Constants.MealTableStatusCode.EMPTY.code
                    tableService.update(x, Constants.DataOperationAction.INIT.action)
                }
                settingsService.insertOrUpdate("isDayEndOnMaster", true.toString())
                AppData.isDayEndOnMaster = java.lang.Boolean.parseBoolean(settingsService.getValue("isDayEndOnMaster"))
                val cloudOperation = cloudOperationService.insert(CloudOperation(-1L, Constants.TableName.SETTINGS.description, Constants.GlobalSettings.isDayEndOnMaster.code, Constants.CloudOperationType.UPDATE.code, Constants.CloudOperationState.WAITING.code, Date(System.currentTimeMillis()), System.currentTimeMillis()))
                cloudDataOperationRepository.insertUpdateGlobalSettings(Constants.GlobalSettingsName.isDayEndOnMaster.getName(), AppData.isDayEndOnMaster.toString(), cloudOperation)
                log.info("local END_OF_DAY tamamland\u0131")
            } catch (ex: Throwable) {
                log.error("local END_OF_DAY error. " + Util.getErrorAndShowMsg(ex, this))
                runOnUiThread(LoginActivityRunnable(9, this, ex))
                dialog?.dismiss()
                // Returning here skips the timer below, so the handler never runs after a failed
                // end of day.
                return
            }
        }
        val handler = CashierUserActivityHandler(this, Looper.getMainLooper(), isStartOfDay, 1)
        // The task runs immediately and then every 150 ms, with the dialog passed along to it.
        Timer().scheduleAtFixedRate(CashierUserActivityTask(handler, dialog, 3), 0, 150)
    }

    /**
     * Which role is listed depends on the flavor. Play store, waiter and kitchen builds list
     * SERVICE users, REPOS and BUPOS list ADMIN users, and any other flavor gives an empty list.
     */
    fun getServiceUserListHasPassword(): ArrayList<User> {
        val list = ArrayList<User>()
        val users = ArrayList<User>()
        if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS_PLAY_STORE.description ||
                BuildConfig.FLAVOR == Constants.FlavorType.BUPOS_PLAY_STORE.description ||
                BuildConfig.FLAVOR == Constants.FlavorType.WAITER.description ||
                BuildConfig.FLAVOR == Constants.FlavorType.KITCHEN.description) {
            users.addAll(userService.getUserList(Constants.RoleCode.SERVICE.description))
        } else if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS.description ||
                BuildConfig.FLAVOR == Constants.FlavorType.BUPOS.description) {
            users.addAll(userService.getUserList(Constants.RoleCode.ADMIN.description))
        }
        for (x in users) {
            // Users with a null or empty password are left out.
            if (x.password != null && x.password != "") {
                list.add(x)
            }
        }
        return list
    }

    fun isMyForegroundServiceRunning(): Boolean {
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Since API 26 this lists only the app's own services, which is all that is compared here.
        for (service: ActivityManager.RunningServiceInfo in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (OnlineSystemServiceForeground::class.java.name == service.service.className) {
                // This returns the foreground flag of the first matching entry. If the service is
                // not running at all, the result is false.
                return service.foreground
            }
        }
        return false
    }

    fun isMyServiceRunning(serviceClass: Class<*>?): Boolean {
        val manager: ActivityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service: ActivityManager.RunningServiceInfo in manager.getRunningServices(Integer.MAX_VALUE)) {
            // A null serviceClass throws only when at least one service is listed; with none, the
            // result is false.
            if (serviceClass!!.name == service.service.className) {
                return true
            }
        }
        return false
    }

    fun manageHeader() {
        val startTime = System.currentTimeMillis()
        logger.method("manageHeader", "start", false)
        val headerView: View = navigationView!!.getHeaderView(0)
        val llpremium: LinearLayout = headerView.findViewById(R.id.llpremium)
        val txtpremium: TextView = headerView.findViewById(R.id.txtpremium)
        val imgProfile: CircleImageView = headerView.findViewById(R.id.imgProfile)
        val txtName: TextView = headerView.findViewById(R.id.txtName)
        val txtMail: TextView = headerView.findViewById(R.id.txtMail)
        val txtinfo: TextView = headerView.findViewById(R.id.txtpremiumInfo)
        val imgProfilePremium: CircleImageView = headerView.findViewById(R.id.imgProfilePremium)
        val lluser: RelativeLayout = headerView.findViewById(R.id.lluser)
        llcash = headerView.findViewById(R.id.llcash)
        lladmin = headerView.findViewById(R.id.lladmin)
        imgCash = headerView.findViewById(R.id.imgCash)
        imgAdmin = headerView.findViewById(R.id.imgAdmin)
        // Codes 5 to 10 tell the shared click listener which header element was tapped.
        llcash.setOnClickListener(ServiceUserActivityClickListener(this, 5))
        imgCash.setOnClickListener(ServiceUserActivityClickListener(this, 6))
        lladmin.setOnClickListener(ServiceUserActivityClickListener(this, 7))
        imgAdmin.setOnClickListener(ServiceUserActivityClickListener(this, 8))
        val user = FirebaseAuth.getInstance()
        if (user.currentUser != null) {
            if (user.currentUser!!.photoUrl != null) {
                Glide.with(this).load(user.currentUser!!.photoUrl.toString()).into(imgProfile)
                Glide.with(this).load(user.currentUser!!.photoUrl.toString()).into(imgProfilePremium)
            } else {
                imgProfile.setImageResource(R.drawable.ic_user_black)
            }
            lluser.setOnClickListener(ServiceUserActivityClickListener(this, 9))
            val user2 = userService.getUser(AppData.user.id)
            if (user2 != null) {
                txtName.text = user2.username
                if (AppData.isDevUser) {
                    txtMail.text = user2.role.toString() + "\n(DEV MODE)"
                } else {
                    txtMail.text = user2.role.toString()
                }
            }
        } else {
            lluser.visibility = View.GONE
        }

        // Any error from the subscription check counts as not subscribed, so the premium banner is
        // shown.
        var isSubscribed: Boolean
        try {
            val subscriptionManagementService = SubscriptionManagementService()
            isSubscribed = subscriptionManagementService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.code)
        } catch (e: Throwable) {
            log.error("PremiumBanner -> Subscription service error", e)
            isSubscribed = false
        }
        if (!isSubscribed) {
            if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS_PLAY_STORE.description) {
                try {
                    imgProfilePremium.visibility = View.GONE
                    txtinfo.visibility = View.GONE
                    txtpremium.visibility = View.VISIBLE
                    // "XXX" in the string resource is replaced by AppData.starterPrice.
                    txtpremium.text = LoginActivity.getStringResources().getString(R.string.gotoPremiumReposwithPrice).replace("XXX", AppData.starterPrice)
                } catch (e: Throwable) {
                    CashierUserActivityHelper.logError("ServiceUserActivity -> ERROR(3)!! -> ", e, log)
                }
            } else if (BuildConfig.FLAVOR != Constants.FlavorType.REPOS.description && BuildConfig.FLAVOR != Constants.FlavorType.BUPOS.description) {
                try {
                    imgProfilePremium.visibility = View.GONE
                    txtinfo.visibility = View.GONE
                    txtpremium.visibility = View.VISIBLE
                    txtpremium.text = LoginActivity.getStringResources().getString(R.string.gotoPremiumMaerketposwithPrice).replace("XXX", AppData.starterPrice)
                } catch (e: Throwable) {
                    CashierUserActivityHelper.logError("ServiceUserActivity -> ERROR(4)!! -> ", e, log)
                }
            } else {
                llpremium.visibility = View.GONE
            }
        } else {
            llpremium.visibility = View.GONE
            imgProfilePremium.visibility = View.VISIBLE
            txtinfo.visibility = View.GONE
            lluser.visibility = View.VISIBLE
            txtinfo.visibility = View.VISIBLE
        }
        llpremium.setOnClickListener(ServiceUserActivityClickListener(this, 10))
		log.info("alex manageHeader" + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Every exception is swallowed here, so a failure leaves the current screen unchanged and
     * nothing is logged.
     */
    fun navigateToQuickOrders() {
        try {
            val context: View? = toolbar?.rootView
            val imgMenu: ImageView? = context?.findViewById(R.id.imgMenu)
            val txtTitle: TextView? = context?.findViewById(R.id.txtTitle)
            val menu = navigationView?.menu
            unCheckAllMenuItems(menu!!)
            // The gift limit is taken from settings only when a value is stored; otherwise the
            // current constant is kept. A non-numeric value throws and aborts the whole navigation
            // silently.
            if (settingsService.getValue("ORDERSIZELIMITGIFT") != null) {
                Constants.ORDERSIZELIMITGIFT = settingsService.getValue("ORDERSIZELIMITGIFT").toInt()
            }
            // For example, a base of 100 plus a stored gift of 20 gives a play store limit of 120.
            Constants.ORDERSIZELIMITPLAYSTORE = Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT + Constants.ORDERSIZELIMITGIFT
            val mi = ActivityManager.MemoryInfo()
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager?
            activityManager?.getMemoryInfo(mi)
            AppData.fragmentPos = 8
            AppData.screenState = Constants.AppScreenState.QUICKORDER.code
            val fragment = QuickOrderFragment()
            // commitAllowingStateLoss lets the swap happen even after the state has been saved, at
            // the cost of the transaction being lost if the activity is recreated.
            supportFragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss()
            imgMenu!!.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_shoping, MainApplication.appContext.theme)
            if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS_PLAY_STORE.description || BuildConfig.FLAVOR == Constants.FlavorType.REPOS.description) {
                txtTitle?.text = LoginActivity.getStringResources().getString(R.string.menu_quickorders)
            } else if (BuildConfig.FLAVOR == Constants.FlavorType.BUPOS_PLAY_STORE.description || BuildConfig.FLAVOR == Constants.FlavorType.BUPOS.description) {
                txtTitle?.text = LoginActivity.getStringResources().getString(R.string.quick_Order)
            }
            val menuItem = menu.findItem(R.id.menu_quickorders)
            // This toggles the item rather than forcing it on; it was unchecked just above.
            menuItem?.isChecked = !menuItem!!.isChecked
            val bundle = Bundle()
            bundle.putBoolean("state", true)
            FirebaseAnalytics.getInstance(applicationContext).logEvent("cashRegister_quickSale", bundle)
        } catch (ignore: Exception) {
        }
    }


    /**
     * The result is forwarded to each attached fragment whose simple class name matches
     * fragmentName, ignoring case. This may be zero fragments or several.
     */
    fun onActivityRequestResult(requestCode: Int, resultCode: Int, data: Intent?, fragmentName: String) {
        try {
            @SuppressLint("RestrictedApi") val size = supportFragmentManager.fragments.size
            if (size > 0) {
                for (fragmentPos in 0 until supportFragmentManager.fragments.size) {
                    val fragment = supportFragmentManager.fragments[fragmentPos] as Fragment?
                    if (fragment != null && fragment.javaClass.simpleName.equals(fragmentName, ignoreCase = true)) {
                        fragment.onActivityResult(requestCode, resultCode, data)
                    }
                }
            }
        } catch (ex: Exception) {
            logger.recordException("onActivityRequestResult", Util.getErrorMsg(ex), ex)
        }
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // These request codes belong to fragments. The target is chosen by
        // AppData.mainfragmentPos: 21 and 22 pick the meal and menu management screens, and
        // anything else goes to "RestauranFragment".
        if (requestCode == 609 ||
                requestCode == 610 ||
                requestCode == 201 ||
                requestCode == 69) {
            if (AppData.mainfragmentPos == 21) {
                onActivityRequestResult(requestCode, resultCode, data, "MealManagementFragment")
            } else if (AppData.mainfragmentPos == 22) {
                onActivityRequestResult(requestCode, resultCode, data, "MenuManagementFragment")
            } else {
                onActivityRequestResult(requestCode, resultCode, data, "RestauranFragment")
            }
        }
        // Observers are notified only on RESULT_OK, so a cancelled result leaves them untouched.
        if (requestCode == 32459 && resultCode == RESULT_OK) {
            for (obs: ServiceActivityResultObserver in AppData.mServiceActivityResultObserver) {
                obs.onDataChanged()
            }
        }
        // restore of a picked backup file
        if (requestCode == 1 && resultCode == RESULT_OK) {
            var file: File?;
            if (data!!.data != null && data.data?.path != null) {
                val filePath = data.data!!.path
                Objects.requireNonNull<String>(filePath)
                val uri = data.data
                log.info("Path_from_App -> $filePath")
                // On API 29 and later the picked file is restored at once through a read-only
                // descriptor from the content resolver. Below that, only its path is kept in
                // backupDBPath.
                if (Build.VERSION.SDK_INT >= 29) {
                    var pfd: ParcelFileDescriptor?
                    try {
                        file = getFile(this@ServiceUserActivity, uri)
                        if (file != null) {
                            log.info("Path_from_File -> " + file!!.path)
                        }
                        pfd = contentResolver.openFileDescriptor(uri!!, "r")
                        // Restore needs both the descriptor and the resolved file; if either is
                        // null, nothing happens.
                        if (pfd != null && file != null) {
                            restoreDatabase(pfd, this@ServiceUserActivity, file!!)

                        }

                    } catch (e: FileNotFoundException) {
                        logger.recordException("onActivityResult", Util.getErrorMsg(e), e)
                    }

                } else {
                    file = getFile(this@ServiceUserActivity, uri)
                    if (file != null) {
                        log.info("Path_from_File -> " + file.path)
                        backupDBPath = file.path
                    }
                }
            }
        }
    }

    /**
     * log writes plain log lines, and logger records exceptions and method markers.
     */
    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(ServiceUserActivity::class.java)
        @JvmField
        val logger: LoggerUtil = LoggerUtil(ServiceUserActivity::class.java)
    }

}
