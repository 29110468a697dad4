/*
 * Runs the waiter's main screen. It is a navigation-drawer activity that swaps quick-order,
 * table-order, order-list, settings, about and help fragments into one container through
 * displayView. Each switch records the current screen in AppData.fragmentPos and
 * AppData.screenState. onBackPressed and onNavigationItemSelected read fragmentPos to decide
 * whether to warn about a filled cart, go back a level or open the drawer. The activity also
 * implements several observer interfaces. onResume puts it into the matching AppData observer
 * lists and onto an Otto bus, onPause takes it off the bus, and onDestroy removes it from the
 * lists. Services elsewhere call back into it through those lists to raise chat, sync, printer,
 * connectivity and notification dialogs. onCreate must run first, because displayView relies on
 * the toolbar, navigationView and service fields that it assigns.
 */
package com.fenmeria.activity

import android.Manifest
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Html
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.bumptech.glide.Glide
import com.bupos.R
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.fenmeria.activity.activeorders.ActiveOrdersFragment
import com.fenmeria.activity.general.AboutFragment
import com.fenmeria.activity.general.CashRegisterScreenSaver
import com.fenmeria.activity.general.HelpFragment
import com.fenmeria.activity.quickorder.QuickOrderFragment
import com.fenmeria.activity.tableorders.TableOrdersFragment
import com.fenmeria.activity.waiter.WaiterSettingsFragment
import com.fenmeria.cashObserver.ChatObserver
import com.fenmeria.cashObserver.CloudAdmonitionObserver
import com.fenmeria.cashObserver.CloudSyncActivityObserver
import com.fenmeria.cashObserver.InternetConnectionObserver
import com.fenmeria.cashObserver.NotificationWarnObserver
import com.fenmeria.cashObserver.PrinterObserver
import com.fenmeria.cloud.ServiceUtil
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.repositories.CloudDataOperationRepository
import com.fenmeria.cloud.repositories.CloudDataSyncRepository
import com.fenmeria.cloud.services.ChatDataService
import com.fenmeria.cloud.services.CloudDevicesSyncAndStatusServiceImp
import com.fenmeria.cloud.services.CloudOperationsFirebaseSyncServiceImp
import com.fenmeria.cloud.services.OnlineSystemServiceForeground
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.OrderService
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.PreferenceServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.services.UserLicenseServiceImp
import com.fenmeria.services.UserService
import com.fenmeria.util.DeviceUtils
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util
import com.fenmeria.util.VoteHelper
import com.fenmeria.util.cloudoperationsdialog.CloudOperationList
import com.fenmeria.util.printer.USBPrinter
import com.squareup.otto.Bus

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import jxl.biff.DoubleHelper

import com.fenmeria.util.CloseableKt
import kotlin.math.MathKt

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Each interface after the base activity is a callback entry point. Chat, notification-warning,
 * printer, cloud-sync, admonition and connection events arrive through the AppData lists filled in
 * onResume. OnPreferenceStartFragmentCallback lets nested settings screens open inside the same
 * frame_container.
 */
