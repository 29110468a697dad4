/*
 * Builds the URL of the subscription help page for the admin screen. It picks one of two help
 * sites by checking whether either flavor constant's description equals "buposPlay". It then picks
 * a Turkish path for the "tr" locale language, or an English page with the language as a query
 * parameter.
 */
package com.fenmeria.activity.market

import com.fenmeria.model.Constants
import java.util.Locale

object SubscriptionHelpUrls {

    @JvmStatic
    fun getAdminSubscriptionHelpUrl(): String {
        val isBuposFlavor = Constants.FlavorType.BUPOS.description == "buposPlay" ||
                Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay"
        // This is the two-letter language of the default locale, for example "tr" or "de". Any
        // value other than "tr" is appended as is, so "de" gives a URL ending in ?lang=de.
        val language = Locale.getDefault().language

        return if (isBuposFlavor) {
            if (language == "tr") {
                "https://store-help.example/tr/yardim-merkezi/profesyonel-ve-ucretsiz-plan-farklari/"
            } else {
                "https://store-help.example/help-center/all-about-subscriptions/?lang=" + language
            }
        } else {
            if (language == "tr") {
                "https://pos-help.example/tr/yardim-merkezi/profesyonel-plan/"
            } else {
                "https://pos-help.example/en-help-center/differences-between-professional-and-free-plan/?lang=$language"
            }
        }
    }
}
