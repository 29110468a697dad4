/*
 * Shows the monthly and yearly subscription plans for purchase and fetches them from the billing
 * client. onViewCreated shows a spinner, starts an immediate subscription check, and connects to
 * billing on a background executor. It then fetches the products, keeps only the monthly and
 * yearly ids, and passes them in a Bundle message to `handler`. On the handler's thread, `handler`
 * builds the grid adapter, puts the selected plan first, sizes the grid and closes the spinner.
 * Segment taps change `selectedProductId`, then re-sort and redraw the same adapter.
 * onBillingChanged repeats the fetch when billing reports it is initialized, and a help button
 * opens a contact dialog.
 */
package com.fenmeria.activity.market

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.bupos.BuildConfig
import com.bupos.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.ServiceUserActivity
import com.fenmeria.adminObservers.ServiceActivityResultObserver
import com.fenmeria.adminObservers.ServiceBillingObserver
import com.fenmeria.adminObservers.ServiceMarketObserver
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.cloud.services.SubscriptionCheckScheduler as InAppSubscriptionLocalWorkerManager
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.googlePlayBilling.model.BillingProduct
import com.fenmeria.googlePlayBilling.model.BillingProductSerializable
import com.fenmeria.googlePlayBilling.service.BillingOperator
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.SettingsService
import com.fenmeria.util.IOnBackPressed
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.UtilNotification.showIfNeeded

import java.util.concurrent.Executors

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Registered in onCreateView with BillingOperator and as the only entry of
 * AppData.mServiceActivityResultObserver, so billing and data callbacks reach this instance.
 */
class ServiceMarketSplashFragmentBuPos : Fragment(), ServiceMarketObserver,ServiceBillingObserver, ServiceActivityResultObserver, IOnBackPressed {
	private val log: Logger = LoggerFactory.getLogger(ServiceMarketSplashFragmentBuPos::class.java)

	private lateinit var auth: FirebaseAuth
	/**
	 * Assigned both in onViewCreated and in onBillingChanged; each assignment asks BillingOperator
	 * for its instance with the current context and activity.
	 */
	lateinit var billingOperator: BillingOperator
	/**
	 * Created only inside `handler`, so the segment click listeners check isInitialized because a
	 * tap can come before any product list arrives.
	 */
	lateinit var servicePlayStorePurchaseAdapter: ServiceBuPosPlayStoreSubscriptionAdapter
	private lateinit var settingsService: SettingsService
	private lateinit var subscriptionManagementService: SubscriptionManagementService
	lateinit var gridView: GridView
	private lateinit var tvSegmentMonthly: TextView
	private lateinit var tvSegmentYearly: TextView

	/**
	 * Starts as the yearly id and is overwritten in onCreateView from the active subscription;
	 * `handler`, the segment taps and updateSegmentUi all read it.
	 */
	var selectedProductId: String = Constants.BuPOSSubScriptions.YEARLY.description

	/**
	 * Shown in onViewCreated and dismissed either by `handler` on success or by each failure
	 * branch of the executor task.
	 */
	var progressDialog: ProgressDialog? = null

	/**
	 * Returns false in every case; what that means is decided by whoever calls IOnBackPressed.
	 */
	override fun onBackPressed(): Boolean {
		return false
	}

