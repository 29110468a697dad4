/*
 * Shows a screen where the user picks a waiter-count subscription plan, billed monthly or yearly,
 * and starts its purchase. onCreate binds views and listeners, then queries billing products on an
 * IO coroutine. When the results arrive on the main thread they are keyed by product id, an
 * initial plan is chosen (the owned plan if any), and the option cards, comparison rows and detail
 * panel are bound. Cards and rows are keyed by monthly ids ("slots"), and getProductIdForSlot
 * turns a slot into the monthly or yearly id according to isYearlySelected, so every change of
 * that flag must be followed by a rebind.
 */
package com.fenmeria.activity

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope

import com.android.billingclient.api.ProductDetails
import com.bupos.BuildConfig
import com.bupos.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fenmeria.cloud.services.SubscriptionCheckScheduler
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.googlePlayBilling.model.BillingProduct
import com.fenmeria.googlePlayBilling.service.BillingOperator
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Constants.ReposSubScriptions
import com.fenmeria.services.PlayStoreManagerServiceImpl
import com.fenmeria.util.ScreenOrientationManager

import java.text.NumberFormat
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlin.math.ceil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class WaiterPlaySubscriptionAcitivity : AppCompatActivity() {

    /**
     * Filled in initiliazeInAppSubscribe from the IO dispatcher; it stays null until then, and
     * also if constructing the operator throws.
     */
    internal val log: Logger = LoggerFactory.getLogger(WaiterPlaySubscriptionAcitivity::class.java)
    internal var billingOperator: BillingOperator? = null

    private lateinit var appBarLayout: AppBarLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var contentScroll: NestedScrollView

    private lateinit var tvSegmentMonthly: TextView
    private lateinit var tvSegmentYearly: TextView
    private lateinit var annualCampaignBanner: View
    private lateinit var optionRowTop: LinearLayout
    private lateinit var optionRowBottom: LinearLayout
    private lateinit var bottomActionBar: LinearLayout

    private lateinit var comparisonCard: View
    private lateinit var tvCompareToggle: TextView
    private lateinit var btnSelectPackage: Button

    private lateinit var tvDetailBadge: TextView
    private lateinit var tvDetailActiveBadge: TextView
    private lateinit var ivDetailIcon: ImageView
    private lateinit var tvDetailTitle: TextView
    private lateinit var tvDetailDescription: TextView
    private lateinit var tvDetailActiveInfo: TextView
    private lateinit var tvDetailPrice: TextView
    private lateinit var tvDetailDaily: TextView
    private lateinit var tvDetailUnitCost: TextView
    private lateinit var tvDetailValueMessage: TextView
    private lateinit var tvDetailInfinityBadge: TextView

    private lateinit var fbtnhelp: FloatingActionButton
    private val playStoreManagerService: PlayStoreManagerServiceImpl
    private val subscriptionManagementService: SubscriptionManagementService

    /**
     * Index pairs plans across the two lists: the monthly id at index i matches the yearly id at
     * index i in yearlyPlanOrder. These monthly ids also key optionCards and comparisonRows, so
     * reordering one list without the other pairs the wrong plans.
     */
    internal val monthlyPlanOrder = listOf(
        ReposSubScriptions.WAITER_1.description,
        ReposSubScriptions.WAITER_2.description,
        ReposSubScriptions.WAITER_3.description,
        ReposSubScriptions.WAITER_5.description
    )

    internal val yearlyPlanOrder = listOf(
        ReposSubScriptions.WAITER_1_YEARLY.description,
        ReposSubScriptions.WAITER_2_YEARLY.description,
        ReposSubScriptions.WAITER_3_YEARLY.description,
        ReposSubScriptions.WAITER_5_YEARLY.description
    )

    /**
     * Order of preference when a default slot has to be chosen; it holds monthly ids because slots
     * are always monthly ids.
     */
    private val planSlots = monthlyPlanOrder

    /**
     * Both maps are lateinit and filled in initViews; reading them earlier, as initListeners and
     * the binders do, throws.
     */
    private lateinit var optionCards: Map<String, OptionCardViews>
    private lateinit var comparisonRows: Map<String, ComparisonRowViews>

    /**
     * Product id to product, empty until the query returns; a plan missing here has its card and
     * comparison row hidden.
     */
    var billingProductsById: Map<String, BillingProduct> = emptyMap()
    /**
     * Always a monthly id (a slot), so updateSelectionUi can compare it directly with card keys;
     * null when no plan is available for the current period.
     */
    var selectedPlanSlot: String? = null
    /**
     * Starts true, so yearly prices show first unless the owned plan turns out to be monthly.
     */
    internal var isYearlySelected = true
    private var isComparisonVisible = false

    /**
     * Runs at construction, before onCreate; each !! throws NullPointerException if the
     * application component or a service is null, so the activity cannot be created without them.
     */
    init {
        val appComponent = AppData.mainApplication.component!!
        appComponent.getSettingsService()!!
        playStoreManagerService = appComponent.getPlayStoreManagerService()!!
        subscriptionManagementService = SubscriptionManagementService()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draws edge to edge: the decor no longer insets content, which is why initViews adds
        // inset listeners that pad the app bar, scroll content, bottom bar and help button.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.login_text_color)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        ScreenOrientationManager.setScreenOrientaion(this)
        setContentView(R.layout.activity_waiter_play_subscription)

        // initViews must run first because initListeners iterates optionCards, which initViews
        // assigns.
        initViews()
        initListeners()

        log.info("initiliazeInAppSubscribe")
        // Content stays hidden behind the progress bar until the query finishes or fails;
        // lifecycleScope cancels the coroutine when the activity is destroyed.
        showLoading(true)
        lifecycleScope.launch(Dispatchers.IO) { initiliazeInAppSubscribe() }
    }

    private fun initViews() {
        appBarLayout = findViewById(R.id.appBarLayout)
        progressBar = findViewById(R.id.progressBar)
        contentScroll = findViewById(R.id.contentScroll)

        tvSegmentMonthly = findViewById(R.id.tvSegmentMonthly)
        tvSegmentYearly = findViewById(R.id.tvSegmentYearly)
        annualCampaignBanner = findViewById(R.id.annualCampaignBanner)
        optionRowTop = findViewById(R.id.optionRowTop)
        optionRowBottom = findViewById(R.id.optionRowBottom)
        bottomActionBar = findViewById(R.id.bottomActionBar)

        comparisonCard = findViewById(R.id.comparisonCard)
        tvCompareToggle = findViewById(R.id.tvCompareToggle)
        btnSelectPackage = findViewById(R.id.btnSelectPackage)

        tvDetailBadge = findViewById(R.id.tvDetailBadge)
        tvDetailActiveBadge = findViewById(R.id.tvDetailActiveBadge)
        ivDetailIcon = findViewById(R.id.ivDetailIcon)
        tvDetailTitle = findViewById(R.id.tvDetailTitle)
        tvDetailDescription = findViewById(R.id.tvDetailDescription)
        tvDetailActiveInfo = findViewById(R.id.tvDetailActiveInfo)
        tvDetailPrice = findViewById(R.id.tvDetailPrice)
        tvDetailDaily = findViewById(R.id.tvDetailDaily)
        tvDetailUnitCost = findViewById(R.id.tvDetailUnitCost)
        tvDetailValueMessage = findViewById(R.id.tvDetailValueMessage)
        tvDetailInfinityBadge = findViewById(R.id.tvDetailInfinityBadge)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
            title = getString(R.string.waiter_subscription_screen_title)
        }

        fbtnhelp = findViewById(R.id.fbtnhelp)
        fbtnhelp.visibility = View.GONE
        fbtnhelp.setOnClickListener { showHelpDialog() }

        // Paddings are captured once, before any inset pass, so each pass adds the system bar size
        // to the layout padding instead of to an already padded value. Example: paddingTop 8 px
        // and a 24 px status bar give 32 px on every pass, rather than 56 px on the second.
        val appBarPaddingTop = appBarLayout.paddingTop
        val contentPaddingBottom = contentScroll.paddingBottom
        val bottomActionPaddingBottom = bottomActionBar.paddingBottom
        val fabPaddingBottom = fbtnhelp.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(appBarLayout) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(top = appBarPaddingTop + insets.top)
            // Insets are returned unconsumed so the other views with listeners still receive them.
            windowInsets
        }
        ViewCompat.setOnApplyWindowInsetsListener(contentScroll) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(bottom = contentPaddingBottom + insets.bottom)
            windowInsets
        }
        ViewCompat.setOnApplyWindowInsetsListener(bottomActionBar) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(bottom = bottomActionPaddingBottom + insets.bottom)
            windowInsets
        }
        ViewCompat.setOnApplyWindowInsetsListener(fbtnhelp) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(bottom = fabPaddingBottom + insets.bottom)
            windowInsets
        }

        // Queues an immediate subscription status check each time the screen is created.
        SubscriptionCheckScheduler.get().enqueueImmediateSubscriptionCheck()

        // Keys match monthlyPlanOrder and comparisonRows, so a slot finds its card and its
        // comparison row with the same id.
        optionCards = mapOf(
            ReposSubScriptions.WAITER_1.description to createOptionCardViews(R.id.cardWaiter1),
            ReposSubScriptions.WAITER_2.description to createOptionCardViews(R.id.cardWaiter2),
            ReposSubScriptions.WAITER_3.description to createOptionCardViews(R.id.cardWaiter3),
            ReposSubScriptions.WAITER_5.description to createOptionCardViews(R.id.cardWaiter5)
        )

        comparisonRows = mapOf(
            ReposSubScriptions.WAITER_1.description to ComparisonRowViews(
                root = findViewById(R.id.rowCompare1),
                title = findViewById(R.id.tvCompareTitle1),
                usage = findViewById(R.id.tvCompareUsage1),
                price = findViewById(R.id.tvComparePrice1),
                daily = findViewById(R.id.tvCompareDaily1)
            ),
            ReposSubScriptions.WAITER_2.description to ComparisonRowViews(
                root = findViewById(R.id.rowCompare2),
                title = findViewById(R.id.tvCompareTitle2),
                usage = findViewById(R.id.tvCompareUsage2),
                price = findViewById(R.id.tvComparePrice2),
                daily = findViewById(R.id.tvCompareDaily2)
            ),
            ReposSubScriptions.WAITER_3.description to ComparisonRowViews(
                root = findViewById(R.id.rowCompare3),
                title = findViewById(R.id.tvCompareTitle3),
                usage = findViewById(R.id.tvCompareUsage3),
                price = findViewById(R.id.tvComparePrice3),
                daily = findViewById(R.id.tvCompareDaily3)
            ),
            ReposSubScriptions.WAITER_5.description to ComparisonRowViews(
                root = findViewById(R.id.rowCompare5),
                title = findViewById(R.id.tvCompareTitle5),
                usage = findViewById(R.id.tvCompareUsage5),
                price = findViewById(R.id.tvComparePrice5),
                daily = findViewById(R.id.tvCompareDaily5)
            )
        )
    }

    private fun initListeners() {
        // A click stores the slot whatever the billing period is; the product actually shown or
        // bought is derived from it later.
        optionCards.forEach { (productId, views) ->
            views.root.setOnClickListener {
                selectedPlanSlot = productId
                updateSelectionUi()
            }
        }

        // selectBillingPeriod ignores taps on the segment that is already selected.
        tvSegmentMonthly.setOnClickListener { selectBillingPeriod(false) }
        tvSegmentYearly.setOnClickListener { selectBillingPeriod(true) }

        // The card and the toggle label are flipped together so the text always offers the
        // opposite action.
        tvCompareToggle.setOnClickListener {
            isComparisonVisible = !isComparisonVisible
            comparisonCard.visibility = if (isComparisonVisible) View.VISIBLE else View.GONE
            tvCompareToggle.text = getString(
                if (isComparisonVisible) R.string.waiter_subscription_compare_hide
                else R.string.waiter_subscription_compare_show
            )
        }

        // Same mapping as getProductIdForSlot. Example: slot WAITER_2 with yearly selected gives
        // index 1, so WAITER_2_YEARLY is bought. An id not in the monthly list is passed
        // unchanged, and nothing happens when no slot is selected.
        btnSelectPackage.setOnClickListener {
            selectedPlanSlot?.let { productId ->
                val index = monthlyPlanOrder.indexOf(productId)
                val productToPurchase = if (index < 0) productId
                    else if (isYearlySelected) yearlyPlanOrder[index] else monthlyPlanOrder[index]
                subscriptionManagementService.getPurchaseFlow(productToPurchase)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes the screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on the IO dispatcher. Monthly and yearly ids are queried in one call so switching the
     * period needs no new query. An empty result or any exception ends in a toast with loading
     * hidden and the content left unbound.
     */
    private suspend fun initiliazeInAppSubscribe() {
        try {
            val operator = BillingOperator(this@WaiterPlaySubscriptionAcitivity)
            billingOperator = operator
            val products = operator.querySubscriptionProducts(monthlyPlanOrder + yearlyPlanOrder)
            if (products.isEmpty()) {
                showGenericError()
                return
            }
            // Fields read by click handlers and all views are written only on the main thread.
            withContext(Dispatchers.Main) {
                // Products with no details are keyed by orEmpty's result, which no plan id in the
                // two lists is compared against.
                billingProductsById = products.associateBy { it.productDetails?.productId.orEmpty() }
                // Open on the plan the user already owns, otherwise on the first available one
                val activePlanId = findActivePlanId()
                // The owned plan decides the period: a yearly id sets isYearlySelected true, a
                // monthly id false. Example: owning WAITER_3_YEARLY gives yearly and slot
                // WAITER_3.
                if (activePlanId != null) {
                    isYearlySelected = activePlanId in yearlyPlanOrder
                    selectedPlanSlot = getPlanSlotForProduct(activePlanId)
                } else {
                    // Otherwise the first slot whose product for the current period was returned
                    // is selected, or null when none was.
                    selectedPlanSlot = planSlots.firstOrNull { getProductIdForSlot(it) in billingProductsById }
                }
                // Cards and rows are bound first; updateSelectionUi then highlights the chosen
                // slot and fills the detail panel.
                showLoading(false)
                bindOptionCards()
                bindComparisonRows()
                updateSelectionUi()
            }
        } catch (error: Exception) {
            log.error("initiliazeInAppSubscribe error " + error.message, error)
            showGenericError()
        }
    }

    /**
     * Checks monthly ids before yearly ones and, within each list, the lower waiter counts first,
     * taking the first plan that is active and was also returned by the query. So if a monthly and
     * a yearly plan are both active, the monthly one is chosen.
     */
    internal fun findActivePlanId(): String? =
        (monthlyPlanOrder + yearlyPlanOrder).firstOrNull {
            subscriptionManagementService.isSubscriptionActive(it) && billingProductsById.containsKey(it)
        }

    // Yearly product ids map back to the monthly id that keys the option card
    internal fun getPlanSlotForProduct(productId: String): String {
        val index = yearlyPlanOrder.indexOf(productId)
        return if (index >= 0) monthlyPlanOrder[index] else productId
    }

    /**
     * Called from the IO coroutine, so it switches to the main thread before touching views or
     * showing the toast.
     */
    private suspend fun showGenericError() {
        withContext(Dispatchers.Main) {
            showLoading(false)
            Toast.makeText(this@WaiterPlaySubscriptionAcitivity, R.string.subscriptionunavailable, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Repeat taps on the current period return here without rebinding.
     */
    private fun selectBillingPeriod(isYearly: Boolean) {
        if (isYearlySelected == isYearly) return
        isYearlySelected = isYearly
        val currentSelectedProduct = selectedPlanSlot?.let { getProductIdForSlot(it) }
        // The same tier is kept when its product exists for the new period; otherwise the first
        // available slot is taken. Example: WAITER_5 selected, switching to monthly with no
        // monthly WAITER_5 returned selects WAITER_1 if that one exists.
        if (currentSelectedProduct == null || currentSelectedProduct !in billingProductsById) {
            selectedPlanSlot = planSlots.firstOrNull { getProductIdForSlot(it) in billingProductsById }
        }
        bindOptionCards()
        bindComparisonRows()
        updateSelectionUi()
    }

    /**
     * Expects a slot. Example: WAITER_3 gives WAITER_3_YEARLY when yearly is selected and WAITER_3
     * when monthly. An id not in the monthly list, including a yearly id, is returned unchanged.
     */
    fun getProductIdForSlot(productId: String): String {
        val index = monthlyPlanOrder.indexOf(productId)
        return if (index < 0) productId else {
            if (isYearlySelected) yearlyPlanOrder[index] else monthlyPlanOrder[index]
        }
    }

    /**
     * Every card layout reuses the same child ids, so lookups are scoped to the card root; the !!
     * throws if the card id is missing from the layout.
     */
    private fun createOptionCardViews(cardId: Int): OptionCardViews {
        val root = findViewById<View>(cardId)!!
        return OptionCardViews(
            root = root,
            badge = root.findViewById(R.id.tvOptionBadge),
            radio = root.findViewById(R.id.tvOptionRadio),
            icon = root.findViewById(R.id.ivOptionIcon),
            infinityBadge = root.findViewById(R.id.tvOptionInfinityBadge),
            active = root.findViewById(R.id.tvOptionActive),
            title = root.findViewById(R.id.tvOptionTitle),
            description = root.findViewById(R.id.tvOptionDescription),
            price = root.findViewById(R.id.tvOptionPrice),
            daily = root.findViewById(R.id.tvOptionDaily)
        )
    }

    /**
     * Each card shows the product for the current period. A card whose product was not returned is
     * hidden and skipped, so its texts keep whatever was bound before.
     */
    internal fun bindOptionCards() {
        optionCards.forEach { (productId, views) ->
            val actualProductId = getProductIdForSlot(productId)
            val product = billingProductsById[actualProductId]
            if (product == null) {
                views.root.visibility = View.GONE
                return@forEach
            }
            views.root.visibility = View.VISIBLE
            views.badge.visibility = if (isRecommendedPlan(actualProductId)) View.VISIBLE else View.GONE
            views.infinityBadge.visibility = if (isRecommendedPlan(actualProductId)) View.VISIBLE else View.GONE
            views.active.visibility = if (subscriptionManagementService.isSubscriptionActive(actualProductId)) View.VISIBLE else View.GONE
            views.icon.setImageResource(getPlanIconRes(actualProductId))
            views.title.setText(getPlanCardTitleRes(actualProductId))
            views.description.setText(getPlanDescriptionRes(actualProductId))
            views.price.text = formatMonthlyPrice(product)
            // Yearly products show a monthly equivalent: micros divided by 1,000,000 and by 12,
            // with two decimals. Example: 1,200,000,000 micros gives 1200 / 12 = 100.00. Monthly
            // products show the approximate daily price, and "-" appears when there is no pricing
            // phase.
            views.daily.text = if ((product.productDetails?.productId ?: "") in yearlyPlanOrder) {
                getPricingPhase(product)?.let {
                    getString(R.string.waiter_subscription_monthly_equivalent, formatCurrencyValue(it.priceAmountMicros / 1_000_000.0 / 12.0, it.priceCurrencyCode, 2))
                } ?: "-"
            } else getString(R.string.waiter_subscription_daily_approx, formatDailyPrice(product))
        }

        // A row stays visible while either of its two cards is not GONE; a missing card counts as
        // visible because null differs from GONE.
        val showTopRow = optionCards[ReposSubScriptions.WAITER_1.description]?.root?.visibility != View.GONE ||
                optionCards[ReposSubScriptions.WAITER_2.description]?.root?.visibility != View.GONE
        optionRowTop.visibility = if (showTopRow) View.VISIBLE else View.GONE
        val showBottomRow = optionCards[ReposSubScriptions.WAITER_3.description]?.root?.visibility != View.GONE ||
                optionCards[ReposSubScriptions.WAITER_5.description]?.root?.visibility != View.GONE
        optionRowBottom.visibility = if (showBottomRow) View.VISIBLE else View.GONE
    }

    /**
     * Uses the same hide rule as the cards, but the daily figure is shown for yearly products too,
     * spread over 365 days.
     */
    internal fun bindComparisonRows() {
        comparisonRows.forEach { (slot, views) ->
            val actualProductId = getProductIdForSlot(slot)
            val product = billingProductsById[actualProductId]
            if (product == null) {
                views.root.visibility = View.GONE
                return@forEach
            }
            views.root.visibility = View.VISIBLE
            views.title.setText(getPlanCardTitleRes(actualProductId))
            // Any id that is not plan 1, 2 or 3 in either period falls to the plan 5 usage text.
            views.usage.setText(when (actualProductId) {
                ReposSubScriptions.WAITER_1.description, ReposSubScriptions.WAITER_1_YEARLY.description -> R.string.waiter_subscription_plan_1_usage
                ReposSubScriptions.WAITER_2.description, ReposSubScriptions.WAITER_2_YEARLY.description -> R.string.waiter_subscription_plan_2_usage
                ReposSubScriptions.WAITER_3.description, ReposSubScriptions.WAITER_3_YEARLY.description -> R.string.waiter_subscription_plan_3_usage
                else -> R.string.waiter_subscription_plan_5_usage
            })
            views.price.text = formatMonthlyPrice(product)
            views.daily.text = getString(R.string.waiter_subscription_daily_approx, formatDailyPrice(product))
        }
    }

    /**
     * Highlights the card whose key equals the slot and clears the check mark on all the others.
     */
    fun updateSelectionUi() {
        optionCards.forEach { (productId, views) ->
            val selected = productId == selectedPlanSlot
            views.root.setBackgroundResource(
                if (selected) R.drawable.bg_waiter_subscription_option_selected
                else R.drawable.bg_waiter_subscription_option
            )
            views.radio.setBackgroundResource(
                if (selected) R.drawable.bg_waiter_subscription_radio_selected
                else R.drawable.bg_waiter_subscription_radio
            )
            views.radio.text = if (selected) "✓" else ""
        }

        // When the slot is null or its product is missing, the detail panel is left as it was.
        val selectedProduct = selectedPlanSlot?.let { billingProductsById[getProductIdForSlot(it)] }
        selectedProduct?.let { detailProduct ->
            val detailProductId = detailProduct.productDetails!!.productId
            val active = subscriptionManagementService.isSubscriptionActive(detailProductId)
            tvDetailBadge.visibility = if (isRecommendedPlan(detailProductId)) View.VISIBLE else View.GONE
            tvDetailActiveBadge.visibility = if (active) View.VISIBLE else View.GONE
            tvDetailInfinityBadge.visibility = if (isRecommendedPlan(detailProductId)) View.VISIBLE else View.GONE
            ivDetailIcon.setImageResource(getPlanIconRes(detailProductId))
            tvDetailTitle.setText(when (detailProductId) {
                ReposSubScriptions.WAITER_1.description, ReposSubScriptions.WAITER_1_YEARLY.description -> R.string.waiter_subscription_plan_1_detail_title
                ReposSubScriptions.WAITER_2.description, ReposSubScriptions.WAITER_2_YEARLY.description -> R.string.waiter_subscription_plan_2_detail_title
                ReposSubScriptions.WAITER_3.description, ReposSubScriptions.WAITER_3_YEARLY.description -> R.string.waiter_subscription_plan_3_detail_title
                else -> R.string.waiter_subscription_plan_5_detail_title
            })
            tvDetailDescription.setText(getPlanDescriptionRes(detailProductId))
            tvDetailPrice.text = formatMonthlyPrice(detailProduct)
            tvDetailDaily.text = getString(R.string.waiter_subscription_daily_approx, formatDailyPrice(detailProduct))

            // Null when the plan is not active or its dates are unavailable, which hides the line.
            val remainingInfo = getRemainingInfo(detailProductId)
            if (remainingInfo != null) {
                tvDetailActiveInfo.visibility = View.VISIBLE
                tvDetailActiveInfo.text = getString(R.string.waiter_subscription_active_with_remaining, remainingInfo)
            } else {
                tvDetailActiveInfo.visibility = View.GONE
            }

            // The per-waiter cost only appears for the recommended plan. Example: a yearly price
            // of 600,000,000 micros gives 600 / 12 = 50 a month, / 5 = 10; a monthly price of
            // 49,990,000 gives 49.99 / 5 = 9.998, which ceil raises to 10, formatted with no
            // decimals.
            val pricingPhaseForMessage = getPricingPhase(detailProduct)?.takeIf { isRecommendedPlan(detailProductId) }
            val unitCostMessage = pricingPhaseForMessage?.let {
                val months = if (detailProductId in yearlyPlanOrder) 12.0 else 1.0
                // Monthly price spread over five waiters, rounded up
                val unitValue = ceil((it.priceAmountMicros / 1_000_000.0 / months) / 5.0)
                getString(R.string.waiter_subscription_unit_cost_message, formatCurrencyValue(unitValue, it.priceCurrencyCode, 0))
            }
            if (unitCostMessage != null) {
                tvDetailUnitCost.visibility = View.VISIBLE
                tvDetailUnitCost.text = unitCostMessage
                tvDetailValueMessage.visibility = View.VISIBLE
                tvDetailValueMessage.setText(R.string.waiter_subscription_value_message)
            } else {
                tvDetailUnitCost.visibility = View.GONE
                tvDetailValueMessage.visibility = View.GONE
            }
        }

        // A background resource of 0 removes the background, so only the chosen segment is filled.
        annualCampaignBanner.visibility = if (isYearlySelected) View.VISIBLE else View.GONE
        tvSegmentMonthly.setBackgroundResource(if (isYearlySelected) 0 else R.drawable.bg_subscription_segment_selected)
        tvSegmentYearly.setBackgroundResource(if (isYearlySelected) R.drawable.bg_subscription_segment_selected else 0)
        tvSegmentMonthly.setTextColor(ContextCompat.getColor(this, if (isYearlySelected) R.color.login_text_color else R.color.White))
        tvSegmentYearly.setTextColor(ContextCompat.getColor(this, if (isYearlySelected) R.color.White else R.color.login_text_color))

        // The button is disabled when no product is resolved or the selected one is already
        // active, and then reads as purchased; 0.7 alpha dims it while disabled.
        val selectedProductId = selectedPlanSlot?.let { getProductIdForSlot(it) }
        val selectedIsActive = selectedProductId != null && subscriptionManagementService.isSubscriptionActive(selectedProductId)
        btnSelectPackage.isEnabled = selectedProductId != null && !selectedIsActive
        btnSelectPackage.text = if (selectedIsActive) getString(R.string.purchased) else getString(R.string.waiter_subscription_select_cta)
        btnSelectPackage.alpha = if (btnSelectPackage.isEnabled) 1f else .7f
    }

    /**
     * Despite the name, yearly ids get the yearly price string; the text is the store's
     * preformatted price of the first pricing phase, or "-".
     */
    private fun formatMonthlyPrice(product: BillingProduct): String {
        val price = getPricingPhase(product)?.formattedPrice ?: "-"
        return getString(if ((product.productDetails?.productId ?: "") in yearlyPlanOrder) R.string.waiter_subscription_yearly_price else R.string.waiter_subscription_monthly_price, price)
    }

    /**
     * Yearly prices are divided by 365 and monthly ones by 30, with one decimal. Example:
     * 30,000,000 micros monthly gives 30 / 30 = 1.0.
     */
    private fun formatDailyPrice(product: BillingProduct): String {
        val pricingPhase = getPricingPhase(product) ?: return "-"
        val days = if ((product.productDetails?.productId ?: "") in yearlyPlanOrder) 365.0 else 30.0
        val dailyPrice = pricingPhase.priceAmountMicros / 1_000_000.0 / days
        return formatCurrencyValue(dailyPrice, pricingPhase.priceCurrencyCode, 1)
    }

    /**
     * Returns null when the plan is inactive, has no stored record or purchase date, or when
     * anything throws.
     */
    private fun getRemainingInfo(productId: String): String? {
        if (!subscriptionManagementService.isSubscriptionActive(productId)) return null
        return try {
            val now = Calendar.getInstance()
            val playStoreManager = playStoreManagerService.getPlayStoreManager(productId) ?: return null
            val purchaseDate = playStoreManager.purchasedDate ?: return null
            val isPlayTest = subscriptionManagementService.isPlayTestPurchase(productId)
            val remainingAmount: Long
            if (!isPlayTest) {
                val nextRenewal = Calendar.getInstance().apply { time = Date(purchaseDate.time) }
                // Steps forward from the purchase date by 1 or 12 months until the date is no
                // longer before now; a purchase date in the future leaves the loop unentered.
                while (nextRenewal < now) nextRenewal.add(Calendar.MONTH, if (productId in yearlyPlanOrder) 12 else 1)
                // Days until the next renewal, rounded to the nearest day
                remainingAmount = ((nextRenewal.timeInMillis - now.timeInMillis + TimeUnit.HOURS.toMillis(12)) / TimeUnit.DAYS.toMillis(1))
            } else {
                val purchasedEndDate = playStoreManager.purchaseEndDate ?: return null
                // Test purchases renew within minutes
                remainingAmount = (purchasedEndDate.time - now.timeInMillis) / 60_000
            }
            val label = if (isPlayTest) getString(R.string.minute).trim() else getString(R.string.marketremain2).trim()
            // A count of zero is shown with the "last" wording instead of the number.
            if (remainingAmount == 0L) "${getString(R.string.Last).trim()} $label" else "$remainingAmount $label"
        } catch (error: Exception) {
            log.error("remainingInfo error " + error.message, error)
            null
        }
    }

    /**
     * The progress bar and the content are always shown exclusively of each other.
     */
    internal fun showLoading(isLoading: Boolean) {
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        contentScroll.visibility = if (isLoading) View.GONE else View.VISIBLE
    }

    /**
     * Builds a support dialog; the contact address shown depends on the build flavor, and other
     * flavors keep the address from the layout.
     */
    private fun showHelpDialog() {
        val helpDialog = AlertDialog.Builder(AppData.context, R.style.AlertDialogTheme)
        val helpDialogView = layoutInflater.inflate(R.layout.dialog_sub_help, null)
        helpDialog.setView(helpDialogView)

        val closeButtonLayout: LinearLayout = helpDialogView.findViewById(R.id.llcancelimg)
        val closeButtonImage: ImageView = helpDialogView.findViewById(R.id.cancelimg)
        val emailAccountLayout: LinearLayout = helpDialogView.findViewById(R.id.llmail)
        val emailAccountTextView: TextView = helpDialogView.findViewById(R.id.txtmail)
        val phoneAccountLayout: LinearLayout = helpDialogView.findViewById(R.id.llphone)
        val whatsAppLayout: LinearLayout = helpDialogView.findViewById(R.id.llwhatsapp)

        if (BuildConfig.FLAVOR == Constants.FlavorType.REPOS.description || BuildConfig.FLAVOR == Constants.FlavorType.REPOS_PLAY_STORE.description) {
            emailAccountTextView.text = "info@vendor-one.example"
        } else if (BuildConfig.FLAVOR == Constants.FlavorType.BUPOS.description || BuildConfig.FLAVOR == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
            emailAccountTextView.text = "info@vendor-two.example"
        }

        val alertDialog = helpDialog.create()

        closeButtonLayout.setOnClickListener { alertDialog.cancel() }
        closeButtonImage.setOnClickListener { alertDialog.cancel() }
        // The mailto target is built from the address currently displayed, so it follows the
        // flavor choice above.
        emailAccountLayout.setOnClickListener { openUrl("mailto:${emailAccountTextView.text}") }
        phoneAccountLayout.setOnClickListener { openUrl("tel:+15550100100") }
        whatsAppLayout.setOnClickListener { openUrl("https://wa.me/15550100100") }

        alertDialog.show()
    }

    /**
     * When no app can handle the intent the error is only logged, and the user sees no feedback.
     */
    private fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (error: ActivityNotFoundException) {
            log.error("openUrl error " + error.message, error)
        }
    }

    /**
     * Holds one card's views so that rebinding does not repeat the lookups.
     */
    private data class OptionCardViews(
        val root: View,
        val badge: TextView,
        val radio: TextView,
        val icon: ImageView,
        val infinityBadge: TextView,
        val active: TextView,
        val title: TextView,
        val description: TextView,
        val price: TextView,
        val daily: TextView
    )

    /**
     * Holds the views of one comparison table row, keyed in comparisonRows by the slot.
     */
    private data class ComparisonRowViews(
        val root: View,
        val title: TextView,
        val usage: TextView,
        val price: TextView,
        val daily: TextView
    )

    companion object {
        /**
         * Any id not in plans 1 to 3 falls to the unlimited resources, and the title and
         * description helpers below share that fallback.
         */
        private fun getPlanIconRes(productId: String) = when (productId) {
            ReposSubScriptions.WAITER_1.description, ReposSubScriptions.WAITER_1_YEARLY.description -> R.drawable.ic_waiter_illustration_1
            ReposSubScriptions.WAITER_2.description, ReposSubScriptions.WAITER_2_YEARLY.description -> R.drawable.ic_waiter_illustration_2
            ReposSubScriptions.WAITER_3.description, ReposSubScriptions.WAITER_3_YEARLY.description -> R.drawable.ic_waiter_illustration_3
            else -> R.drawable.ic_waiter_illustration_unlimited
        }

        private fun getPlanCardTitleRes(productId: String) = when (productId) {
            ReposSubScriptions.WAITER_1.description, ReposSubScriptions.WAITER_1_YEARLY.description -> R.string.waiter_subscription_plan_1_title
            ReposSubScriptions.WAITER_2.description, ReposSubScriptions.WAITER_2_YEARLY.description -> R.string.waiter_subscription_plan_2_title
            ReposSubScriptions.WAITER_3.description, ReposSubScriptions.WAITER_3_YEARLY.description -> R.string.waiter_subscription_plan_3_title
            else -> R.string.waiter_subscription_plan_5_title
        }

        private fun getPlanDescriptionRes(productId: String) = when (productId) {
            ReposSubScriptions.WAITER_1.description, ReposSubScriptions.WAITER_1_YEARLY.description -> R.string.waiter_subscription_plan_1_desc
            ReposSubScriptions.WAITER_2.description, ReposSubScriptions.WAITER_2_YEARLY.description -> R.string.waiter_subscription_plan_2_desc
            ReposSubScriptions.WAITER_3.description, ReposSubScriptions.WAITER_3_YEARLY.description -> R.string.waiter_subscription_plan_3_desc
            else -> R.string.waiter_subscription_plan_5_desc
        }

        /**
         * Uses only the first offer and its first pricing phase; other offers and later phases are
         * ignored, and a missing link anywhere gives null.
         */
        private fun getPricingPhase(product: BillingProduct): ProductDetails.PricingPhase? =
            product.productDetails?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()

        /**
         * Both periods of the five-waiter plan count as recommended, which drives the badges and
         * the unit-cost message.
         */
        private fun isRecommendedPlan(productId: String) =
            productId == ReposSubScriptions.WAITER_5.description || productId == ReposSubScriptions.WAITER_5_YEARLY.description

        /**
         * Decimals are fixed in both directions, so 9.998 with one decimal prints as 10.0. The
         * symbol for the device locale is always placed before the number, and an unknown currency
         * code is used as its own prefix.
         */
        private fun formatCurrencyValue(amount: Double, currencyCode: String, decimalCount: Int): String {
            val locale = Locale.getDefault()
            val formatter = NumberFormat.getNumberInstance(locale).apply {
                minimumFractionDigits = decimalCount
                maximumFractionDigits = decimalCount
            }
            val currencySymbol = try {
                Currency.getInstance(currencyCode).getSymbol(locale)
            } catch (_: Exception) {
                currencyCode
            }
            return currencySymbol + formatter.format(amount)
        }
    }
}
