package com.fenmeria.activity.addons

import android.os.Bundle
import com.fenmeria.services.SettingsService

/**
 * Keeps the add-on suggestions shown on the order screens: which add-on a suggestion is about
 * ([AddonType]) and whether the user hid it. Hiding is stored in the settings table, per add-on.
 */
class AddonDiscoveryManager(private val settingsService: SettingsService) {

    /** The add-ons a suggestion can be about; analyticsValue names it in events and intents ("addon_type"). */
    enum class AddonType(val analyticsValue: String) {
        WAITER("waiter")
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

    companion object {
        /** The parameters every add-on analytics event carries. */
        @JvmStatic
        fun baseParams(type: AddonType): Bundle {
            val bundle = Bundle()
            bundle.putString("addon_type", type.analyticsValue)
            return bundle
        }
    }
}