	/**
	 * Acts only when the flag is exactly true, so null and false are ignored. It runs the same
	 * connect, fetch, filter and send path as onViewCreated, but on the calling thread, so each
	 * future.get() blocks that thread until billing answers.
	 */
	override fun onBillingChanged(isInitiliaze: Boolean?) {
		if (isInitiliaze == true) {
			// If either context or activity is null the let chain yields null and the !! throws.
			billingOperator = context?.let { ctx -> activity?.let { act -> BillingOperator.getBillingOperatorInstance(ctx, act) } }!!
			val future = billingOperator.startBillingClientConnection(context,activity)
			// A null result object or a null errorOccured makes the !! throw; only a reported
			// connection error is printed, and the other outcomes send nothing.
			if(!future.get()!!.errorOccured!!) {
				if (future.get()!!.result == true) {
					val futureFetchProductList = billingOperator.getBillingProductList()
					if (futureFetchProductList.get() != null) {
						if (!futureFetchProductList.get()!!.errorOccured!!) {

							val filteredList = futureFetchProductList.get()!!.result!!
								.filterTo(ArrayList()) {
									// Keeps only products whose zzc equals the monthly or yearly
									// id; for example, three fetched products of which one matches
									// neither id leave a list of two.
									it!!.productDetails!!.zzc == Constants.BuPOSSubScriptions.MONTHLY.description ||
									it.productDetails!!.zzc == Constants.BuPOSSubScriptions.YEARLY.description
								}

							val serializableObj = BillingProductSerializable().apply {
								this.billingProductList = filteredList
							}

							// The list travels in a Bundle so that the adapter is built by
							// `handler` on the looper it was bound to, not on the thread that
							// fetched it.
							val message = Message()
							val bundle = Bundle()
							bundle.putSerializable("serializableObj", serializableObj)
							message.data = bundle
							handler.sendMessage(message)
						}
					}
				}
			}else{
				System.out.println(future.get()!!.message)
			}
		}
	}


