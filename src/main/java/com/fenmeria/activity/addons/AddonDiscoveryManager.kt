package com.fenmeria.activity.addons

import android.os.Bundle
import com.fenmeria.cloud.services.SubscriptionManagementService
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.OrderServiceImpl
import com.fenmeria.services.SettingsService
import com.fenmeria.services.UserServiceImpl
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Keeps the add-on suggestions shown on the order screens and the add-on catalogue: which add-on
 * a suggestion is about ([AddonType]), whether the user hid it, and how far the add-on is set up
 * ([AddonState], [AddonStatus]). Hiding is stored in the settings table, per add-on.
 */
class AddonDiscoveryManager(private val settingsService: SettingsService) {

    /**
     * The add-ons: the companion apps that work with this register. analyticsValue names it in
     * events and intents ("addon_type"); packageName is the app's store page.
     */
    enum class AddonType(val analyticsValue: String, val packageName: String) {
        WAITER("waiter", "com.reposwaiter"),
        KITCHEN("kitchen", "com.reposkitchen")
    }

    /**
     * How far an add-on is set up: no user of its role yet, a user but the waiter licence needs a
     * subscription, or ready to use.
     */
    enum class AddonState {
        NOT_SET_UP,
        SUBSCRIPTION_REQUIRED,
        READY
    }

    /** What a status load found for one add-on. */
    class AddonStatus(
        @JvmField val type: AddonType,
        @JvmField val state: AddonState,
        @JvmField val userCount: Int,
        @JvmField val subscriptionRequired: Boolean,
        @JvmField val subscriptionActive: Boolean
    )

    /** Receives a status loaded off the UI thread. */
    interface SetupProgressCallback {
        fun onLoaded(status: AddonStatus)
    }

    /**
     * Hides the suggestion for [type]: for good when [permanently], else only this dismissal is
     * recorded (its time).
     */
    fun dismissSuggestion(type: AddonType, permanently: Boolean) {
        if (permanently) {
            settingsService.insertOrUpdate("ADDON_SUGGESTION_HIDDEN_" + type.name, "true")
        } else {
            settingsService.insertOrUpdate("ADDON_SUGGESTION_DISMISSED_" + type.name, System.currentTimeMillis().toString())
        }
    }

    /**
     * The status of [type] from the users of its role and, for the waiter add-on while the waiter
     * licence applies, the waiter subscription.
     */
    fun getStatus(type: AddonType): AddonStatus {
        val component = AppData.mainApplication.component!!
        val userService = component.getUserService() as UserServiceImpl
        val userCount = if (type == AddonType.WAITER) userService.waiterUserList.size else userService.kitchenUserList.size
        val subscriptionRequired = type == AddonType.WAITER &&
            (component.getOrderService() as OrderServiceImpl).isWaiterLicenceEnable
        var subscriptionActive = true
        if (subscriptionRequired) {
            subscriptionActive = SubscriptionManagementService()
                .isActiveSubscriptionExist(Constants.SubscriptionType.WAITER.code)
        }
        val state = when {
            userCount == 0 -> AddonState.NOT_SET_UP
            !subscriptionActive -> AddonState.SUBSCRIPTION_REQUIRED
            else -> AddonState.READY
        }
        return AddonStatus(type, state, userCount, subscriptionRequired, subscriptionActive)
    }

    /** Loads the status of [type] off the UI thread and hands it to [callback] there. */
    fun loadStatus(type: AddonType, callback: SetupProgressCallback) {
        executor.execute { callback.onLoaded(getStatus(type)) }
    }

    companion object {
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()

        /** The parameters every add-on analytics event carries. */
        @JvmStatic
        fun baseParams(type: AddonType): Bundle {
            val bundle = Bundle()
            bundle.putString("addon_type", type.analyticsValue)
            return bundle
        }

        /** The add-on an "addon_type" extra names, or null. */
        @JvmStatic
        fun typeOf(analyticsValue: String?): AddonType? {
            return AddonType.values().firstOrNull { it.analyticsValue == analyticsValue }
        }
    }
}
