/*
 * Shows the subscription purchase screen. A background thread connects to billing, keeps only the
 * monthly and yearly products and sends them through `handler` to the main thread, which fills a
 * grid and fits the grid's height to its rows. A two-segment toggle stores the chosen plan in
 * `selectedProductId`, moves that plan to the top of the adapter's list and redraws it. A purchase
 * record arriving through `onDataChanged(BillingProduct)` may decide whether the license has
 * lapsed and write the result into `param`, gated by a 24-hour timestamp kept per purchase id.
 * `onCreateView` must run before `onViewCreated` and the click handlers, because it sets up the
 * services and views they use.
 */
package com.fenmeria.activity.market

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.cardview.widget.CardView
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import com.bupos.BuildConfig
import com.bupos.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.ServiceUserActivity
import com.fenmeria.adminObservers.ServiceActivityResultObserver
import com.fenmeria.adminObservers.ServiceBillingObserver
import com.fenmeria.adminObservers.ServiceMarketObserver
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.services.SubscriptionCheckScheduler as SubscriptionCheckWorker
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.googlePlayBilling.model.BillingProduct
import com.fenmeria.googlePlayBilling.model.BillingProductSerializable
import com.fenmeria.googlePlayBilling.service.BillingOperator
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Constants.FlavorType
import com.fenmeria.model.Constants.ReposSubScriptions
import com.fenmeria.model.PlayStoreState
import com.fenmeria.services.PlayStoreManagerServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.UtilNotification
import com.fenmeria.util.UtilPlayStore
import com.fenmeria.util.param
import com.fenmeria.util.sToString
import com.fenmeria.util.toDate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Acts as a billing observer, an activity-result observer and a back-press handler for the hosting
 * screen.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