	/**
	 * Resolves services, picks the layout, wires the help dialog and the segment toggles, and sets
	 * the initial plan. Products are loaded later in onViewCreated.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		super.onCreateView(inflater, container, savedInstanceState)

		// Later read in onDataChanged for the "mastermail" setting.
		settingsService = AppData.mainApplication.component!!.settingsService!!
		AppData.mainApplication.component!!.recordDbOperationService!!
		AppData.mainApplication.component!!.playStoreHistoryService!!
		subscriptionManagementService = SubscriptionManagementService()
		// Without this registration onBillingChanged and onDataChanged would not be called for
		// this fragment.
		BillingOperator.registerObserver(this@ServiceMarketSplashFragmentBuPos)

		// Tablet mode uses its own layout and a two-column grid; otherwise the layout's own column
		// count stands.
		val rootView = if(!ScreenOrientationManager.isScreenSetForTablet) {
			inflater.inflate(R.layout.activity_admin_payment_activity, container, false)
		}else{
			inflater.inflate(R.layout.activity_admin_payment_activity_tablet, container, false)
		}
		gridView = rootView.findViewById<View>(R.id.gridview) as GridView
		
		if(ScreenOrientationManager.isScreenSetForTablet) {
			gridView.numColumns = 2
		}
		gridView.stretchMode = GridView.STRETCH_COLUMN_WIDTH

		val help = rootView.findViewById<FloatingActionButton>(R.id.fbtnhelp)
		// The dialog and its views are inflated anew on every tap, and each close control
		// dismisses that instance.
		help.setOnClickListener {
			val dialogBuilder = AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
			val inflater = this.layoutInflater
			val dialogView = inflater.inflate(R.layout.dialog_sub_help, null)
			dialogBuilder.setView(dialogView)
			val llcancel = dialogView.findViewById<LinearLayout>(R.id.llcancelimg)
			val imgcancel = dialogView.findViewById<ImageView>(R.id.cancelimg)
			val llmail = dialogView.findViewById<LinearLayout>(R.id.llmail)
			val mailaddress = dialogView.findViewById<TextView>(R.id.txtmail)
			val llphone = dialogView.findViewById<LinearLayout>(R.id.llphone)
			val llwhatsapp = dialogView.findViewById<LinearLayout>(R.id.llwhatsapp)
			// The shown support address depends on the build flavor; flavors outside the two
			// groups keep whatever text the layout holds.
			if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS.description || BuildConfig.FLAVOR == Constants.FlavorType.REPOS_PLAY_STORE.description) {
				mailaddress.text = "info@brand-one.example"
			} else if (BuildConfig.FLAVOR == Constants.FlavorType.BUPOS.description || BuildConfig.FLAVOR == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
				mailaddress.text = "info@brand-two.example"
			}
			val dialog = dialogBuilder.create()
			llcancel.setOnClickListener { dialog.dismiss() }
			imgcancel.setOnClickListener { dialog.dismiss() }
			llmail.setOnClickListener {
				// ACTION_SENDTO with a bare mailto: URI restricts the chooser to mail apps. The
				// recipient follows the flavor, with a general address for any other flavor.
				val intent = Intent(Intent.ACTION_SENDTO)
				intent.data = Uri.parse("mailto:")
				if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS.description || BuildConfig.FLAVOR == Constants.FlavorType.REPOS_PLAY_STORE.description) {
					intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@brand-one.example"))
				} else if (BuildConfig.FLAVOR == Constants.FlavorType.BUPOS.description || BuildConfig.FLAVOR == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
					intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@brand-two.example"))
				} else {
					intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@company.example"))
				}
				intent.putExtra(Intent.EXTRA_SUBJECT, LoginActivity.stringResources.getString(R.string.marketpossub))
				// With no app to handle the intent, the user gets a toast and the exception
				// message is logged instead of the fragment crashing.
				try {
					startActivity(intent)
				} catch (e: ActivityNotFoundException) {
					Toast.makeText(requireContext(), LoginActivity.stringResources.getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show()
					log.info(e.message)
				}
			}

			llphone.setOnClickListener({
				try {
					// ACTION_DIAL only opens the dialer with the number filled in and does not
					// place the call.
					val u = Uri.parse("tel:" + "+10 555 010 00 00")
					val i = Intent(Intent.ACTION_DIAL, u)
					startActivity(i)
				} catch (s: ActivityNotFoundException) {
					Toast.makeText(requireContext(), LoginActivity.stringResources.getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show()
					log.info(s.message)
				}
			})

			llwhatsapp.setOnClickListener({
				try {
					// Opens the messaging URL with ACTION_VIEW; a missing handler is caught the
					// same way as for mail and phone.
					val uri = Uri.parse("https://api.whatsapp.com/send?phone=" + "+10 555 010 00 00")
					val sendIntent = Intent(Intent.ACTION_VIEW, uri)
					startActivity(sendIntent)
				} catch (e: ActivityNotFoundException) {
					Toast.makeText(requireContext(), LoginActivity.stringResources.getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show()
					log.info(e.message)
				}
			})
			dialog.show()
		}

		tvSegmentMonthly = rootView.findViewById(R.id.tvSegmentMonthly)
		tvSegmentYearly = rootView.findViewById(R.id.tvSegmentYearly)

		// Monthly wins if it is active, even when yearly is active too, because it is checked
		// first; otherwise yearly is chosen whether or not it is active.
		selectedProductId = when {
			subscriptionManagementService.isSubscriptionActive(Constants.BuPOSSubScriptions.MONTHLY.description) -> Constants.BuPOSSubScriptions.MONTHLY.description
			subscriptionManagementService.isSubscriptionActive(Constants.BuPOSSubScriptions.YEARLY.description) -> Constants.BuPOSSubScriptions.YEARLY.description
			else -> Constants.BuPOSSubScriptions.YEARLY.description
		}

		// sortByDescending on a Boolean key puts matching items first, since true sorts above
		// false, and the stable sort keeps the order of the rest. For example, [yearly, monthly]
		// becomes [monthly, yearly] after this tap. The adapter's list is reordered in place
		// before notifyDataSetChanged.
		tvSegmentMonthly.setOnClickListener {
			selectedProductId = Constants.BuPOSSubScriptions.MONTHLY.description
			updateSegmentUi()
			if (::servicePlayStorePurchaseAdapter.isInitialized) {
				servicePlayStorePurchaseAdapter.selectedProductId = selectedProductId
				servicePlayStorePurchaseAdapter.billingProductList?.let {
					if (it.isNotEmpty()) {
						it.sortByDescending { billingProduct ->
							billingProduct?.productDetails?.zzc == selectedProductId
						}
					}
				}
				servicePlayStorePurchaseAdapter.notifyDataSetChanged()
				adjustGridHeight()
			}
		}

		// Mirror of the monthly tap with the yearly id, so [monthly, yearly] becomes [yearly,
		// monthly].
		tvSegmentYearly.setOnClickListener {
			selectedProductId = Constants.BuPOSSubScriptions.YEARLY.description
			updateSegmentUi()
			if (::servicePlayStorePurchaseAdapter.isInitialized) {
				servicePlayStorePurchaseAdapter.selectedProductId = selectedProductId
				servicePlayStorePurchaseAdapter.billingProductList?.let {
					if (it.isNotEmpty()) {
						it.sortByDescending { billingProduct ->
							billingProduct?.productDetails?.zzc == selectedProductId
						}
					}
				}
				servicePlayStorePurchaseAdapter.notifyDataSetChanged()
				adjustGridHeight()
			}
		}

		// Styles the segments for the initial selection before any tap happens.
		updateSegmentUi()


		auth = FirebaseAuth.getInstance()
		val homePageActivity = ServiceUserActivity()
		// Clearing first leaves this fragment as the single result observer, even after the view
		// is recreated.
		AppData.mServiceActivityResultObserver.clear()
		AppData.mServiceActivityResultObserver.add(this@ServiceMarketSplashFragmentBuPos)
		return rootView
	}


	/**
	 * The product argument is not read. The user's email and the master mail are passed to
	 * showIfNeeded, and because `callback` is empty, nothing runs after the alert or in its place.
	 */
	override fun onDataChanged(product: BillingProduct?) {
		log.info("onDataChanged -> playStoreHistory getPurchasedStatus 1!")
		val callback = {
		}
		val emailFromService = auth.currentUser?.email?.trim().orEmpty()
		val masterMailFromService = settingsService.getValue("mastermail")?.trim().orEmpty()
		// A blank setting falls back to AppData.masterMail. For example, a setting of " " trims to
		// empty and uses the AppData value, and if both are null an empty string is passed.
		val masterMail = masterMailFromService.ifEmpty {
			AppData.masterMail?.trim().orEmpty()
		}
		val showedAlert = showIfNeeded(requireActivity(), emailFromService, masterMail, callback)
		if (!showedAlert) {
			callback()
		}
	}



