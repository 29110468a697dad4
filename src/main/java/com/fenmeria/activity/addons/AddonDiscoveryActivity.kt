package com.fenmeria.activity.addons

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.work.`OperationKt$$ExternalSyntheticLambda1`
import com.bupos.R
import com.fenmeria.activity.LoginActivityClickListener
import com.fenmeria.activity.WaiterPlaySubscriptionAcitivity
import com.fenmeria.activity.addons.AddonDiscoveryManager.AddonState
import com.fenmeria.activity.addons.AddonDiscoveryManager.AddonStatus
import com.fenmeria.activity.addons.AddonDiscoveryManager.AddonType
import com.fenmeria.activity.report.ClickHandler
import com.fenmeria.activity.settings.SettingsMultiCallback
import com.fenmeria.model.AppData
import com.fenmeria.util.LoggerUtil

/**
 * The add-on catalogue: the companion apps (waiter, kitchen) in a list, one add-on's detail with
 * its state and primary action, and the add-on's setup steps. Opened from the admin menu (view
 * 33) and from the add-on suggestion card ("open_detail" with "addon_type").
 */
class AddonDiscoveryActivity : AppCompatActivity() {

    /** True while an add-on's detail (or its setup, opened from the detail) is shown. */
    @JvmField
    var showingDetail = false

    /** True while an add-on's setup steps are shown. */
    @JvmField
    var showingSetup = false

    /** The add-on whose detail or setup is shown; null on the list. */
    @JvmField
    var currentDetailType: AddonType? = null

    lateinit var manager: AddonDiscoveryManager