class ServiceMarketSplashFragmentRepos : Fragment(), ServiceMarketObserver,
    ServiceBillingObserver, ServiceActivityResultObserver, IOnBackPressed {
    private val log: Logger = LoggerFactory.getLogger(ServiceMarketSplashFragmentRepos::class.java)
    /**
     * Shown in `onViewCreated`, then dismissed either by `handler` once products arrive or by one
     * of the failure branches.
     */
    var progressDialog: ProgressDialog? = null

    lateinit var gridView: GridView
    private lateinit var playStoreManagerService: PlayStoreManagerServiceImpl
    private lateinit var auth: FirebaseAuth
    /**
     * Created only in `handler`, so the segment click handlers check `isInitialized` in case a
     * plan is tapped before the product list has arrived.
     */
    lateinit var servicePlayStorePurchaseAdapter: ServiceRePosPlayStoreSubscriptionAdapter
    private lateinit var settingsService: SettingsService
    private lateinit var subscriptionManagementService: SubscriptionManagementService
    lateinit var billingOperator: BillingOperator
    private lateinit var tvSegmentMonthly: TextView
    private lateinit var tvSegmentYearly: TextView
    private lateinit var tvPlanName: TextView
    private lateinit var tvExpireDate: TextView
    private lateinit var subscriptionInfoContainer: CardView

    /**
     * Defaults to the yearly plan, then `onCreateView` replaces it with whichever plan is
     * currently active.
     */
    var selectedProductId: String = ReposSubScriptions.YEARLY.description

    // Receives the filtered product list from the billing thread and shows it in the grid
    @SuppressLint("HandlerLeak")
    val handler = object : Handler(Looper.getMainLooper()) {
        // The Bundle key read here must match the key used when the message is built in
        // `onBillingChanged` and `onViewCreated`. A new adapter is built on every message and
        // shows the list in the order received. Reordering by the selected plan happens only in
        // the segment click handlers.
        override fun handleMessage(msg: Message) {
            val productSerializable =
                msg.data.getSerializable("serializableObj") as BillingProductSerializable
            servicePlayStorePurchaseAdapter = ServiceRePosPlayStoreSubscriptionAdapter(
                requireContext(), productSerializable.billingProductList, selectedProductId
            )
            gridView.adapter = servicePlayStorePurchaseAdapter
            adjustGridHeight()
            progressDialog?.dismiss()
        }
    }

    /**
     * Sets the grid's height to the sum of its rows so all items show without the grid scrolling
     * itself. Each row is as tall as its tallest item, measured at the real column width. The work
     * is posted so it runs after layout, when `gridView.width` is known.
     */
    fun adjustGridHeight() {
        gridView.post {
            val adapter = gridView.adapter ?: return@post
            // A column count of zero or less is treated as one column.
            val columns = if (gridView.numColumns > 0) gridView.numColumns else 1
            if (columns <= 0 || adapter.count == 0) return@post

            // Width left for one column after padding and the gaps between columns. For example,
            // width 1000, padding 20 on each side, spacing 16 and 2 columns gives (1000 - 40 - 16)
            // / 2 = 472.
            val itemWidth = (gridView.width - gridView.paddingLeft - gridView.paddingRight -
                    gridView.horizontalSpacing * (columns - 1)) / columns
            val itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY)

            var totalHeight = 0
            // Walks the items one row at a time. With 3 items and 2 columns, the first row is
            // items 0 and 1; the second row starts at item 2, and the inner loop breaks at j = 1.
            for (i in 0 until adapter.count step columns) {
                var rowHeight = 0
                for (j in 0 until columns) {
                    if (i + j >= adapter.count) break
                    // Passing a null convert view makes the adapter build a fresh view used only
                    // for measuring, so nothing shown on screen is disturbed.
                    val view = adapter.getView(i + j, null, gridView)
                    view.measure(itemWidthSpec, MeasureSpec.UNSPECIFIED)
                    rowHeight = max(rowHeight, view.measuredHeight)
                }
                totalHeight += rowHeight
            }

            // Spacing lies only between rows. For example, 3 items in 2 columns gives ceil(1.5) =
            // 2 rows and one vertical gap; a single row adds no spacing.
            val rows = ceil(adapter.count / columns.toDouble()).toInt()
            val verticalSpacing = gridView.verticalSpacing * (rows - 1).coerceAtLeast(0)

            val params = gridView.layoutParams
            params.height = totalHeight + verticalSpacing
            gridView.layoutParams = params
        }
    }

    override fun onDataChanged() {
        throw NotImplementedError()
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Runs only when billing reports it is connected. It repeats the connection and product fetch
     * done in `onViewCreated`, but on the calling thread, and `get()` blocks until each future
     * completes. If the product list reports an error, it returns silently. A connection error
     * only prints the message.
     */
    override fun onBillingChanged(isConnected: Boolean?) {
        if (isConnected == true) {
            val currentContext = context
            val currentActivity = activity
            billingOperator = (if (currentContext != null && currentActivity != null)
                BillingOperator.getBillingOperatorInstance(currentContext, currentActivity) else null)!!
            val billingResponseFuture =
                billingOperator.startBillingClientConnection(context, activity)
            val billingResponse = billingResponseFuture.get()!!

            if (!billingResponse.errorOccured!!) {
                // The product list is fetched only when the connection result is exactly `true`.
                if (billingResponseFuture.get()!!.result == true) {
                    val future = billingOperator.billingProductList
                    future?.get()?.let {
                        if (it.errorOccured!!) return
                        val billingProductList: List<BillingProduct?> =
                            future.get()!!.result as List<BillingProduct?>
                        // Keeps only products whose `productDetails.zzc` equals the monthly or
                        // yearly description.
                        val filteredList = billingProductList.filter { product ->
                            product!!.productDetails!!.zzc == Constants.ReposSubScriptions.MONTHLY.description ||
                                    product.productDetails!!.zzc == Constants.ReposSubScriptions.YEARLY.description
                        }

                        // Wraps the list in a serializable holder so it can travel inside the
                        // message Bundle.
                        val productSerializable = BillingProductSerializable().apply {
                            this.billingProductList = filteredList.toMutableList()
                        }

                        val message = Message().apply {
                            this.data = Bundle().apply {
                                putSerializable("serializableObj", productSerializable)
                            }
                        }
                        // Sent to the main-looper `handler` so the adapter and grid are changed on
                        // the UI thread.
                        handler.sendMessage(message)
                    }
                }
            } else {
                println(billingResponse.message)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // Services come from the application component, and each `!!` throws if the component or
        // service is missing.
        settingsService = AppData.mainApplication.component!!.settingsService!!
        AppData.mainApplication.component!!.recordDbOperationService!!
        AppData.mainApplication.component!!.playStoreHistoryService!!
        subscriptionManagementService = SubscriptionManagementService()

        val appComponent = AppData.mainApplication.component!!
        playStoreManagerService = appComponent.playStoreManagerService!!
        // Registers this fragment for billing callbacks such as `onBillingChanged` and
        // `onDataChanged(BillingProduct)`.
        BillingOperator.registerObserver(this)

        // The tablet layout is chosen by the tablet flag, and tablets also get two grid columns.
        val rootView =
            if (!ScreenOrientationManager.isScreenSetForTablet) inflater.inflate(
                R.layout.activity_admin_payment_activity, container, false
            ) else inflater.inflate(
                R.layout.activity_admin_payment_activity_tablet, container, false
            )

        gridView = rootView.findViewById(R.id.gridview)
        if (ScreenOrientationManager.isScreenSetForTablet) gridView.numColumns = 2
        // Columns stretch to fill the width, which is the layout `adjustGridHeight` assumes when
        // it computes item width.
        gridView.stretchMode = GridView.STRETCH_COLUMN_WIDTH

        val fbthelp: FloatingActionButton = rootView.findViewById(R.id.fbtnhelp)
        // Opens a help dialog with close, mail, phone and messaging options.
        fbthelp.setOnClickListener {
            val dialogBuilder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            val inflater = layoutInflater
            val dialogView: View = inflater.inflate(R.layout.dialog_sub_help, null)
            dialogBuilder.setView(dialogView)

            val callCenter = dialogView.findViewById<LinearLayout>(R.id.llcancelimg)
            val callCenterimg = dialogView.findViewById<ImageView>(R.id.cancelimg)
            val mail = dialogView.findViewById<LinearLayout>(R.id.llmail)
            val mailtxt = dialogView.findViewById<TextView>(R.id.txtmail)
            val phone = dialogView.findViewById<LinearLayout>(R.id.llphone)
            val message = dialogView.findViewById<LinearLayout>(R.id.llwhatsapp)

            // The shown mail address depends on the build flavor. Other flavors keep the layout's
            // default text.
            if (BuildConfig.FLAVOR == FlavorType.REPOS_PLAY_STORE.description || BuildConfig.FLAVOR == FlavorType.REPOS.description) {
                mailtxt.text = "info@contact-one.example"
            } else if (BuildConfig.FLAVOR == FlavorType.BUPOS.description || BuildConfig.FLAVOR == FlavorType.BUPOS_PLAY_STORE.description) {
                mailtxt.text = "info@contact-two.example"
            }

            val alertdiaglog = dialogBuilder.create()

            // Both the close row and its image only dismiss the dialog.
            callCenter.setOnClickListener { alertdiaglog.dismiss() }
            callCenterimg.setOnClickListener { alertdiaglog.dismiss() }

            // `ACTION_SENDTO` with a `mailto:` URI limits handlers to mail apps. The recipient
            // follows the same flavor checks as the label, with a third address for any other
            // flavor.
            mail.setOnClickListener {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:")
                if (BuildConfig.FLAVOR == FlavorType.REPOS_PLAY_STORE.description || BuildConfig.FLAVOR == FlavorType.REPOS.description) {
                    intent.putExtra(
                        Intent.EXTRA_EMAIL, arrayOf("info@contact-one.example")
                    )
                } else if (BuildConfig.FLAVOR == FlavorType.BUPOS.description || BuildConfig.FLAVOR == FlavorType.BUPOS_PLAY_STORE.description) {
                    intent.putExtra(
                        Intent.EXTRA_EMAIL, arrayOf("info@contact-two.example")
                    )
                } else {
                    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@contact-three.example"))
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, LoginActivity.getStringResources().getString(R.string.repossub))
                // If no app can handle the intent, the user gets a toast and the exception is
                // logged instead of crashing.
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(requireContext(), R.string.noActivityFoundError, Toast.LENGTH_LONG).show()
                    log.info(e.message)
                }
            }

            // `ACTION_DIAL` opens the dialer with the number filled in, without placing the call.
            phone.setOnClickListener {
                try {
                    val u = Uri.parse("tel:" + "+90 000 000 00 00")
                    val i = Intent(Intent.ACTION_DIAL, u)
                    startActivity(i)
                } catch (s: ActivityNotFoundException) {
                    Toast.makeText(requireContext(), R.string.noActivityFoundError, Toast.LENGTH_LONG).show()
                    log.info(s.message)
                }
            }

            // Opens a messaging link for the same number through `ACTION_VIEW`, with the same
            // fallback when no app handles it.
            message.setOnClickListener {
                try {
                    val u = Uri.parse("https://api.whatsapp.com/send?phone=" + "+90 000 000 00 00")
                    val i = Intent(Intent.ACTION_VIEW, u)
                    startActivity(i)
                } catch (s: ActivityNotFoundException) {
                    Toast.makeText(requireContext(), R.string.noActivityFoundError, Toast.LENGTH_LONG).show()
                    log.info(s.message)
                }
            }

            alertdiaglog.show()
        }

        tvSegmentMonthly = rootView.findViewById(R.id.tvSegmentMonthly)
        tvSegmentYearly = rootView.findViewById(R.id.tvSegmentYearly)

        // Preselects the active plan. Monthly is checked first, so it wins if both are active;
        // with neither active, yearly is the default.
        selectedProductId =
            if (subscriptionManagementService.isSubscriptionActive(ReposSubScriptions.MONTHLY.description)) {
                ReposSubScriptions.MONTHLY.description
            } else if (subscriptionManagementService.isSubscriptionActive(ReposSubScriptions.YEARLY.description)) {
                ReposSubScriptions.YEARLY.description
            } else {
                ReposSubScriptions.YEARLY.description
            }

        // Switches to monthly, restyles the segments and, once products are loaded, reorders and
        // re-measures the grid.
        tvSegmentMonthly.setOnClickListener {
            selectedProductId = ReposSubScriptions.MONTHLY.description
            updateSegmentUi()
            if (::servicePlayStorePurchaseAdapter.isInitialized) {
                servicePlayStorePurchaseAdapter.selectedProductId = selectedProductId
                val billingProductList = servicePlayStorePurchaseAdapter.billingProductList
                // The sort runs only on a non-empty list. `compareByDescending` on a Boolean puts
                // matching products first, and `sortWith` is stable, so the rest keep their order.
                // For example, [monthly, yearly] becomes [yearly, monthly] after choosing yearly.
                if (!billingProductList.isNullOrEmpty()) {
                    // Keep the selected plan at the top of the list
                    billingProductList.sortWith(compareByDescending {
                        it?.productDetails?.zzc == servicePlayStorePurchaseAdapter.selectedProductId
                    })
                }
                // The grid is measured again after redrawing, since the reordered items may have
                // different heights.
                servicePlayStorePurchaseAdapter.notifyDataSetChanged()
                adjustGridHeight()
            }
        }

        // Mirror of the monthly handler with the yearly plan selected.
        tvSegmentYearly.setOnClickListener {
            selectedProductId = ReposSubScriptions.YEARLY.description
            updateSegmentUi()
            if (::servicePlayStorePurchaseAdapter.isInitialized) {
                servicePlayStorePurchaseAdapter.selectedProductId = selectedProductId
                val billingProductList = servicePlayStorePurchaseAdapter.billingProductList
                if (!billingProductList.isNullOrEmpty()) {
                    // Keep the selected plan at the top of the list
                    billingProductList.sortWith(compareByDescending {
                        it?.productDetails?.zzc == servicePlayStorePurchaseAdapter.selectedProductId
                    })
                }
                servicePlayStorePurchaseAdapter.notifyDataSetChanged()
                adjustGridHeight()
            }
        }

        // Styles the segments to match the preselected plan before any tap.
        updateSegmentUi()

        auth = FirebaseAuth.getInstance()

        val serviceUserActivity = ServiceUserActivity()
        // Clearing the list first leaves this fragment as the only activity-result observer.
        AppData.mServiceActivityResultObserver.clear()
        AppData.mServiceActivityResultObserver.add(this@ServiceMarketSplashFragmentRepos)

        return rootView
    }

    /**
     * Receives a purchase record and builds `showUpgrade`, which updates license state from it. It
     * then passes `showUpgrade` to `UtilNotification.showIfNeeded` and runs it directly only when
     * that call reports no dialog was shown.
     */
    override fun onDataChanged(playStoreManager: BillingProduct) {
        log.info("onDataChanged -> playStoreHistory getPurchasedStatus 1!")

        // The notification flag is set to true first. It stays true when the 24-hour gate below is
        // not passed; both outcomes inside the gate set it back to false.
        val showUpgrade: () -> Unit = {
            param.setNotificationStatus(true)

            fun toDate(s: String?, pattern: String): Date? {
                // Trims the text and returns null for blank input or any parse failure, so callers
                // cannot tell a missing date from a bad one.
                val txt = s?.trim().orEmpty()
                if (txt.isEmpty()) return null
                return try {
                    val fmt = UtilPlayStore.getSimpleDateFormat(pattern, Locale.ENGLISH)
                    fmt.parse(txt)
                } catch (_: Exception) {
                    null
                }
            }

            fun Date?.isExpiredNow(now: Date): Boolean {
                // A null date counts as expired, so a missing or unparseable end date is treated
                // as lapsed when the subscription does not auto-renew.
                if (this == null) return true
                return before(now)
            }

            val currentMillis = System.currentTimeMillis() // uid değil ⇒ tüm kullanıcılar için ortak

            val warnKey = (playStoreManager.purchaseId.toString() + "license")
            val prefLicense = requireActivity().getPreferences(Context.MODE_PRIVATE)
            val lastWarnTime = prefLicense.getLong(warnKey, 0L)
            val diffHours = abs(currentMillis - lastWarnTime) / (1000 * 60 * 60)

            if (diffHours >= 24) {
                // Runs at most once per 24 hours for each purchase id, keyed in the activity's
                // private preferences. The first time, the stored value is 0 and the gap is huge,
                // so the block runs. `abs` also lets the block run if the clock moved back by 24
                // hours or more. For example, a last run 30 hours ago gives diffHours 30. The
                // timestamp is stored before the checks, so a later failure still waits another 24
                // hours.
                requireActivity().getPreferences(Context.MODE_PRIVATE).edit {
                    putLong(warnKey, currentMillis)
                }

                // End and cancel dates go through `sToString()` and are parsed with the same
                // pattern.
                val endDate = toDate(playStoreManager.endDate.sToString(), "dd/MM/yyyy hh:mm:ss")
                val cancelDate = toDate(playStoreManager.cancelDate.sToString(), "dd/MM/yyyy hh:mm:ss")

                val now = Date()

                // Expired only when auto-renew is off and either the end date is missing or past,
                // or a cancel date exists and is past. For example, auto-renew off, an end date
                // next week and a cancel date yesterday gives expired.
                val expired =
                    !playStoreManager.autoRenewing && (endDate.isExpiredNow(now) || (cancelDate != null && cancelDate.isExpiredNow(now)))

                if (expired) {
                    // Expired: drops the license, marks the subscription expired, switches on demo
                    // mode, pauses and asks for the license dialog.
                    param.setLicenseStatus(false)
                    param.setActivatedSubscription(PlayStoreState.SUBSCRIPTION_EXPIRED.code)
                    param.setNotificationStatus(false)
                    param.setSubscriptionHistoryShownForCancel(true)

                    param.setActiveDemoMode(true)
                    // One timestamp is shared by the user info and the history record date.
                    val recordDate = System.currentTimeMillis().toDate()
                    AppData.UserInfo.waiterEventLastRecordDate = recordDate
                    param.setHistoryRecordDate(recordDate)
                    param.setProfilPopupShowCount(System.currentTimeMillis().toDate())

                    param.setPause(true)
                    param.setShowLicensDialog(true)

                } else {
                    // Not expired: clears pause, demo mode and the license dialog, and marks the
                    // subscription active.
                    param.setPause(false)
                    param.setDemoModePopupHided(false)
                    param.setActiveDemoMode(false)
                    param.setShowLicensDialog(false)
                    param.setNotificationStatus(false)
                    param.setActivatedSubscription(PlayStoreState.SUBSCRIPTION_ACTIVE.code)
                }

                // A null start, end or cancel date leaves the earlier value in `param` unchanged,
                // but the licence-to-date is always overwritten from `endDate.sToString()`.
                if (playStoreManager.productId == ReposSubScriptions.MONTHLY.description) {
                    playStoreManager.startDate?.let { sd -> param.setSubscriptionStartDate(sd) }
                    playStoreManager.endDate?.let { ed -> param.setSubscriptionEndDate(ed) }
                    param.setLicenceToDate(playStoreManager.endDate.sToString())
                    playStoreManager.cancelDate?.let { cd -> param.setCancelDate(cd) }
                } else {
                    playStoreManager.startDate?.let { sd -> param.setSubscriptionStartDate(sd) }
                    playStoreManager.endDate?.let { ed -> param.setSubscriptionEndDate(ed) }
                    param.setLicenceToDate(playStoreManager.endDate.sToString())
                    playStoreManager.cancelDate?.let { cd -> param.setCancelDate(cd) }
                }
            }
        }

        // Reads the master mail from settings, falling back to `AppData.masterMail`. Both are
        // trimmed, and the result is empty if neither is set.
        val masterMail = (settingsService as SettingsServiceImpl).getValue("mastermail")?.trim().orEmpty()
            .ifEmpty { AppData.masterMail?.trim().orEmpty() }

        val userEmail = (auth.currentUser?.email?.trim().orEmpty())

        // The user's sign-in email is empty when no one is signed in.
        val dialogPresented = UtilNotification.showIfNeeded(requireActivity(), userEmail, masterMail, showUpgrade)

        if (!dialogPresented) {
            showUpgrade()
        }
    }

    /**
     * Starts a subscription check, loads products off the main thread and fills the current-plan
     * card.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = MainApplication.appContext
        // Asks the scheduler to run a subscription check right away, using the application
        // context.
        val worker = SubscriptionCheckWorker.get(context)
        worker.enqueueImmediateSubscriptionCheck()

        log.info("initiliazeInAppSubscribe1")
        // The spinner stays up until `handler` shows the products or a failure branch dismisses
        // it.
        progressDialog = ProgressDialog(this.context).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setMessage("${LoginActivity.getStringResources().getString(R.string.serviceMarketProgressDialog)}")
            show()
        }

        val context_ = this.context
        val activity = this.activity

        billingOperator = (if (context_ != null && activity != null)
            BillingOperator.getBillingOperatorInstance(context_, activity) else null)!!

        // A single-thread executor keeps the blocking `get()` calls off the main thread.
        val executorService = Executors.newSingleThreadExecutor()
        executorService.execute {
            val billingResponseFuture =
                billingOperator.startBillingClientConnection(this.context, this.activity)
            val billingResponse = billingResponseFuture.get()!!

            if (!billingResponse.errorOccured!!) {
                if (billingResponseFuture.get()!!.result == true) {
                    val future = billingOperator.billingProductList
                    // A null product-list result is handled like an error.
                    if (future.get() != null) {
                        if (!future.get()!!.errorOccured!!) {
                            val billingProductList: List<BillingProduct?> =
                                future.get()!!.result as List<BillingProduct?>
                            val filteredList = billingProductList.filter { product ->
                                product!!.productDetails!!.zzc == Constants.ReposSubScriptions.MONTHLY.description ||
                                        product.productDetails!!.zzc == Constants.ReposSubScriptions.YEARLY.description
                            }

                            val productSerializable =
                                BillingProductSerializable().apply {
                                    this.billingProductList = filteredList.toMutableList()
                                }

                            val message = Message().apply {
                                this.data = Bundle().apply {
                                    putSerializable("serializableObj", productSerializable)
                                }
                            }
                            handler.sendMessage(message)
                        } else {
                            // Each of the four failure branches logs its own marker, posts a toast
                            // to the main thread and dismisses the spinner.
                            log.error("FtagmentMarketRePOS -> initiliazeInAppSubscribe -1-")
                            Handler(Looper.getMainLooper()).post {
                                Toast.makeText(
                                    this.context, R.string.somethingwentwrong, Toast.LENGTH_SHORT
                                ).show()
                            }
                            progressDialog?.dismiss()
                        }
                    } else {
                        log.error("FtagmentMarketRePOS -> initiliazeInAppSubscribe -2-")
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(
                                this.context, R.string.somethingwentwrong, Toast.LENGTH_SHORT
                            ).show()
                        }
                        progressDialog?.dismiss()
                    }
                } else {
                    log.error("FtagmentMarketRePOS -> initiliazeInAppSubscribe -3-")
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(
                            this.context, R.string.somethingwentwrong, Toast.LENGTH_SHORT
                        ).show()
                    }
                    progressDialog?.dismiss()
                }
            } else {
                log.error("FtagmentMarketRePOS -> initiliazeInAppSubscribe -4-")
                println(billingResponse.message)
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(
                        this.context, R.string.somethingwentwrong, Toast.LENGTH_SHORT
                    ).show()
                }
                progressDialog?.dismiss()
            }
        }

        tvPlanName = requireView().findViewById(R.id.tvPlanName)
        tvExpireDate = requireView().findViewById(R.id.tvExpireDate)
        subscriptionInfoContainer = view.findViewById(R.id.subscriptionInfoContainer)

        val sku = ReposSubScriptions.MONTHLY.description
        val skuAnnual = ReposSubScriptions.YEARLY.description

        // Monthly is checked before yearly, matching the preselection in `onCreateView`.
        val activeSku = when {
            subscriptionManagementService.isSubscriptionActive(sku) -> sku
            subscriptionManagementService.isSubscriptionActive(skuAnnual) -> skuAnnual
            else -> null
        }

        if (activeSku != null) {
            Log.d("SubscriptionInfo", "Abonelik bulundu: $activeSku")

            val playStoreManager =
                playStoreManagerService.getPlayStoreManager(activeSku)

            val purchasedDate = playStoreManager.purchasedDate
            Log.d("SubscriptionInfo", "Satın alma tarihi: $purchasedDate")

            val calendar = Calendar.getInstance()
            // Starts from the purchase date, which is cast directly to `Date`.
            calendar.time = purchasedDate as Date

            // Rolls forward one plan period at a time until the date passes now, giving the next
            // renewal. For example, a monthly plan bought on day 10, viewed on day 25 two months
            // later, advances three months to day 10 of the following month.
            while (calendar.timeInMillis < System.currentTimeMillis()) {
                if (activeSku == ReposSubScriptions.MONTHLY.description) {
                    calendar.add(Calendar.MONTH, 1)
                } else {
                    calendar.add(Calendar.YEAR, 1)
                }
            }

            val today = System.currentTimeMillis()
            val diffInMillis = calendar.timeInMillis - today
            // Integer division drops partial days, so 1.9 days left shows as 1.
            val daysLeft = diffInMillis / (1000 * 60 * 60 * 24)

            Log.d("SubscriptionInfo", "Kalan gün: $daysLeft")

            // Formatted with the device locale, so month names follow the system language.
            val sdf = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
            val expireDateStr = sdf.format(calendar.time)
            Log.d("SubscriptionInfo", "Bitiş tarihi: $expireDateStr")

            subscriptionInfoContainer.visibility = View.VISIBLE
            val planName = when (activeSku) {
                ReposSubScriptions.MONTHLY.description -> getString(R.string.monthly_plan)
                ReposSubScriptions.YEARLY.description -> getString(R.string.yearly_plan)
                else -> getString(R.string.unknown_plan)
            }
            tvPlanName.text = getString(R.string.plan_label, planName)
            tvExpireDate.text = getString(R.string.expire_label, expireDateStr, daysLeft)

        } else {
            Log.d("SubscriptionInfo", "Abonelik bulunamadı")
            // With no active plan, the label shows "none" and the expiry line shows a placeholder.
            tvPlanName.text = getString(R.string.plan_label, getString(R.string.subscription_none))
            tvExpireDate.text = getString(R.string.subscription_expire_placeholder)
        }
    }

    /**
     * Highlights the chosen segment (monthly and yearly use different selected backgrounds) and
     * clears the background and resets the text color of the other one.
     */
    private fun updateSegmentUi() {
        val isMonthly = selectedProductId == ReposSubScriptions.MONTHLY.description
        if (isMonthly) {
            tvSegmentMonthly.setBackgroundResource(R.drawable.bg_subscription_segment_selected)
            tvSegmentMonthly.setTextColor(resources.getColor(R.color.White))
            tvSegmentYearly.background = null
            tvSegmentYearly.setTextColor(resources.getColor(R.color.login_text_color))
        } else {
            tvSegmentYearly.setBackgroundResource(R.drawable.bg_subscription_segment_selected_green)
            tvSegmentYearly.setTextColor(resources.getColor(R.color.White))
            tvSegmentMonthly.background = null
            tvSegmentMonthly.setTextColor(resources.getColor(R.color.login_text_color))
        }
    }
}