	/**
	 * Each call creates a new single-thread executor for the connection and fetch, so the blocking
	 * future.get() calls stay off the main thread.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val mainApplication = MainApplication.appContext
		val inAppSubscriptionLocalWorkerManager = InAppSubscriptionLocalWorkerManager.get()
		inAppSubscriptionLocalWorkerManager.enqueueImmediateSubscriptionCheck()
		log.info("initiliazeInAppSubscribe")
		progressDialog = ProgressDialog(context)
		progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
		progressDialog!!.setMessage(LoginActivity.stringResources.getString(R.string.serviceMarketProgressDialog))
		progressDialog!!.show()

		// Same lookup as in onBillingChanged; a missing context or activity throws here before the
		// spinner can be dismissed.
		billingOperator = context?.let { ctx -> activity?.let { act -> BillingOperator.getBillingOperatorInstance(ctx, act) } }!!

		val executor = Executors.newSingleThreadExecutor()
		executor.execute {
			val future = billingOperator.startBillingClientConnection(context, activity)
			if (!future.get()!!.errorOccured!!) {
				if (future.get()!!.result == true) {
					// Fetch the products
					val futureFetchProductList = billingOperator.getBillingProductList()
					if (futureFetchProductList.get() != null) {
						if (!futureFetchProductList.get()!!.errorOccured!!) {
							val filteredList = futureFetchProductList.get()!!.result!!
								.filterTo(ArrayList()) {
									it!!.productDetails!!.zzc == Constants.BuPOSSubScriptions.MONTHLY.description ||
											it.productDetails!!.zzc == Constants.BuPOSSubScriptions.YEARLY.description
								}

							val serializableObj = BillingProductSerializable()
							serializableObj.billingProductList = filteredList
							val message = Message()
							val bundle = Bundle()
							bundle.putSerializable("serializableObj", serializableObj)
							message.data = bundle
							handler.sendMessage(message)
						} else {
							// The four failure branches differ only in the log tag suffix. Each
							// one posts its toast to the main looper because this runs on the
							// executor thread.
							log.error("FtagmentMarketBuPOS -> initiliazeInAppSubscribe -1-")
							Handler(Looper.getMainLooper()).post { Toast.makeText(context, LoginActivity.stringResources.getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show() }
							progressDialog?.dismiss()
						}
					} else {
						log.error("FtagmentMarketBuPOS -> initiliazeInAppSubscribe -2-")
						Handler(Looper.getMainLooper()).post { Toast.makeText(context, LoginActivity.stringResources.getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show() }
						progressDialog?.dismiss()
					}
				} else {
					log.error("FtagmentMarketBuPOS -> initiliazeInAppSubscribe -3-")
					Handler(Looper.getMainLooper()).post { Toast.makeText(context, LoginActivity.stringResources.getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show() }
					progressDialog?.dismiss()
				}
			} else {
				System.out.println(future.get()!!.message)
				log.error("FtagmentMarketBuPOS -> initiliazeInAppSubscribe -4-")
				Handler(Looper.getMainLooper()).post { Toast.makeText(context, LoginActivity.stringResources.getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show() }
				progressDialog?.dismiss()
			}
		}
	}

	/**
	 * Handler built without a looper argument, so it is tied to the looper of the thread that
	 * constructs the fragment. Each message builds a new adapter, so a later message from
	 * onBillingChanged replaces the previous one. Returning true marks the message as handled.
	 */
	val handler = Handler { msg ->
		val bundle = msg.data
		val filteredList = bundle.getSerializable("serializableObj") as BillingProductSerializable
		servicePlayStorePurchaseAdapter = ServiceBuPosPlayStoreSubscriptionAdapter(context, gridView, filteredList.billingProductList)
		servicePlayStorePurchaseAdapter.selectedProductId = selectedProductId

		// Puts the currently selected plan first, using the same Boolean sort as the segment taps.
		servicePlayStorePurchaseAdapter.billingProductList!!.sortByDescending {
			it?.productDetails?.zzc == selectedProductId
		}
		// Assign adapter to GridView
		gridView.adapter = servicePlayStorePurchaseAdapter
		// A tap on a cell only logs that product's details as JSON and starts no purchase here.
		gridView.onItemClickListener =
			AdapterView.OnItemClickListener { parent, v, position, id ->
				val selectedProduct = filteredList.billingProductList!![position]
				log.info("Slected product detail")
				log.info(Gson().toJson(selectedProduct?.productDetails).toString())
			}

		// Deferred until the grid has been laid out so that its width is known when cells are
		// measured.
		gridView.post {
			adjustGridHeight()
		}
		progressDialog!!.dismiss()
		true
	}