class WaiterUserActivity: AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    ChatObserver, NotificationWarnObserver, PrinterObserver, CloudSyncActivityObserver, CloudAdmonitionObserver, InternetConnectionObserver, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Within this class it is used to post the dismissal of the waiter and bill alert snackbars
     * from their OK actions.
     */
    val handler = UserActivityHandler(this, 0)
    /**
     * Follows the open-chat checkbox in the report dialog. It starts as true until that checkbox
     * is changed.
     */
    var reportWithChat = true
    var progressDialog: ProgressDialog? = null
    /**
     * Set to true by showUpdateDialog and not reset anywhere in this class. After the first sync
     * update dialog, onDataChangedFromCloudSync shows no other, and onBackPressed closes the
     * drawer it opens after 500 ms.
     */
    var isAlerted = false
    private lateinit var userService: UserService
    private lateinit var toolbar: Toolbar
    private lateinit var navigationView: NavigationView
    private lateinit var drawer: DrawerLayout
    private lateinit var userLicenseService: UserLicenseServiceImp
    lateinit var settingsService: SettingsService
    private lateinit var busWrapper: OttoBusWrapper
    /**
     * Null until a recipient radio button in the report dialog is chosen. The confirm handler
     * dereferences it only when a non-empty body was built, which happens only after a recipient
     * was picked.
     */
    var mailIntent: Intent? = null
    /**
     * Holds the mail body while the confirm handler runs and is reset to an empty string
     * afterwards. An empty value means that no mail is sent.
     */
    var sorunOneriMsg: String = ""
    /**
     * Assigned in onCreateOptionsMenu. If onChatStateChange runs before the menu exists, the
     * access throws UninitializedPropertyAccessException, which that method's catch block logs.
     */
    private lateinit var waiterMenu: Menu
    private lateinit var subscriptionManagementService: SubscriptionManagementService
    private lateinit var tableService: TableService
    private lateinit var orderService: OrderService
    /**
     * The navigation drawer's own background, captured before any connection change can replace
     * it. onConnectionStateChanged puts this exact Drawable back when the connection returns.
     */
    private var navigationOnlineBackground: Drawable? = null

    /**
     * Fetches services from the application component, then builds the layout, drawer and
     * listeners, and finally opens the first screen. The screen is chosen last because displayView
     * reads the toolbar, navigationView and service fields assigned above it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every lookup dereferences the component with !!, so onCreate throws NullPointerException
        // if the application component has not been built.
        settingsService = AppData.mainApplication.component!!.getSettingsService()
        val playStoreHistoryService = AppData.mainApplication.component!!.getPlayStoreHistoryService()
        userService = AppData.mainApplication.component!!.getUserService()
        val propertyService = AppData.mainApplication.component!!.getPropertyService()
        val recordDbOperationService = AppData.mainApplication.component!!.getRecordDbOperationService()
        val mealService = AppData.mainApplication.component!!.getMealService()
        val menuService = AppData.mainApplication.component!!.getMenuService()
        val systemStatusService = AppData.mainApplication.component!!.getSystemStatusService()
        tableService = AppData.mainApplication.component!!.getTableService()
        val paymentService = AppData.mainApplication.component!!.getPaymentService()
        val surveyService = AppData.mainApplication.component!!.getSurveyService()
        val reportCloudTableService = AppData.mainApplication.component!!.getReportCloudTableService()
        orderService = AppData.mainApplication.component!!.getOrderService()
        val restaurantDataService = AppData.mainApplication.component!!.getRestaurantDataService()
        val cloudOperationService = AppData.mainApplication.component!!.getCloudOperationService()
        userLicenseService = AppData.mainApplication.component!!.getUserLicenseService()
        subscriptionManagementService = SubscriptionManagementService()
        // Paired with the end timestamp below to log how long onCreate took in milliseconds.
        val start = System.currentTimeMillis()

        ScreenOrientationManager.setScreenOrientaion(this)
        setContentView(R.layout.activity_user_waiter)
        navigationView = findViewById(R.id.navigation_view)
        // Must be read before onConnectionStateChanged can swap the background, or the offline
        // drawable would be saved as the online one.
        navigationOnlineBackground = navigationView.background
        toolbar = findViewById(R.id.toolbar)
        // The visible screen title lives in the txtTitle view that displayView fills, so the
        // toolbar's own title is kept empty.
        toolbar.title = ""
        setSupportActionBar(toolbar)


        drawer = findViewById(R.id.drawer)
        // Adding the toggle as a drawer listener and then calling syncState makes the toolbar's
        // drawer indicator match the drawer's current open or closed state.
        val toggle: ActionBarDrawerToggle = ActivityDrawerToggle(this, this, drawer, toolbar,0)
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        navigationView.setNavigationItemSelectedListener(this)
        // Initial highlight only. displayView unchecks every item and checks its own, so the
        // screen opened at the end of onCreate decides what stays highlighted.
        navigationView.setCheckedItem(R.id.menu_quickorders)

        // A null tint list leaves each drawer icon in its own colours instead of the
        // NavigationView default tint.
        navigationView.itemIconTintList = null
        // Each activity instance gets its own Bus. It is registered in onResume and unregistered
        // in onPause.
        val bus = Bus()
        busWrapper = OttoBusWrapper(bus)

        // Detects the on-screen keyboard on every layout pass by comparing the visible frame with
        // the root view height. For example, with a root height of 2000 px and a visible bottom of
        // 1400 px, the gap of 600 exceeds 2000 × 0.15 = 300, so the keyboard counts as visible and
        // its height is stored as 600. A bottom of 1900 gives 100, which is below 300, so only the
        // flag is cleared and keyPadHeight keeps its last value.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener {

            val r = Rect()
            window.decorView.getWindowVisibleDisplayFrame(r)
            val screenHeight = window.decorView.rootView.height

            // Keypad boyutunu hesapla
            val keypadHeight = screenHeight - r.bottom

            if (keypadHeight > screenHeight * 0.15) {
                AppData.isKeyPadVisible = true
                AppData.keyPadHeight = keypadHeight

            } else {
                AppData.isKeyPadVisible = false
            }
        }
        // The callback receives an isOpen flag. When it reports closed and immerse mode is on,
        // immersive mode is applied again to the root view.
        DoubleHelper.setEventListener(this) { isOpen ->
            if (!isOpen && AppData.isImmerseModeEnable) {
                GuiUtil.enableImmerseMode(window.decorView.rootView)
            }
        }

        // The flag is only overwritten when the setting exists. Otherwise
        // AppData.isOnlineOrderActive keeps whatever value it already had.
        if(settingsService.getValue("ONLINE_ORDERS") != null){

            AppData.isOnlineOrderActive = settingsService.getValue("ONLINE_ORDERS")

        }

        // Chooses the first screen. goSettings == 1 opens settings (2), and goHelp == 1 opens help
        // (12). Bundle.getInt returns 0 for a missing key, so an absent extra never matches. When
        // the waiter licence is enforced, table orders (11) need an active licence and an active
        // WAITER subscription; otherwise quick order (8) opens. Without enforcement, table orders
        // open directly, and displayView(11) still re-checks the network.
        val bundle = intent.extras

        if (bundle != null && bundle.getInt("goSettings") == 1) {
            displayView(2)
        } else if (bundle != null && bundle.getInt("goHelp") == 1) {
            displayView(12)
        } else if (orderService.isWaiterLicenceEnable()) {
            val userLicense = userLicenseService.getUserLicenseByUserId(AppData.user.id)
            if(userLicense != null && userLicense.licenseActive == 1 && subscriptionManagementService.isActiveSubscriptionExist(Constants.SubscriptionType.WAITER.code)){
                displayView(11)
            }else{
                displayView(8)
            }
        } else {
            displayView(11)
        }
        // Global reference to this instance. onDestroy clears it only if it still points here, and
        // onDataChangedForPrinterPermission passes it on to USBPrinter.
        AppData.waiterUserActivity = this
        val voteHelper = VoteHelper(this)
        voteHelper.checkVoteDialogEnable()

        val end = System.currentTimeMillis()

        log.info("robin onCreate" + (end - start) + "ms")
    }

    /**
     * Inflates the waiter menu. The chat item shows with an alert icon only while unread messages
     * exist. The new-message dialog appears unless the user already chose the later option, whose
     * callback sets isNewMessageIndicationLater. The menu is kept in waiterMenu for
     * onChatStateChange. Any Throwable is logged and true is still returned, so the menu is shown.
     * A null menu fails at the !! below, leaving waiterMenu unassigned.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        try{

            menuInflater.inflate(R.menu.waiter, menu)
            val item = menu!!.findItem(R.id.main_menu_action_item_chat)

            if (AppData.notReadMessageList.isNotEmpty()) {
                item.isVisible = true
                item.setIcon(R.drawable.ic_alert)

                if(!GuiUtil.isNewMessageIndicationLater){
                    GuiUtil.showNewMessageDialog(
                        this,
                        { GuiUtil.openChatActivity(this, settingsService) },
                        { GuiUtil.isNewMessageIndicationLater = true }
                    )
                }

            } else
                item.isVisible = false

            // Refreshes the cloud connection icons in the newly inflated menu before it is stored.
            GuiUtil.updateNetworkIcon(menu)
            this.waiterMenu = menu

        }catch (e: Throwable){
            log.error("onCreateOptionsMenu error. "+Util.getErrorAndShowMsg(e,this@WaiterUserActivity))
        }

        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {


        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // Shifting right by 20 bits converts bytes to MiB. For example, 3,221,225,472 >> 20 =
        // 3072.
        val availableMegs = (memoryInfo.availMem shr 20).toDouble()

        // Immersive mode is re-applied on every menu selection whenever it is enabled.
        if(AppData.isImmerseModeEnable){
            val rootView = findViewById<View>(android.R.id.content).rootView
            GuiUtil.enableImmerseMode(rootView)
        }

        log.info("Bellek Durumu $availableMegs")


        // The report dialog flow works as follows. A radio button picks the recipient and the
        // subject. The KVKK checkbox must be ticked to enable the confirm button. On confirm, a
        // body is built and handed to a mail chooser. The dialog stays open until a mail is
        // actually sent or the user cancels.
        if (item.itemId == R.id.main_menu_action_item_report_bug) {

            log.info("main_menu_action_item_report_bug selected.")

            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            val inflater = layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_reportproblem, null)
            builder.setView(dialogView)

            val dialog = builder.create()
            val txtMessage = dialogView.findViewById<View>(R.id.txtMessage) as TextView
            val confirmButton = dialogView.findViewById<View>(R.id.confirm_button) as Button

            val txtError = dialogView.findViewById<View>(R.id.txterror) as EditText
            val radioGroup = dialogView.findViewById<View>(R.id.radiomail) as RadioGroup
            val btnCancel = dialogView.findViewById<View>(R.id.btncancel) as Button
            val kvkktext = dialogView.findViewById<View>(R.id.txtKvk) as TextView
            val kvkkCheckbox = dialogView.findViewById<View>(R.id.cbxkvkk) as CheckBox
            val chatcbxlayout = dialogView.findViewById<View>(R.id.cbxOpenChat_Layout) as LinearLayout
            val chatOpencbx = dialogView.findViewById<View>(R.id.cbxOpenChat) as CheckBox

            chatcbxlayout.visibility = View.VISIBLE
            confirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
            btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
            txtMessage.text = LoginActivity.getStringResources().getString(R.string.reporterrortitle)

            // Records which recipient was chosen. 0 means none yet, 1 to 3 are the problem-report
            // addresses whose body carries user details, and 4 is the feature-request address
            // whose body is the raw text.
            var countMail = 0
            // The dialog sits at the top of the window and cannot be cancelled by touch or back
            // press, so only its two buttons close it.
            dialog.window!!.setGravity(Gravity.TOP)
            dialog.setCancelable(false)
            kvkktext.movementMethod = LinkMovementMethod.getInstance()
            // Builds an HTML anchor whose target carries the device's default language code. The
            // LinkMovementMethod set just above makes the anchor tappable.
            kvkktext.text = Html.fromHtml("<a href=${"http://vendor.example/kvkk-aydinlatma-metni?lang=" + Locale.getDefault().language}>${LoginActivity.getStringResources().getString(R.string.kvkktext2) + "<a>"}") as Spannable

            // Boolean.parseBoolean returns false for null or any value other than "true" (ignoring
            // case), so a missing setting counts as not accepted.
            AppData.isKvkkAccepted = java.lang.Boolean.parseBoolean(settingsService.getValue("IS_KVKK_ACCEPTED"))

            // The confirm button follows the consent checkbox, both at first display and on every
            // change.
            confirmButton.isEnabled = kvkkCheckbox.isChecked
            kvkkCheckbox.setOnCheckedChangeListener { _, isChecked ->
                confirmButton.isEnabled = isChecked
            }

            chatOpencbx.setOnCheckedChangeListener { compoundButton, b ->
                if (b) {
                    reportWithChat = true
                } else {
                    reportWithChat = false
                }
            }

            // Each option builds a fresh SENDTO intent addressed to one entry of
            // AppData.eMailList, indices 0 to 3. That list needs at least four entries, or
            // choosing the fourth option throws IndexOutOfBoundsException. Only the last option
            // uses the new-function subject.
            radioGroup.setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.radio_turkuazmail -> {
                        mailIntent = Intent(Intent.ACTION_SENDTO)
                        mailIntent!!.data = Uri.parse("mailto:")
                        mailIntent!!.putExtra(Intent.EXTRA_EMAIL, arrayOf(AppData.eMailList[0]))
                        mailIntent!!.putExtra(Intent.EXTRA_SUBJECT, LoginActivity.getStringResources().getString(R.string.reporterror))
                        countMail = 1
                    }
                    R.id.radio_turkuazmail2 -> {
                        mailIntent = Intent(Intent.ACTION_SENDTO)
                        mailIntent!!.data = Uri.parse("mailto:")
                        mailIntent!!.putExtra(Intent.EXTRA_EMAIL, arrayOf(AppData.eMailList[1]))
                        mailIntent!!.putExtra(Intent.EXTRA_SUBJECT, LoginActivity.getStringResources().getString(R.string.reporterror))
                        countMail = 2
                    }
                    R.id.radio_turkuazmail3 -> {
                        mailIntent = Intent(Intent.ACTION_SENDTO)
                        mailIntent!!.data = Uri.parse("mailto:")
                        mailIntent!!.putExtra(Intent.EXTRA_EMAIL, arrayOf(AppData.eMailList[2]))
                        mailIntent!!.putExtra(Intent.EXTRA_SUBJECT, LoginActivity.getStringResources().getString(R.string.reporterror))
                        countMail = 3
                    }
                    R.id.radio_functionMail -> {
                        mailIntent = Intent(Intent.ACTION_SENDTO)
                        mailIntent!!.data = Uri.parse("mailto:")
                        mailIntent!!.putExtra(Intent.EXTRA_EMAIL, arrayOf(AppData.eMailList[3]))
                        mailIntent!!.putExtra(Intent.EXTRA_SUBJECT, LoginActivity.getStringResources().getString(R.string.newfunction))
                        countMail = 4
                    }
                }
            }
            // Example: with countMail 2 and the text "printer fails", the body is built from the
            // report strings, the text, the username, the role and the machine code. It is
            // attached as EXTRA_TEXT, a chooser opens and the dialog closes. With countMail 0, a
            // toast asks for an address and the body stays empty, so nothing is sent. Choice 4
            // with an empty text also leaves the body empty, so the dialog stays open.
            confirmButton.setOnClickListener {

                val msg = txtError.text.toString()
                when (countMail) {
                    1, 2, 3 -> sorunOneriMsg = "${LoginActivity.getStringResources()
                        .getString(R.string.sorunurl)} \n${LoginActivity.getStringResources()
                        .getString(R.string.tekrarYasa)} $msg \n\n${LoginActivity.getStringResources()
                        .getString(R.string.kullaniciBilgisi)} ${AppData.user.username} " +
                            "\n${LoginActivity.getStringResources().getString(R.string.kullaniciRolu)} ${AppData.user.role}" +
                            "\n${LoginActivity.getStringResources().getString(R.string.Calisma_Kod)} ${AppData.machineCode}"
                    4 -> sorunOneriMsg = msg
                    0 -> Toast.makeText(this@WaiterUserActivity, LoginActivity.getStringResources().getString(R.string.MailAdressWarn), Toast.LENGTH_LONG).show()
                }
                if (sorunOneriMsg.isNotEmpty()) {
                    mailIntent!!.putExtra(Intent.EXTRA_TEXT, sorunOneriMsg)
                    startActivity(Intent.createChooser(mailIntent, ""))
                    dialog.dismiss()
                }
                // Resetting here keeps the isNotEmpty test meaningful on the next press, because a
                // body from an earlier attempt cannot carry over.
                sorunOneriMsg = ""
            }

            btnCancel.setOnClickListener { dialog.dismiss() }

            dialog.show()
        }
        else if (item.itemId == R.id.main_menu_action_item_about) {
            // The about screen is index 3 in displayView. Help, below, is index 12.
            displayView(3)
        }
        else if (item.itemId == R.id.main_menu_action_item_help) {

            displayView(12)

        }
        else if (item.itemId == R.id.main_menu_action_item_share) {

            // Shares a plain-text invitation through a chooser. Any exception is swallowed, and
            // the method still returns true.
            try {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                val shareBody = "https://play.google.com/store/apps/details?id=com.bupos"
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Repos")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, LoginActivity.getStringResources().getString(R.string.shareApp) + " " + shareBody + "\n")
                this.startActivity(Intent.createChooser(sharingIntent, LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)))
            } catch (e: Exception) {
            }

        }
        else if(item.itemId == R.id.main_menu_action_chat){
            // Both chat menu items lead to the same chat screen.
            GuiUtil.openChatActivity(this, settingsService)
        }
        else if(item.itemId == R.id.main_menu_action_item_chat){
            GuiUtil.openChatActivity(this, settingsService)
        }
        else if(item.itemId == R.id.main_menu_cloud_no_connection_icon){
            // Tapping the no-connection icon lists cloud operations in a dialog fragment tagged
            // CLOUD_OPERATION_LIST.
            val dialogFragment = CloudOperationList()
            dialogFragment.show(supportFragmentManager.beginTransaction(), "CLOUD_OPERATION_LIST")
        }
        else if(item.itemId == R.id.main_menu_cloud_connected_icon){
            GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.userDataSystem))
        }
        else {
            log.error("UNHANDELED itemId("+item.itemId+")")
            // Items not handled here are logged and passed to the base class, whose result is
            // returned instead of true.
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Maps the drawer item to a displayView index: quick orders 8, table orders 11, orders 0 and
     * settings 2. Any other item leaves -1, which displayView's else branch turns into no
     * fragment, so the current screen stays.
     */
    public override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var fragmentIndex = -1

        if (item.itemId == R.id.menu_quickorders) {
            fragmentIndex = 8
        }
        else if (item.itemId == R.id.menu_tableorders) {
            fragmentIndex = 11
        }
        else if (item.itemId == R.id.menu_orders) {
            fragmentIndex = 0
        }
        else if (item.itemId == R.id.menu_settings) {
            fragmentIndex = 2
        }

        // Leaving the quick-order screen (8) or screen 1001 with items in the cart asks for
        // confirmation first. Confirm empties the main, partial and partial-paid cart lists and
        // then navigates. Cancel keeps both the cart and the screen.
        if (AppData.fragmentPos == 8 || AppData.fragmentPos == 1001){
            if(AppData.ORDER_CART_ITEM_LIST.isNotEmpty()){
                val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
                // Get the layout inflater
                val inflater = this@WaiterUserActivity.layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_2button, null)
                // Inflate and set the dialogView for the dialog
                builder.setView(dialogView)

                // Initialize the views in the dialogView
                val txtMessage = dialogView.findViewById<View>(R.id.txtMessage) as TextView
                val confirmButton = dialogView.findViewById<View>(R.id.confirm_button) as Button
                val btnCancel = dialogView.findViewById<View>(R.id.cancel_button) as Button

                confirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
                btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
                txtMessage.text = LoginActivity.getStringResources().getString(R.string.Alert_Cancel_Message)

                val dialog = builder.create()

                // Set a click listener for the confirm button
                confirmButton.setOnClickListener {
                    AppData.ORDER_CART_ITEM_LIST.clear()
                    AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear()
                    AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear()
                    dialog.dismiss()
                    displayView(fragmentIndex)
                }
                btnCancel.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            }else{
                // With an empty main cart, only the two partial lists are cleared before
                // switching.
                AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear()
                AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear()
                displayView(fragmentIndex)
            }
        }else{
            // From any other screen the main cart list is kept, and only the partial lists are
            // cleared.
            AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear()
            AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.clear()
            displayView(fragmentIndex)
        }
        // The drawer closes straight away, even while the confirmation dialog is still waiting for
        // an answer.
        drawer.closeDrawer(Gravity.START)
        return true
    }

    /**
     * Switches the content to the screen for the given index. It first unchecks all drawer items
     * and logs memory and the Wi-Fi name. The matching case then sets fragmentPos and screenState,
     * the header icon and title, and the drawer check. Finally it removes all fragments and puts
     * the new one into frame_container. Cases that refuse, for lack of network, licence or
     * permission, leave the fragment null, so nothing is replaced and fragmentPos keeps its old
     * value.
     */
    private fun displayView(position: Int) {

        val start = System.currentTimeMillis()
        val rootView: View = toolbar.rootView

        // The header icon and title live in the layout that also holds the toolbar, so they are
        // found from its root view.
        val imgView: ImageView = rootView.findViewById<ImageView>(R.id.imgMenu)
        val txtView: TextView = rootView.findViewById<TextView>(R.id.txtTitle)

        val menu: Menu = navigationView.menu

        // After this call every item is unchecked, so setChecked(!target.isChecked) in the cases
        // below always checks the item.
        unCheckAllMenuItems(menu)

        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val availableMegs = (memoryInfo.availMem shr 20).toDouble()
        log.info("Bellek Durumu $availableMegs")

        // The SSID is only logged here and is null when Wi-Fi is off or not connected.
        val wifiName: String? = getWifiName(this@WaiterUserActivity)

        log.info("Wifiname" + wifiName)


        try {
            val fragment: Fragment?
            var fragmentPreference: WaiterSettingsFragment? = null
            val ft = supportFragmentManager

            when (position) {
                // Quick order always opens and logs the quick-sale analytics event.
                8 -> {
                    AppData.fragmentPos = 8
                    AppData.screenState = Constants.AppScreenState.QUICKORDER.code
                    fragment = QuickOrderFragment()
                    imgView.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_quickorders, MathKt.get().theme)
                    txtView.text = LoginActivity.getStringResources().getString(R.string.menu_quickorders)

                    val target = menu.findItem(R.id.menu_quickorders)
                    menu.findItem(R.id.menu_quickorders).setChecked(!target.isChecked)


                    val params = Bundle()
                    params.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(applicationContext).logEvent("cashRegister_quickSale", params)

                }
                // Table orders first need an active network. With licence enforcement on, they
                // also need licenseActive == 1 and an active WAITER subscription. When the licence
                // check fails, CloseableKt.show runs with an admin flag taken from the role code,
                // and no fragment is set. The analytics event is logged whenever the network is
                // up, even if the licence check failed. Without a network, only a toast is shown.
                11 -> {

                    if (Util.isNetworkActive(MathKt.get().applicationContext)) {
                        if(orderService.isWaiterLicenceEnable()){
                            val userLicense = userLicenseService.getUserLicenseByUserId(AppData.user.id)
                            if(userLicense != null && userLicense.licenseActive == 1 && subscriptionManagementService.isActiveSubscriptionExist(Constants.SubscriptionType.WAITER.code)){
                                AppData.fragmentPos = 11
                                AppData.screenState = Constants.AppScreenState.TABLE_ORDER_ON_VIEW.code
                                fragment = TableOrdersFragment()
                                imgView.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_table, MathKt.get().theme)
                                txtView.text = LoginActivity.getStringResources().getString(R.string.menu_tableorders)

                                val target = menu.findItem(R.id.menu_tableorders)
                                menu.findItem(R.id.menu_tableorders).setChecked(!target.isChecked)
                            }else{
                                // The fourth argument is true only when the current user's role
                                // code equals the ADMIN role's description.
                                CloseableKt.show(this, layoutInflater, settingsService, AppData.user?.roleCode == Constants.RoleCode.ADMIN.description, AppData.masterMail, true)
                                fragment = null
                            }
                        }else{
                            AppData.fragmentPos = 11
                            AppData.screenState = Constants.AppScreenState.TABLE_ORDER_ON_VIEW.code
                            fragment = TableOrdersFragment()
                            imgView.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_table, MathKt.get().theme)
                            txtView.text = LoginActivity.getStringResources().getString(R.string.menu_tableorders)

                            val target = menu.findItem(R.id.menu_tableorders)
                            menu.findItem(R.id.menu_tableorders).setChecked(!target.isChecked)
                        }

                        val params = Bundle()
                        params.putBoolean("state", true)
                        FirebaseAnalytics.getInstance(applicationContext).logEvent("cashRegister_table_orders", params)
                    }
                    else {
                        Toast.makeText(this@WaiterUserActivity, getString(R.string.chatNoConnectionMessage), Toast.LENGTH_LONG).show()
                        fragment = null
                    }


                }
                // The order list needs the REVIEW_OLD_ORDERS authorisation for the current user.
                // Otherwise a toast is shown and nothing changes. The analytics event is logged in
                // both cases.
                0 -> {

                    if (userService.isUserAuthorized(Constants.UserAuthorizations.REVIEW_OLD_ORDERS.code, AppData.user.id)) {
                        AppData.screenState = Constants.AppScreenState.ORDERS_ON_VIEW.code
                        AppData.fragmentPos = 0
                        fragment = ActiveOrdersFragment()
                        imgView.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_cart, MathKt.get().theme)
                        txtView.text = LoginActivity.getStringResources().getString(R.string.menu_orders)

                        val target = menu.findItem(R.id.menu_orders)
                        menu.findItem(R.id.menu_orders).setChecked(!target.isChecked)

                    }
                    else {
                        Toast.makeText(applicationContext, getString(R.string.Toast44), Toast.LENGTH_LONG).show()
                        fragment = null
                    }

                    val params = Bundle()
                    params.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(applicationContext).logEvent("cashRegister_sales", params)
                }
                // Settings go into fragmentPreference rather than fragment, so the replacement
                // code below uses the tagged transaction that detachFragments can later find. No
                // drawer item is checked for this screen.
                2 -> {

                    AppData.fragmentPos = 2
                    AppData.screenState = Constants.AppScreenState.NONE.code

                    fragmentPreference = WaiterSettingsFragment()

                    imgView.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_settings, MathKt.get().theme)
                    txtView.text = LoginActivity.getStringResources().getString(R.string.menu_settings)
                    fragment = null

                    val params = Bundle()
                    params.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(applicationContext).logEvent("waiter_setting", params)
                }
                // About and help only set the title, icon and position. Neither checks a drawer
                // item.
                3 -> {

                    AppData.fragmentPos = 3
                    AppData.screenState = Constants.AppScreenState.NONE.code

                    fragment = AboutFragment()

                    imgView.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_info, MathKt.get().theme)
                    txtView.text = LoginActivity.getStringResources().getString(R.string.Option_About)

                    val params = Bundle()
                    params.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(applicationContext).logEvent("cashRegister_about", params)
                }
                12 -> {


                    AppData.fragmentPos = 12
                    AppData.screenState = Constants.AppScreenState.NONE.code

                    fragment = HelpFragment()

                    imgView.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_unknowns, MathKt.get().theme)
                    txtView.text = LoginActivity.getStringResources().getString(R.string.Option_Help)

                    val params = Bundle()
                    params.putBoolean("state", true)
                    FirebaseAnalytics.getInstance(applicationContext).logEvent("cashRegister_help", params)

                }
                // Index 4 writes "false" to the remember_<username> preference and then opens
                // LoginActivity. If the write fails, this is logged and the login screen still
                // opens. The early return skips the fragment swap and the timing log, and this
                // activity is not finished here.
                4 -> {
                    try {
                        log.info("Settings Auto_login to false... ")
                        val preferenceService = PreferenceServiceImpl()
                        preferenceService.put(this@WaiterUserActivity, "remember_" + AppData.user.username, "false", null)
                    } catch (e: Throwable) {
                        log.info("Settings Auto_login to false is failed.")
                    }

                    startActivity(Intent(applicationContext, LoginActivity::class.java))
                    return
                }
                else -> fragment = null

            }

            // When both are null nothing is committed, so the existing screen and its fragments
            // stay in place.
            if (fragment != null || fragmentPreference != null) {
                // Removes every existing fragment before the replacement. Transactions commit
                // asynchronously, but they run in the order they were committed.
                detachFragments()

                try {
                    if (fragment != null) {
                        ft.beginTransaction()
                                .replace(R.id.frame_container, fragment)
                                .commit()
                    }
                    else {
                        // The settings path runs detachFragments a second time before committing
                        // the tagged WaiterSettingsFragment.
                        detachFragments()

                        ft.beginTransaction()
                                .replace(R.id.frame_container, fragmentPreference!!, "preferenceFragment")
                                .commit()
                    }
                } catch (t: Throwable) {
                    log.error("onCreateView error. " + Util.getErrorAndShowMsg(t, this@WaiterUserActivity))
                }

            }
        } catch (t: Throwable) {
            // Any Throwable in this method, including from service calls in the cases, is logged
            // and shown through Util. The timing log below still runs.
            log.error("displayView error. " + Util.getErrorAndShowMsg(t, this@WaiterUserActivity))
        }
        val end = System.currentTimeMillis()

        log.info("robin displayView" + (end - start) + "ms")


    }

    /**
     * A public route to the quick-order screen. Unlike displayView, it asks no cart question,
     * removes no other fragments and checks the item directly. commitAllowingStateLoss lets it run
     * after onSaveInstanceState without IllegalStateException. A null menu or any other Exception
     * is swallowed silently.
     */
    fun navigateToQuickOrders() {
        try {
            val rootView: View? = toolbar?.rootView
            val imgView: ImageView? = rootView?.findViewById(R.id.imgMenu)
            val txtView: TextView? = rootView?.findViewById(R.id.txtTitle)
            val menu: Menu? = navigationView?.menu

            unCheckAllMenuItems(menu!!)

            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager?.getMemoryInfo(memoryInfo)

            AppData.fragmentPos = 8
            AppData.screenState = Constants.AppScreenState.QUICKORDER.code
            val fragment = QuickOrderFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment)
                .commitAllowingStateLoss()

            if (imgView != null) {
                imgView.background = ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.ic_quickorders, MathKt.get().theme)
            }
            if (txtView != null) {
                txtView.text = LoginActivity.getStringResources().getString(R.string.menu_quickorders)
            }

            val target = menu.findItem(R.id.menu_quickorders)
            if (target != null) {
                target.isChecked = true
            }

            val params = Bundle()
            params.putBoolean("state", true)
            FirebaseAnalytics.getInstance(applicationContext).logEvent("cashRegister_quickSale", params)
        } catch (e: Exception) {
        }
    }

    /**
     * Removes each fragment held by supportFragmentManager, each in its own transaction. It then
     * looks up "preferenceFragment" in the platform fragmentManager rather than
     * supportFragmentManager, and detaches it if found.
     */
    private fun detachFragments() {

        for (fm in supportFragmentManager.fragments) {
            if (fm != null) {
                supportFragmentManager.beginTransaction().remove(fm).commit()
            }
        }

        val fragment2 = fragmentManager.findFragmentByTag("preferenceFragment")
        if ( fragment2 != null  ) {
            fragmentManager.beginTransaction().detach(fragment2).commit()
        }

    }

    /**
     * Fills the drawer header. When a Firebase user is signed in, it loads the photo with Glide or
     * uses the default image, makes the user block open settings, and shows the local user's name
     * and role, with a dev-mode suffix for dev users. With no signed-in user, the user block is
     * hidden. It runs on every resume, so the click listener is replaced each time.
     */
    private fun manageHeader()  {

        val start = System.currentTimeMillis()
        // getHeaderView returns null when the drawer has no header, in which case the !! throws.
        val header = navigationView.getHeaderView(0)!!
        val imgProfile = header.findViewById(R.id.imgProfile) as CircleImageView
        val txtName = header.findViewById(R.id.txtName) as TextView
        val txtMail = header.findViewById(R.id.txtMail) as TextView
        val txtpremiumInfo = header.findViewById(R.id.txtpremiumInfo) as TextView
        txtpremiumInfo.visibility = View.GONE
        val lluser = header.findViewById(R.id.lluser) as RelativeLayout
        val firebaseAuth = FirebaseAuth.getInstance()

        if (firebaseAuth.currentUser != null) {
            if(firebaseAuth.currentUser!!.photoUrl != null){
                Glide.with(this).load(firebaseAuth.currentUser!!.photoUrl.toString()).into(imgProfile)
            }else{
                imgProfile.setImageResource(R.drawable.profile)
            }
            lluser.setOnClickListener { displayView(2) }
            // The name and role come from the local user record, not the Firebase profile. If the
            // record is missing, both fields keep their layout text.
            val user = userService.getUser(AppData.user.id)

            if(user != null) {
                txtName.text = user.username
                if (AppData.isDevUser) {
                    txtMail.text = user.role + "\n(DEV MODE)"
                } else {
                    txtMail.text = user.role
                }
            }
        } else{
            lluser.visibility= View.GONE
        }

        val end = System.currentTimeMillis()

        log.info("robin manageHeader" + (end - start) + "ms")
    }

    /**
     * Starts the online service class chosen by DeviceUtils and the payment-expiry service, and
     * marks the activity active. It then registers this instance in five AppData observer lists
     * and on the bus, refreshes the header, reloads currency and role settings, and updates the
     * drawer badges. It also resets the vote-helper processing flag.
     */
    override fun onResume() {
        super.onResume()
        val start = System.currentTimeMillis()
        log.info("im in WaiterUserActivity onResume")
        log.info("ServiceUserActivity startForegroundService -> OnlineSystemServiceForeground")
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val serviceClass = DeviceUtils.generateOnlineServiceClass()
        ServiceUtil.getInstance().startMyService(this, serviceClass)
        // The licence watch: expiry, order limit and debt checks on every minute's tick.
        startService(Intent(this, com.fenmeria.services.PaymentExpireService::class.java))
        // Cleared again in onStop, onDestroy and the update-variant branches of showUpdateDialog.
        AppData.isActivityActive = true

        // cloud sync setup, then notification warning observer registration
        LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        // Builds the objects for the cloud sync part ahead of registering this activity as the
        // notification-warning observer.
        LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        FirebaseCrashlytics.getInstance()
        val firestore = FirebaseFirestore.getInstance()
        Handler(Looper.getMainLooper())
        FirebaseDatabase.getInstance()
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        Settings.Secure.getString(contentResolver, "android_id")!!
        val syncChannel = Constants.NotificationChannelsID.REPOS_CLOUD_DATA_SYNC
        syncChannel.code
        AppData.mainApplication.component!!.getMealService()!!
        AppData.mainApplication.component!!.getMealCategoryService()!!
        AppData.mainApplication.component!!.getCustomerService()!!
        AppData.mainApplication.component!!.getTableService()!!
        AppData.mainApplication.component!!.getOnlineSyncTableService()!!
        AppData.mainApplication.component!!.getRestaurantDataService()!!
        AppData.mainApplication.component!!.getPropertyService()!!
        AppData.mainApplication.component!!.getUserService()!!
        AppData.mainApplication.component!!.getSettingsService()!!
        AppData.mainApplication.component!!.getTableCategoryService()!!
        AppData.mainApplication.component!!.getRezervationService()!!
        AppData.mainApplication.component!!.getOrderService()!!
        AppData.mainApplication.component!!.getPocketOrderService()!!
        AppData.mainApplication.component!!.getCloudOperationService()!!
        AppData.mainApplication.component!!.getMenuService()!!
        AppData.mainApplication.component!!.getExpenseService()!!
        AppData.mainApplication.component!!.getPrinterSelectionService()!!
        AppData.mainApplication.component!!.getUnitTypeService()!!
        AppData.mainApplication.component!!.getSystemStatusService()!!
        AppData.mainApplication.component!!.getStockHistoryService()!!
        AppData.mainApplication.component!!.getPlayStoreManagerService()!!
        AppData.mainApplication.component!!.getUserLicenseService()!!
        SubscriptionManagementService()
        LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp::class.java)
        FirebaseFirestore.getInstance()
        FirebaseAuth.getInstance()
        AppData.mainApplication.component!!.getOrderService()
        AppData.mainApplication.component!!.getSettingsService()
        HashMap<String, Any>()
        CloudOperationsFirebaseSyncServiceImp()
        // Turns on offline persistence for the default Firestore instance before the
        // notification-warning observer is registered.
        val firestoreSettings = FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build()
        firestore.firestoreSettings = firestoreSettings
        dateFormat.timeZone = TimeZone.getDefault()
        // Clearing before adding leaves this instance as the only notification-warning observer,
        // dropping any entry left from an earlier instance. The same clear-then-add pattern is
        // used for the other four lists below.
        AppData.mNotificationWarnObservers.clear()
        AppData.mNotificationWarnObservers.add(this)

        // A new USBPrinter instance takes this activity as its observer. Permission results then
        // reach onDataChangedForPrinterPermission.
        USBPrinter().registerObserver(this)

        // cloud sync setup, then cloud sync activity observer registration
        LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        LoggerFactory.getLogger(CloudDataSyncRepository::class.java)
        FirebaseCrashlytics.getInstance()
        val syncFirestore = FirebaseFirestore.getInstance()
        Handler(Looper.getMainLooper())
        FirebaseDatabase.getInstance()
        val syncDateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        Settings.Secure.getString(contentResolver, "android_id")!!
        syncChannel.code
        AppData.mainApplication.component!!.getMealService()!!
        AppData.mainApplication.component!!.getMealCategoryService()!!
        AppData.mainApplication.component!!.getCustomerService()!!
        AppData.mainApplication.component!!.getTableService()!!
        AppData.mainApplication.component!!.getOnlineSyncTableService()!!
        AppData.mainApplication.component!!.getRestaurantDataService()!!
        AppData.mainApplication.component!!.getPropertyService()!!
        AppData.mainApplication.component!!.getUserService()!!
        AppData.mainApplication.component!!.getSettingsService()!!
        AppData.mainApplication.component!!.getTableCategoryService()!!
        AppData.mainApplication.component!!.getRezervationService()!!
        AppData.mainApplication.component!!.getOrderService()!!
        AppData.mainApplication.component!!.getPocketOrderService()!!
        AppData.mainApplication.component!!.getCloudOperationService()!!
        AppData.mainApplication.component!!.getMenuService()!!
        AppData.mainApplication.component!!.getExpenseService()!!
        AppData.mainApplication.component!!.getPrinterSelectionService()!!
        AppData.mainApplication.component!!.getUnitTypeService()!!
        AppData.mainApplication.component!!.getSystemStatusService()!!
        AppData.mainApplication.component!!.getStockHistoryService()!!
        AppData.mainApplication.component!!.getPlayStoreManagerService()!!
        AppData.mainApplication.component!!.getUserLicenseService()!!
        SubscriptionManagementService()
        LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp::class.java)
        FirebaseFirestore.getInstance()
        FirebaseAuth.getInstance()
        AppData.mainApplication.component!!.getOrderService()
        AppData.mainApplication.component!!.getSettingsService()
        HashMap<String, Any>()
        CloudOperationsFirebaseSyncServiceImp()
        val syncFirestoreSettings = FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true)
            .build()
        // The same persistence settings are applied before joining the cloud-sync activity
        // observers, which deliver onDataChangedFromCloudSync.
        syncFirestore.firestoreSettings = syncFirestoreSettings
        syncDateFormat.timeZone = TimeZone.getDefault()
        // After this, sync notifications about the current user and the waiter and bill alerts
        // reach this instance.
        AppData.mCloudSyncActivityObservers.clear()
        AppData.mCloudSyncActivityObservers.add(this)

        // cloud operation setup, then cloud admonition observer registration
        LoggerFactory.getLogger(CloudDataOperationRepository::class.java)!!
        LoggerFactory.getLogger(CloudDataOperationRepository::class.java)
        FirebaseCrashlytics.getInstance()
        val operationFirestore = FirebaseFirestore.getInstance()
        FirebaseDatabase.getInstance()
        DeviceUtils.getInstance(MainApplication.appContext!!).generateUniqueID()
        AppData.mainApplication.component!!.getMealService()!!
        AppData.mainApplication.component!!.getMealCategoryService()!!
        AppData.mainApplication.component!!.getCustomerService()!!
        AppData.mainApplication.component!!.getTableService()!!
        AppData.mainApplication.component!!.getOnlineSyncTableService()!!
        AppData.mainApplication.component!!.getRestaurantDataService()!!
        AppData.mainApplication.component!!.getPropertyService()!!
        AppData.mainApplication.component!!.getUserService()!!
        AppData.mainApplication.component!!.getSettingsService()!!
        AppData.mainApplication.component!!.getTableCategoryService()!!
        AppData.mainApplication.component!!.getRezervationService()!!
        AppData.mainApplication.component!!.getOrderService()!!
        AppData.mainApplication.component!!.getPocketOrderService()!!
        AppData.mainApplication.component!!.getCloudOperationService()!!
        AppData.mainApplication.component!!.getMenuService()!!
        AppData.mainApplication.component!!.getExpenseService()!!
        AppData.mainApplication.component!!.getUnitTypeService()!!
        AppData.mainApplication.component!!.getStockHistoryService()!!
        AppData.mainApplication.component!!.getSystemStatusService()!!
        LoggerFactory.getLogger(CloudDevicesSyncAndStatusServiceImp::class.java)
        FirebaseFirestore.getInstance()
        FirebaseAuth.getInstance()
        AppData.mainApplication.component!!.getOrderService()
        AppData.mainApplication.component!!.getSettingsService()
        HashMap<String, Any>()
        CloudOperationsFirebaseSyncServiceImp()
        val operationFirestoreSettings = FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true)
            .build()
        // Persistence is set once more before joining the admonition observers, which call
        // onOperationProcessed and onNotificationCreatedFromCloudOperation.
        operationFirestore.firestoreSettings = operationFirestoreSettings
        AppData.mCloudAdmonitionObservers.clear()
        AppData.mCloudAdmonitionObservers.add(this)

        OnlineSystemServiceForeground()
        // Connection changes reach onConnectionStateChanged through this list.
        AppData.mInternetConnectionObservers.clear()
        AppData.mInternetConnectionObservers.add(this)

        ChatDataService()
        // Chat updates reach onChatStateChange through this list.
        AppData.mChatObservers.clear()
        AppData.mChatObservers.add(this)

        // Paired with unregister in onPause, so bus events are delivered only while the activity
        // is resumed.
        busWrapper.bus.register(this)
        manageHeader()
        // Copied into AppData on every resume. The values are whatever the settings hold, possibly
        // null.
        AppData.currencyCode = settingsService.getValue("currencyCode")
        AppData.symbollocale = settingsService.getValue("symbollocale")
        // The role code is parsed only when present. A non-numeric value throws
        // NumberFormatException, which is not caught here.
        if (settingsService.getValue("lastRoleCode") != null) {
            AppData.roleCode = settingsService.getValue("lastRoleCode").toInt()
        }
        // Refreshes the order and table counts shown beside the drawer items.
        countItems()

        // vote helper setup
        LoggerFactory.getLogger(VoteHelper::class.java)
        AppData.mainApplication.component!!.getSettingsService()!!
        AppData.mainApplication.component!!.getSurveyService()!!
        AppData.mainApplication.component!!.getOrderService()!!
        FirebaseDatabase.getInstance()
        FirebaseAuth.getInstance()
        if ("buposPlay" != Constants.FlavorType.WAITER.description
            && "buposPlay" != Constants.FlavorType.KITCHEN.description
            && "buposPlay" != Constants.FlavorType.REPOS_PLAY_STORE.description) {
            "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description
        }
        // A true processing flag is cleared on every resume.
        if (AppData.isVoteHelperPlayStoreProcessing) {
            AppData.isVoteHelperPlayStoreProcessing = false
        }
        log.info("robin onResume" + (System.currentTimeMillis() - start) + "ms")
    }

    /**
     * Only the bus is unregistered. The observer lists still hold this instance, so callbacks can
     * arrive while it is paused until onDestroy or the next onResume replaces the entries.
     */
    override fun onPause() {
        super.onPause()
        log.info("onpause")
        busWrapper.bus.unregister(this)
    }

    /**
     * Back handling depends on fragmentPos. At 1000, a fragment implementing IOnBackPressed may
     * consume the press. At 31, a nested settings page, it returns to settings. At 8 or 1001 with
     * a filled cart, it asks before leaving. At 1003 with a filled cart, it asks before returning
     * to the order list. A plain 1001 goes to table orders and a plain 1003 to orders. Everything
     * else opens the drawer instead of leaving, so quick order with an empty cart opens the
     * drawer.
     */
    public override fun onBackPressed() {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val availableMegs = (memoryInfo.availMem shr 20).toDouble()
        log.info("Bellek Durumu $availableMegs")

        val wifiName: String? = getWifiName(this@WaiterUserActivity)

        log.info("Wifiname" + wifiName)

        if(AppData.isImmerseModeEnable){
            val rootView = findViewById<View>(android.R.id.content).rootView
            GuiUtil.enableImmerseMode(rootView)
        }

        // The fragment's onBackPressed returning false stops here. A true result, or a fragment
        // without the interface, continues to the default back behaviour.
        if (AppData.fragmentPos == 1000) {
            val fragment = supportFragmentManager.findFragmentById(R.id.frame_container)
            if (fragment is IOnBackPressed && !fragment.onBackPressed()) {
                return
            }
            super.onBackPressed()
        }
        else if (AppData.fragmentPos == 31) {
            // Rebuilds settings through displayView rather than popping the back stack entry that
            // onPreferenceStartFragment added.
            displayView(2)
        }
        else if ((AppData.fragmentPos == 8 || AppData.fragmentPos == 1001) && AppData.ORDER_CART_ITEM_LIST.size > 0) {

            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            // Get the layout inflater
            val inflater = this@WaiterUserActivity.layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_2button, null)
            // Inflate and set the dialogView for the dialog
            builder.setView(dialogView)

            // Initialize the views in the dialogView
            val txtMessage = dialogView.findViewById<View>(R.id.txtMessage) as TextView
            val confirmButton = dialogView.findViewById<View>(R.id.confirm_button) as Button
            val btnCancel = dialogView.findViewById<View>(R.id.cancel_button) as Button

            confirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
            btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
            txtMessage.text = LoginActivity.getStringResources().getString(R.string.Alert_Cancel_Message)
            val dialog = builder.create()

            // Confirm empties only the main cart list. It then lets the current fragment react to
            // back, if it implements IOnBackPressed, and performs the default back behaviour.
            confirmButton.setOnClickListener {
                AppData.ORDER_CART_ITEM_LIST.clear()
                dialog.dismiss()
                (supportFragmentManager.findFragmentById(R.id.frame_container) as IOnBackPressed?)?.onBackPressed()
                super.onBackPressed()
            }
            btnCancel.setOnClickListener { dialog.dismiss() }
            dialog.show()
        }
        else if (AppData.fragmentPos == 1003 && AppData.ORDER_CART_ITEM_LIST.size > 0) {

            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            // Get the layout inflater
            val inflater = this@WaiterUserActivity.layoutInflater
            val dialogView = inflater.inflate(R.layout.dialog_2button, null)
            // Inflate and set the dialogView for the dialog
            builder.setView(dialogView)

            // Initialize the views in the dialogView
            val txtMessage = dialogView.findViewById<View>(R.id.txtMessage) as TextView
            val confirmButton = dialogView.findViewById<View>(R.id.confirm_button) as Button
            val btnCancel = dialogView.findViewById<View>(R.id.cancel_button) as Button

            confirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)
            btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
            txtMessage.text = LoginActivity.getStringResources().getString(R.string.Alert_Cancel_Message)

            val dialog = builder.create()

            // Set a click listener for the confirm button
            confirmButton.setOnClickListener {

                // Confirm also empties the partial list and then shows the order list (0) instead
                // of leaving the activity.
                AppData.ORDER_CART_ITEM_LIST.clear()
                AppData.ORDER_CART_ITEM_LIST_PARTIAL.clear()
                dialog.dismiss()
                displayView(0)
            }
            btnCancel.setOnClickListener { dialog.dismiss() }
            dialog.show()
        }
        else if (AppData.fragmentPos == 1001) {
            displayView(11)
        }
        else if (AppData.fragmentPos == 1003) {
            displayView(0)
        }
        else {


            // Back on the remaining screens opens the drawer. After 500 ms it closes again only if
            // an update dialog has been raised, so the drawer does not stay open over that dialog.
            drawer.openDrawer(Gravity.START)

            Handler().postDelayed(
                    {
                        if (isAlerted) {
                            drawer.closeDrawer(Gravity.START)
                        }
                    },
                    500)

        }
    }
    /**
     * Recurses into submenus. Items that own a submenu are not unchecked themselves, only their
     * children. For example, a group item with three children leaves the group as it is and
     * unchecks the three children.
     */
    private fun unCheckAllMenuItems(menu: Menu) {
        var i = 0
        val size = menu.size()
        while (i < size) {
            val item = menu.getItem(i)
            if (item.hasSubMenu()) {
                unCheckAllMenuItems(item.subMenu!!)
            } else {
                item.isChecked = false
            }
            i++
        }
    }

    /**
     * Removes this instance from all five observer lists. The global activity reference is cleared
     * only if it still points here, so a newer instance that registered itself keeps its entry.
     */
    override fun onDestroy() {
        AppData.isActivityActive = false
        log.info("im in cashregister onDestroy")
        AppData.mNotificationWarnObservers.remove(this)
        AppData.mCloudSyncActivityObservers.remove(this)
        AppData.mCloudAdmonitionObservers.remove(this)
        AppData.mInternetConnectionObservers.remove(this)
        AppData.mChatObservers.remove(this)
        if (AppData.waiterUserActivity === this) {
            AppData.waiterUserActivity = null
        }
        super.onDestroy()
        // Memory and Wi-Fi details are logged only when the stored role code equals the WAITER
        // role's description.
        if(AppData.roleCode == Constants.RoleCode.WAITER.description) {
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)
            val availableMegs = (memoryInfo.availMem shr 20).toDouble()
            log.info("Bellek Durumu $availableMegs")

            val wifiName: String? = getWifiName(this@WaiterUserActivity)

            log.info("Wifiname" + wifiName)
        }
    }


    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        return super.onGenericMotionEvent(event)
    }
    /**
     * On API 33 and above, checks the POST_NOTIFICATIONS runtime permission. Below that, it checks
     * whether notifications are enabled for the app. It never returns null, and callers compare
     * the result with false.
     */
    private fun checkIsNotificationAllowed():Boolean? {

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        }
    }
    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Clearing the bundle after super means no saved state, fragment state included, comes
        // back on recreation. onCreate then builds the first screen afresh.
        savedInstanceState.clear()
    }

    /**
     * Writes badge counts into the action views of the order and table drawer items. For example,
     * 5 active orders becomes the text "5". Items missing from the menu are skipped. Where they
     * exist, the action view must be a TextView and the services must be the Impl classes, or the
     * casts throw.
     */
    private fun countItems() {



        val start = System.currentTimeMillis()
        run {
            if (navigationView.menu.findItem(R.id.menu_orders) != null) {
                val orderTarget = navigationView.menu.findItem(R.id.menu_orders).actionView as TextView
                orderTarget.text = (orderService as OrderServiceImpl).getActiveOrderCount().toString() + ""
                orderTarget.gravity = Gravity.CENTER_VERTICAL
            }

            if (navigationView.menu.findItem(R.id.menu_tableorders) != null) {
                val tableTarget = navigationView.menu.findItem(R.id.menu_tableorders).actionView as TextView
                tableTarget.text = (tableService as TableServiceImpl).getActiveTableCount().toString() + ""
                tableTarget.gravity = Gravity.CENTER_VERTICAL
            }

            val end = System.currentTimeMillis()

            log.info("robin countItems" + (end - start) + "ms")
        }

    }
    /**
     * Shows or hides the chat menu item according to the unread list. While unread messages exist,
     * it may also prompt the user to allow notifications. The prompt appears only when
     * notifications are off, the dontShowNotificationDialog setting is missing or "NO", and more
     * than 900000 ms (15 minutes) have passed since the last prompt.
     */
    override fun onChatStateChange(messageSize: Int) {

        log.info("ServiceUserService -> onChatStateChange,  messageSize ->  $messageSize")
        try {
            val item = waiterMenu.findItem(R.id.main_menu_action_item_chat)

            if (AppData.notReadMessageList.size > 0) {
                item.isVisible = true
                item.setIcon(R.drawable.ic_alert)
                if( (settingsService.getValue("dontShowNotificationDialog") != null) ){

                    if( (settingsService.getValue("dontShowNotificationDialog") == "NO") && checkIsNotificationAllowed()==false){
                        // The timestamp is shared with the cloud-operation path. For example, a
                        // prompt 10 minutes ago gives 600000, which is below 900000, so both paths
                        // skip the prompt until 15 minutes have passed.
                        if((System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer) > 900000L ){
                            AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                            showNotificationWarningDialog(Constants.NotificationWarnAction.CHAT_NOTIFICATION.description)
                        }
                    }

                }else{
                    // A missing setting means the user was never asked, so the prompt depends only
                    // on the permission state and the 15-minute interval.
                    if(checkIsNotificationAllowed()==false && (System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer) > 900000L  ){
                        AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                        showNotificationWarningDialog(Constants.NotificationWarnAction.CHAT_NOTIFICATION.description)
                    }
                }
            }
            else
                item.isVisible = false
        }catch (e: Exception){
            log.error("ServiceUserService -> onChatStateChange,  MenuItem oluşturulmadı  -> ${Util.getErrorMsg(e)}")
        }

    }

    override fun onDataChangedForPrinterPermission(data: String?) {
        // Passes the global activity reference, not this, so the print resumes on whichever waiter
        // activity is currently registered.
        USBPrinter.printAfterPermissionGranted(AppData.waiterUserActivity, data)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val availableMegs = (memoryInfo.availMem shr 20).toDouble()
        log.info("Bellek Durumu $availableMegs")
    }

    /**
     * Scans the running services for OnlineSystemServiceForeground and returns the foreground flag
     * of the first match, or false if none is found. Since API 26 getRunningServices reports only
     * the caller's own services.
     */
    fun isMyForegroundServiceRunning(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (OnlineSystemServiceForeground::class.java.name == service.service.className) {
                return service.foreground
            }
        }
        return false
    }
    override fun onStop() {
        // The active flag is cleared before super.onStop.
        AppData.isActivityActive = false
        super.onStop()
        log.info("im in cashregister onStop")
    }
    /**
     * The four current-user sync notifications open the update dialog on the UI thread, unless one
     * has already been shown. Any other name is checked for the waiter or bill alert markers;
     * names without either marker are ignored.
     */
    override fun onDataChangedFromCloudSync(notificationName: String) {

        if (notificationName == "CurrentUserSyncUpdate") {
            if (!isAlerted) {
                runOnUiThread { showUpdateDialog("CurrentUserSyncUpdate") }
            }
        }
        else if (notificationName == "CurrentUserSyncDelete") {
            if (!isAlerted) {
                runOnUiThread { showUpdateDialog("CurrentUserSyncDelete") }
            }
        }
        else if (notificationName == "CurrentUserSyncUpdateMailChanged") {
            if (!isAlerted) {
                runOnUiThread { showUpdateDialog("CurrentUserSyncUpdateMailChanged") }
            }
        }else if (notificationName == "CurrentUserSyncDeleteMailLogged") {
            if (!isAlerted) {
                runOnUiThread { showUpdateDialog("CurrentUserSyncDeleteMailLogged") }
            }
        }
        else{



            if(notificationName.contains("Waiter_AlertXX")){

                // The text after the marker is appended to the alert message. For example,
                // "xWaiter_AlertXXTable 5" splits into "x" and "Table 5", and "Table 5" is shown.
                // If the marker is the last thing in the name, split[1] is an empty string.
                var split: List<String?> = notificationName.split("Waiter_AlertXX")

                // An indefinite snackbar stays visible until its OK action posts the dismissal
                // through handler.
                val snackBar = Snackbar.make(findViewById(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.waiterAlert) + split[1], Snackbar.LENGTH_INDEFINITE)
                snackBar.setAction(LoginActivity.getStringResources().getString(R.string.ok))
                { v ->
                    handler.post { snackBar.dismiss() }
                }

                // Centres the snackbar by rewriting the gravity of its CoordinatorLayout
                // parameters, then colours it and plays the notification sound.
                val snackView: View = snackBar.view
                val params = snackView.layoutParams as CoordinatorLayout.LayoutParams
                params.gravity = Gravity.CENTER
                snackView.layoutParams = params
                snackBar.view.setBackgroundColor(this.resources.getColor(R.color.login_text_color))
                snackBar.setTextColor(this.resources.getColor(R.color.White))
                snackBar.setActionTextColor(this.resources.getColor(R.color.White))
                snackBar.show()
                playBeep()
            }
            else if(notificationName.contains("Bill_AlertXX")){

                var split: List<String?> = notificationName.split("Bill_AlertXX")

                val snackBar = Snackbar.make(findViewById(R.id.coordinator), LoginActivity.getStringResources().getString(R.string.billAlert) + split[1], Snackbar.LENGTH_INDEFINITE)
                snackBar.setAction(
                    LoginActivity.getStringResources().getString(R.string.ok)
                )
                { v ->
                    handler.post { snackBar.dismiss() }
                }

                val snackView: View = snackBar.view
                val params = snackView.layoutParams as CoordinatorLayout.LayoutParams
                params.gravity = Gravity.CENTER
                snackView.layoutParams = params
                snackBar.view.setBackgroundColor(this.resources.getColor(R.color.login_text_color))
                snackBar.setTextColor(this.resources.getColor(R.color.White))
                snackBar.setActionTextColor(this.resources.getColor(R.color.White))
                snackBar.show()
                playBeep()
            }

        }
    }

    /**
     * Plays the default notification sound on the notification stream with a new MediaPlayer. The
     * completion listener releases the player once playback ends. On IOException the player is
     * released and the error is recorded through logger.
     */
    private fun playBeep() {
        val notification: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        var mp: MediaPlayer = MediaPlayer()
        try {
            mp.setDataSource(this, notification)
            mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
            mp.prepare()

            if (mp.isPlaying) {
                mp.stop()
                mp.release()
                mp = MediaPlayer()
            }

            mp.setVolume(1f, 1f)
            mp.setOnCompletionListener { it.release() }
            mp.start()
        }
        catch (e: IOException) {
            mp.release()
            val errorMsg = Util.getErrorMsg(e)
            logger.recordException("playBeep", errorMsg, e)
        }
    }


    /**
     * Uses the same gating as the chat path: notifications off, setting missing or "NO", and at
     * least 15 minutes since the last prompt. It shows the cloud-operation wording.
     */
    override fun onNotificationCreatedFromCloudOperation() {
        if( (settingsService.getValue("dontShowNotificationDialog") != null) ){

            if( (settingsService.getValue("dontShowNotificationDialog") == "NO") && checkIsNotificationAllowed()==false){
                if((System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer) > 900000L ){
                    AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                    showNotificationWarningDialog(Constants.NotificationWarnAction.CLOUD_OP_NOTIFICATION.description)
                }
            }

        }else{
            if(checkIsNotificationAllowed()==false && (System.currentTimeMillis() - AppData.isNotificationAllowdDialogTimer) > 900000L  ){
                AppData.isNotificationAllowdDialogTimer = System.currentTimeMillis()
                showNotificationWarningDialog(Constants.NotificationWarnAction.CLOUD_OP_NOTIFICATION.description)

            }
        }

    }
    /**
     * Sets isAlerted before building the dialog, so further sync notifications raise no more
     * dialogs. The dialog cannot be cancelled. OK saves data through MainApplication.saveDataToDB
     * and finishes the activity. The two update variants also clear isActivityActive first; the
     * delete variants do not.
     */
    private fun showUpdateDialog(syncStatus: String) {
        isAlerted = true
        AlertDialog.Builder(this)
                .setTitle(LoginActivity.getStringResources().getString(R.string.Alert_App_Update_Message))
                .setMessage(LoginActivity.getStringResources().getString(R.string.Alert_App_Update))
                .setCancelable(false)
                .setPositiveButton(LoginActivity.getStringResources().getString(R.string.ok))
                { dialog, whichButton ->
                    if (syncStatus == "CurrentUserSyncUpdate") {
                        AppData.isActivityActive = false
                        (application as MainApplication).saveDataToDB()
                        this@WaiterUserActivity.finish()
                    }
                    else if (syncStatus == "CurrentUserSyncDelete") {
                        (application as MainApplication).saveDataToDB()
                        this@WaiterUserActivity.finish()
                    }
                    else if (syncStatus == "CurrentUserSyncUpdateMailChanged") {
                        AppData.isActivityActive = false
                        (application as MainApplication).saveDataToDB()
                        this@WaiterUserActivity.finish()
                    }
                    else if (syncStatus == "CurrentUserSyncDeleteMailLogged") {
                        (application as MainApplication).saveDataToDB()
                        this@WaiterUserActivity.finish()
                    }
                }.show()

    }


    /**
     * Creates the fragment class named by the preference through the FragmentFactory, passes the
     * preference extras as arguments and sets the caller as its target. It then replaces the
     * container and adds the change to the back stack. A preference without a fragment class fails
     * at the !!. fragmentPos 31 makes back press return to the settings screen.
     */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        // Instantiate the new Fragment.
        val args: Bundle = pref.extras
        val fragment: Fragment = supportFragmentManager.fragmentFactory.instantiate(
            classLoader,
            pref.fragment!!
        )
        fragment.arguments = args
        fragment.setTargetFragment(caller, 0)
        AppData.fragmentPos = 31
        // Replace the existing Fragment with the new Fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_container, fragment)
            .addToBackStack(null)
            .commit()
        return true
    }

    /**
     * A null state counts as connected. The navigation background changes on false, and any
     * other state restores the original background.
     */
    override fun onConnectionStateChanged(state: Boolean?) {
        // The try only covers logging and scheduling. An exception thrown inside the posted UI
        // block is not caught here.
        try {
            log.info("WaiterUserActivity onConnectionStateChanged > State =  $state")
            runOnUiThread {
                // The global flag is written on the UI thread together with the background swap,
                // so it changes only when the posted block runs.
                AppData.isInternetConnected = state ?:true
                if(state == false){
                    navigationView.background = ResourcesCompat.getDrawable(resources,R.drawable.toolbar_gradient_x2,null)
                } else {
                    navigationView.background = navigationOnlineBackground
                }
            }
        }catch (e:Exception){
            log.error("WaiterUserActivity onConnectionStateChanged > ERROR =  ${Util.getErrorMsg(e)}")
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus);
        // Copies the window focus state into a static flag on CashRegisterScreenSaver.
        CashRegisterScreenSaver.isFocused = hasFocus;
    }

    /**
     * Shows the cloud-connection admonition. Its checkbox starts from the stored never-show-again
     * value, where a missing value counts as false. Every change to the checkbox is saved, clears
     * the showing flag and resets requestCountToServer to 0. OK clears the flag and closes the
     * dialog. If building or showing the dialog throws, the flag is cleared as well, so a later
     * admonition can still be shown.
     */
    override fun onOperationProcessed() {

        log.info("WaiterUserActivity onOperationProcessed (no Internet Connection)")

        try{
            val builder = AlertDialog.Builder(this)
            val inflater = LayoutInflater.from(this)
            val dialogView: View = inflater.inflate(R.layout.dialog_cloud_connection_admonition, null)
            builder.setView(dialogView)

            val dialog: AlertDialog = builder.create()

            var getconnectionAdmonitionValueFromDB = settingsService.getValue("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN")

            val dontShowAgainCheckBox: CheckBox = dialogView.findViewById(R.id.checkbox_never_show_again)
            dontShowAgainCheckBox.isChecked = java.lang.Boolean.parseBoolean(getconnectionAdmonitionValueFromDB)
            val btnOk: Button = dialogView.findViewById(R.id.btnOk)

            dontShowAgainCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                settingsService.insertOrUpdate("CLOUD_CONNECTION_DIALOG_NEVER_SHOW_AGAIN", isChecked.toString())
                AppData.isShowingCloudOperationInternetConnectionAdmonition.set(false)
                AppData.requestCountToServer = 0
            }

            btnOk.setOnClickListener {
                AppData.isShowingCloudOperationInternetConnectionAdmonition.set(false)
                dialog.dismiss()
            }

            dialog.setCancelable(false)
            dialog.show()
        }catch (e:Exception){
            log.info("WaiterUserActivity onOperationProcessed *showDialog ERROR -> ${e.cause}")
            AppData.isShowingCloudOperationInternetConnectionAdmonition.set(false)
        }
    }


    companion object {
        /**
         * logger records exceptions, as in playBeep. log is the plain SLF4J logger used everywhere
         * else in this class.
         */
        private val logger = LoggerUtil(WaiterUserActivity::class.java)
        val log: Logger = LoggerFactory.getLogger(WaiterUserActivity::class.java)
        /**
         * Returns the SSID only when Wi-Fi is on and the supplicant state maps to CONNECTED or
         * OBTAINING_IPADDR. Otherwise it returns null. The platform may return the SSID in quotes,
         * or as "<unknown ssid>" without location access.
         */
        private fun getWifiName(context: WaiterUserActivity):String? {


            val wifiManager =  context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (wifiManager.isWifiEnabled()) { // Wi-Fi adapter is ON

                val wifiInfo = wifiManager.connectionInfo
                return if ( wifiInfo != null && (WifiInfo.getDetailedStateOf(wifiInfo.supplicantState) == NetworkInfo.DetailedState.CONNECTED || WifiInfo.getDetailedStateOf(wifiInfo.supplicantState) == NetworkInfo.DetailedState.OBTAINING_IPADDR )) {
                    wifiInfo.ssid
                } else
                null
            }
            return null
        }

    }
    /**
     * Stores "NO" before showing, so later checks take the "NO" branch and keep prompting every 15
     * minutes. Ticking the checkbox stores "YES", which stops the prompts, and unticking restores
     * "NO". The settings button flags the transition in AppData and opens settings (2). The
     * message uses the chat wording only for the CHAT action description and the cloud-operation
     * wording for any other value.
     */
    private fun showNotificationWarningDialog(className:String) {
        settingsService.insertOrUpdate("dontShowNotificationDialog", "NO")

        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        // Get the layout inflater
        val inflater = this@WaiterUserActivity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_notification_warning, null)
        // Inflate and set the dialogView for the dialog
        builder.setView(dialogView)

        // Initialize the views in the dialogView
        val txtMessage = dialogView.findViewById<View>(R.id.txtMessage) as TextView
        val settingsButton = dialogView.findViewById<View>(R.id.btn_settings) as Button
        val confirmButton = dialogView.findViewById<View>(R.id.btn_ok) as Button
        val dontShowAgain = dialogView.findViewById<View>(R.id.cbxdontShowAgain) as CheckBox


        // Set button texts
        settingsButton.text = LoginActivity.getStringResources().getString(R.string.Option_Settings)
        confirmButton.text = LoginActivity.getStringResources().getString(R.string.ok)

        if(className == Constants.NotificationWarnAction.CHAT_NOTIFICATION.description){
            txtMessage.text = LoginActivity.getStringResources().getString(R.string.notification_warn_dialog)
        }else{
            txtMessage.text = LoginActivity.getStringResources().getString(R.string.cloud_op_notification_warn_dialog)
        }

        val dialog = builder.create()
        dialog.setCancelable(false)



        dontShowAgain.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                settingsService.insertOrUpdate("dontShowNotificationDialog", "YES")
            }else{
                settingsService.insertOrUpdate("dontShowNotificationDialog", "NO")
            }
        }

        settingsButton.setOnClickListener {
            dialog.dismiss()
            AppData.notificationWarnTransitionFromDialog = true
            displayView(2)
        }

        confirmButton.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }
}