    private lateinit var llAddonList: LinearLayout
    private lateinit var svAddonDetail: ScrollView
    private lateinit var llAddonSetup: LinearLayout
    private lateinit var tvAddonDetailTitle: TextView
    private lateinit var tvAddonDetailDescription: TextView
    private lateinit var tvAddonDetailState: TextView
    private lateinit var btnAddonPrimary: Button
    private lateinit var btnAddonStore: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_addon_discovery)
        manager = AddonDiscoveryManager(AppData.mainApplication.component!!.getSettingsService())

        llAddonList = findViewById(R.id.llAddonList)
        svAddonDetail = findViewById(R.id.svAddonDetail)
        llAddonSetup = findViewById(R.id.llAddonSetup)
        tvAddonDetailTitle = findViewById(R.id.tvAddonDetailTitle)
        tvAddonDetailDescription = findViewById(R.id.tvAddonDetailDescription)
        tvAddonDetailState = findViewById(R.id.tvAddonDetailState)
        btnAddonPrimary = findViewById(R.id.btnAddonPrimary)
        btnAddonStore = findViewById(R.id.btnAddonStore)

        findViewById<ImageButton>(R.id.btnAddonBack).setOnClickListener(ClickHandler(this, 3))
        findViewById<View>(R.id.llAddonCardWaiter).setOnClickListener { showDetail(AddonType.WAITER) }
        findViewById<View>(R.id.llAddonCardKitchen).setOnClickListener { showDetail(AddonType.KITCHEN) }

        val openType = AddonDiscoveryManager.typeOf(intent.getStringExtra("addon_type"))
        if (intent.getBooleanExtra("open_detail", false) && openType != null) {
            showDetail(openType)
        } else {
            showList()
        }
    }

    /** The list of add-ons. */
    fun showList() {
        showingDetail = false
        showingSetup = false
        currentDetailType = null
        llAddonList.visibility = View.VISIBLE
        svAddonDetail.visibility = View.GONE
        llAddonSetup.visibility = View.GONE
    }

    /**
     * The detail of [type]. Its actions stay disabled until the add-on's status is loaded; a
     * status that comes after the user left this detail is dropped (OperationKt lambda, 2).
     */
    fun showDetail(type: AddonType) {
        showingDetail = true
        showingSetup = false
        currentDetailType = type
        llAddonList.visibility = View.GONE
        svAddonDetail.visibility = View.VISIBLE
        llAddonSetup.visibility = View.GONE
        tvAddonDetailTitle.text = getString(titleOf(type))
        tvAddonDetailDescription.text = getString(
            if (type == AddonType.WAITER) R.string.addon_waiter_description else R.string.addon_kitchen_description
        )
        tvAddonDetailState.text = getString(R.string.addon_loading)
        btnAddonPrimary.text = getString(R.string.addon_loading)
        btnAddonPrimary.isEnabled = false
        btnAddonStore.isEnabled = false
        val primary = btnAddonPrimary
        val store = btnAddonStore
        manager.loadStatus(type, object : AddonDiscoveryManager.SetupProgressCallback {
            override fun onLoaded(status: AddonStatus) {
                runOnUiThread(`OperationKt$$ExternalSyntheticLambda1`(this@AddonDiscoveryActivity, type, primary, store, status, 2))
            }
        })
    }

    /**
     * Puts the loaded [state] of [type] on the detail: the state line, the primary action's label
     * and listener (LoginActivityClickListener, 6) and the store button.
     */
    fun configureDetailActions(primaryButton: Button, storeButton: Button, type: AddonType, state: AddonState) {
        tvAddonDetailState.text = when (state) {
            AddonState.NOT_SET_UP -> getString(R.string.addon_state_not_set_up)
            AddonState.SUBSCRIPTION_REQUIRED -> getString(R.string.addon_state_subscription_required)
            AddonState.READY -> getString(R.string.addon_state_ready)
        }
        primaryButton.text = getString(
            when (state) {
                AddonState.NOT_SET_UP -> R.string.addon_action_set_up
                AddonState.SUBSCRIPTION_REQUIRED -> R.string.addon_action_subscribe
                AddonState.READY -> R.string.addon_action_install
            }
        )
        primaryButton.setOnClickListener(LoginActivityClickListener(this, 6, type, state))
        primaryButton.isEnabled = true
        storeButton.setOnClickListener { openStorePage(type) }
        storeButton.isEnabled = true
    }

    /**
     * The detail's primary action: an add-on not set up opens its setup steps; the waiter add-on
     * that needs a subscription opens the waiter subscription purchase; a ready add-on opens the
     * app's store page, to install it on the waiter's or kitchen's device.
     */
    fun performPrimaryAction(type: AddonType, state: AddonState) {
        log.userAction("performPrimaryAction " + type.analyticsValue + " " + state.name)
        when (state) {
            AddonState.NOT_SET_UP -> showSetup(type)
            AddonState.SUBSCRIPTION_REQUIRED -> startActivity(Intent(this, WaiterPlaySubscriptionAcitivity::class.java))
            AddonState.READY -> openStorePage(type)
        }
    }

    /**
     * The setup steps of [type]; which are done comes with the loaded status
     * (SettingsMultiCallback, then DispatchRunnable 4 on the UI thread).
     */
    fun showSetup(type: AddonType) {
        showingDetail = true
        showingSetup = true
        currentDetailType = type
        llAddonList.visibility = View.GONE
        svAddonDetail.visibility = View.GONE
        llAddonSetup.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvAddonSetupTitle).text = getString(R.string.addon_setup_title, getString(titleOf(type)))
        manager.loadStatus(type, SettingsMultiCallback(this, 0, type, llAddonSetup))
    }

    /** Marks the done setup steps on [view] (the setup panel) and moves its progress bar. */
    fun applySetupProgress(view: View, status: AddonStatus) {
        val userDone = status.userCount > 0
        val subscriptionDone = status.subscriptionActive
        val installDone = status.state == AddonState.READY
        val subscriptionStep = if (status.subscriptionRequired) {
            getString(R.string.addon_setup_step_subscription)
        } else {
            getString(R.string.addon_setup_step_subscription_free)
        }
        view.findViewById<TextView>(R.id.tvAddonSetupStep1).text = stepText(getString(R.string.addon_setup_step_user), userDone)
        view.findViewById<TextView>(R.id.tvAddonSetupStep2).text = stepText(subscriptionStep, subscriptionDone)
        view.findViewById<TextView>(R.id.tvAddonSetupStep3).text = stepText(getString(R.string.addon_setup_step_install), installDone)
        view.findViewById<ProgressBar>(R.id.pbAddonSetup).progress =
            (if (userDone) 1 else 0) + (if (subscriptionDone) 1 else 0) + (if (installDone) 1 else 0)
    }

    private fun stepText(text: String, done: Boolean): String {
        return if (done) getString(R.string.addon_step_done, text) else text
    }

    private fun titleOf(type: AddonType): Int {
        return if (type == AddonType.WAITER) R.string.addon_waiter_title else R.string.addon_kitchen_title
    }

    /** The add-on app's store page. */
    fun openStorePage(type: AddonType) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + type.packageName)
            startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            Toast.makeText(this, getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show()
            log.recordException("openStorePage", anfe.message ?: "", anfe)
        }
    }

    companion object {
        @JvmField
        val log = LoggerUtil(AddonDiscoveryActivity::class.java)
    }
}