	/**
	 * Any id other than monthly is styled as a yearly selection. Monthly uses the plain selected
	 * drawable and yearly the green one, while the unselected tab loses its background.
	 */
	private fun updateSegmentUi() {
		if (selectedProductId == Constants.BuPOSSubScriptions.MONTHLY.description) {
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

	// Sets the grid's height to the summed height of its rows plus the spacing between them.
	fun adjustGridHeight() {
		// Runs after pending layout so the grid's width and column values are in place.
		gridView.post {
			val adapter = gridView.adapter ?: return@post
			// A non-positive numColumns, such as before layout or with auto-fit, is treated as one
			// column.
			val columns = if (gridView.numColumns > 0) gridView.numColumns else 1
			if (columns <= 0 || adapter.count == 0) return@post

			// Cells are measured at most as wide as one column and with unbounded height, so each
			// reports its natural height for that width.
			val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(if (gridView.columnWidth > 0) gridView.columnWidth else gridView.width / columns, View.MeasureSpec.AT_MOST)
			var totalHeight = 0

			// Each row is as tall as its tallest cell. For example, 3 items in 2 columns with
			// heights 200, 260 and 180 give rows of 260 and 180, so the total is 440.
			for (row in 0 until adapter.count step columns) {
				var rowHeight = 0
				for (column in 0 until columns) {
					val index = row + column
					if (index >= adapter.count) break

					// Passing null as the recycled view makes the adapter produce a fresh view for
					// every measurement.
					val item = adapter.getView(index, null, gridView)
					item.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED)
					rowHeight = maxOf(rowHeight, item.measuredHeight)
				}
				totalHeight += rowHeight
			}

			// Spacing goes only between rows: ceil(3/2) gives 2 rows, so one gap of 16 turns 440
			// into 456.
			val totalRows = kotlin.math.ceil(adapter.count / columns.toDouble()).toInt()
			totalHeight += gridView.verticalSpacing * (totalRows - 1).coerceAtLeast(0)

			// Fixes the grid at the computed pixel height, so it shows every row at once.
			val params = gridView.layoutParams
			params.height = totalHeight
			gridView.layoutParams = params
		}
	}

	override fun onDataChanged() {
		TODO()
	}
}
