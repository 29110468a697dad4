package com.fenmeria.activity.customermanagement

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Telephony
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import com.bupos.R
import com.google.android.material.textfield.TextInputEditText
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cashObserver.CashActiveObserver
import com.fenmeria.cashObserver.CashCustomerAddressObserver
import com.fenmeria.cashObserver.HistoryObserver
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Customer
import com.fenmeria.services.RestaurantDataService
import com.fenmeria.services.SettingsService
import com.fenmeria.util.DynamicLinkUtil
import com.fenmeria.util.GuiUtil
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Activity that observes cash-active, history and customer-address events. The method here sends a
 * customer a short link to the online shop.
 */
class CustomerDetailActivity : AppCompatActivity(), CashActiveObserver, HistoryObserver, CashCustomerAddressObserver {
    lateinit var restaurantDataService: RestaurantDataService
    lateinit var settingsService: SettingsService

    @JvmField
    val log: Logger = LoggerFactory.getLogger(CustomerDetailActivity::class.java)

    lateinit var txtCustomerPhone1: TextInputEditText
    /**
     * Chooses a channel from the SMS option. The gateway option sends directly after its checks,
     * WhatsApp opens a send link, and any other option goes through the default SMS app. Nothing
     * is sent unless the GOOGLE_ACCOUNT setting is present and is not the text "null".
     */
    fun sendOnlineOrderSms(customer: Customer) {
        try {
            // The stored option replaces AppData.selectedSmsOption only when the setting exists;
            // otherwise the in-memory value is kept. A non-numeric value throws in toInt and ends
            // in the catch below.
            if (settingsService.getValue("CONFIG_PARAM_SMS_OPTION_SELECTED") != null)
                AppData.selectedSmsOption = settingsService.getValue("CONFIG_PARAM_SMS_OPTION_SELECTED").toInt()
            log.info("CustomerDetailActivity -> sendOnlineOrderSms -> selectedSmsOption : " + AppData.selectedSmsOption)
            if (AppData.selectedSmsOption == Constants.SMSOption.NETGSM.code) {
                // Checks run in order (verification, count limit, country code), and only the
                // first one that fails shows an alert. The limit test is strict: with SMS_LIMIT
                // 100, a count of 100 still sends and becomes 101, and the next attempt is
                // refused.
                if (!AppData.isCashRegisterSMSVerified) {
                    log.info("CustomerDetailActivity -> sendOnlineOrderSms -> !isCashRegisterSMSVerified")
                    GuiUtil.showAlert(this, LoginActivity.stringResources.getString(R.string.settingsalertsms3))
                } else if (AppData.smsCount > AppData.SMS_LIMIT) {
                    log.info("CustomerDetailActivity -> sendOnlineOrderSms -> smsCount > SMS_LIMIT")
                    if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description)
                        GuiUtil.showAlert(this, LoginActivity.stringResources.getString(R.string.smscounterrormarketpos))
                    else GuiUtil.showAlert(this, LoginActivity.stringResources.getString(R.string.smscounterror))
                } else if (customer.countryCode != "90") {
                    log.info("CustomerDetailActivity -> sendOnlineOrderSms -> customer.countryCode != 90")
                    if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description)
                        GuiUtil.showAlert(this, LoginActivity.stringResources.getString(R.string.netgsmerrormarketpos))
                    else GuiUtil.showAlert(this, LoginActivity.stringResources.getString(R.string.netgsmerror))
                } else {
                    val data1 = restaurantDataService.data
                    // The setting can hold the literal text "null", so both forms count as absent.
                    if (settingsService.getValue("GOOGLE_ACCOUNT") != null && settingsService.getValue("GOOGLE_ACCOUNT") != "null") {
                        log.info("CustomerDetailActivity -> sendOnlineOrderSms -> auth!!.currentUser != null")
                        // The number comes from the phone field on screen, not from the customer
                        // object, and is passed through digitsOnly before use.
                        var newPhone = txtCustomerPhone1.text.toString()
                        newPhone = digitsOnly(newPhone)

                        if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                            // Dev users get the shop's dev subdomain
                            val link =
                                if (AppData.isDevUser)
                                    "https://" + AppData.onlinerestaurantDomain.replace(
                                        ".marketpos.shop",
                                        ""
                                    ).replace("www.", "") + ".dev.marketpos.shop"
                                else
                                    "https://" + AppData.onlinerestaurantDomain.replace("www.", "")

                            // The message is sent only from onResultListener, once the short link
                            // is delivered; this method returns without waiting for it.
                            val dynamicLinkUtil = DynamicLinkUtil()
                            dynamicLinkUtil.createShortLink(link)
                            dynamicLinkUtil.onResultListener = { url ->
                                sendNetgsmOnlineOrderSms(data1, url, customer, newPhone)
                            }
                        } else {
                            val link =
                                if (AppData.isDevUser)
                                    "https://" + AppData.onlinerestaurantDomain.replace(
                                        ".repos.shop",
                                        ""
                                    ).replace("www.", "") + ".dev.repos.shop"
                                else
                                    "https://" + AppData.onlinerestaurantDomain.replace("www.", "")

                            val dynamicLinkUtil = DynamicLinkUtil()
                            dynamicLinkUtil.createShortLink(link)
                            dynamicLinkUtil.onResultListener = { url ->
                                sendNetgsmOnlineOrderSms(data1, url, customer, newPhone)
                            }
                        }
                        // The count is raised and stored as soon as the short link is requested,
                        // before the listener runs. The stored key includes a trailing space, so
                        // any reader must use the same exact string.
                        log.info("CustomerDetailActivity -> sendOnlineOrderSms -> smsCount++")
                        AppData.smsCount += 1
                        settingsService.insertOrUpdate(
                            "CASH_REGISTER_SMS_COUNT ",
                            AppData.smsCount.toString()
                        )
                    }
                }
            } else if (AppData.selectedSmsOption != Constants.SMSOption.WHATSAPP.code) {
                // This smsto: intent only probes whether some app handles SMS. The message itself
                // goes out as ACTION_SEND to the default SMS package.
                val sendIntent = Intent(Intent.ACTION_SENDTO)
                sendIntent.data = "smsto:".toUri()

                val defaultSmsPackageName =
                    Telephony.Sms.getDefaultSmsPackage(this)
                val mainApplication: Context = AppData.mainApplication
                val pm = mainApplication.packageManager
                val resolveInfos = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY)

                // SMS is only offered when a default SMS app can handle smsto:
                if (resolveInfos.isNotEmpty() && defaultSmsPackageName != null) {
                    log.info("CustomerDetailActivity -> sendOnlineOrderSms ->isAvailableSMSSupport : true")
                    val data1 = restaurantDataService.data
                    // Without a Google account setting, this branch does nothing and shows no
                    // message.
                    if (settingsService.getValue("GOOGLE_ACCOUNT") != null && settingsService.getValue(
                            "GOOGLE_ACCOUNT"
                        ) != "null"
                    ) {
                        if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                            val link =
                                if (AppData.isDevUser)
                                    "https://" + AppData.onlinerestaurantDomain.replace(
                                        ".marketpos.shop",
                                        ""
                                    ).replace("www.", "") + ".dev.marketpos.shop"
                                else
                                    "https://" + AppData.onlinerestaurantDomain.replace("www.", "")

                            val dynamicLinkUtil = DynamicLinkUtil()
                            dynamicLinkUtil.createShortLink(link)
                            // setPackage limits ACTION_SEND to the default SMS app, which is
                            // looked up again when the link arrives.
                            dynamicLinkUtil.onResultListener = { url ->
                                val data = constructOnlineMessageForOrder(data1, url, customer)
                                val sendIntent1 = Intent(Intent.ACTION_SEND)
                                sendIntent1.putExtra(
                                    Intent.EXTRA_TEXT, data
                                )
                                sendIntent1.type = "text/plain"

                                sendIntent1.setPackage(Telephony.Sms.getDefaultSmsPackage(this@CustomerDetailActivity))
                                startActivity(sendIntent1)
                            }
                        } else {
                            val link =
                                if (AppData.isDevUser)
                                    "https://" + AppData.onlinerestaurantDomain.replace(
                                        ".repos.shop",
                                        ""
                                    ).replace("www.", "") + ".dev.repos.shop"
                                else
                                    "https://" + AppData.onlinerestaurantDomain.replace("www.", "")

                            val dynamicLinkUtil = DynamicLinkUtil()
                            dynamicLinkUtil.createShortLink(link)
                            dynamicLinkUtil.onResultListener = { url ->
                                val data = constructOnlineMessageForOrder(data1, url, customer)
                                val sendIntent1 = Intent(Intent.ACTION_SEND)
                                sendIntent1.putExtra(
                                    Intent.EXTRA_TEXT, data
                                )
                                sendIntent1.type = "text/plain"

                                sendIntent1.setPackage(Telephony.Sms.getDefaultSmsPackage(this@CustomerDetailActivity))
                                startActivity(sendIntent1)
                            }
                        }
                    }
                } else {
                    log.info("CustomerDetailActivity -> sendOnlineOrderSms -> isAvailableSMSSupport : false")
                    Toast.makeText(
                        this,
                        LoginActivity.stringResources.getString(R.string.nosupportsms),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                // Reached only when the option is WhatsApp. The phone field is read and reduced in
                // the same way as in the gateway branch.
                val data = restaurantDataService.data
                if (settingsService.getValue("GOOGLE_ACCOUNT") != null && settingsService.getValue("GOOGLE_ACCOUNT") != "null") {
                    log.info("CustomerDetailActivity -> sendOnlineOrderSms -> auth!!.currentUser != null")
                    var newPhone = txtCustomerPhone1.text.toString()
                    newPhone = digitsOnly(newPhone)

                    if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                        val link =
                            if (AppData.isDevUser)
                                "https://" + AppData.onlinerestaurantDomain.replace(
                                    ".marketpos.shop",
                                    ""
                                ).replace("www.", "") + ".dev.marketpos.shop"
                            else
                                "https://" + AppData.onlinerestaurantDomain.replace("www.", "")

                        val dynamicLinkUtil = DynamicLinkUtil()
                        dynamicLinkUtil.createShortLink(link)
                        // The local url shadows the listener's short link after
                        // applyProviderWhatsappMessage has used it. The message text goes into the
                        // text parameter exactly as that function returns it.
                        dynamicLinkUtil.onResultListener = { url ->
                            val data1 = applyProviderWhatsappMessage(data, url, customer)
                            val realName = newPhone
                            val url = "https://api.whatsapp.com/send?phone=$realName&text=$data1"
                            val sendWhastappIntent = Intent(Intent.ACTION_VIEW)
                            sendWhastappIntent.data = url.toUri()
                            startActivity(sendWhastappIntent)
                        }
                    } else {
                        val link =
                            if (AppData.isDevUser)
                                "https://" + AppData.onlinerestaurantDomain.replace(
                                    ".repos.shop",
                                    ""
                                ).replace("www.", "") + ".dev.repos.shop"
                            else
                                "https://" + AppData.onlinerestaurantDomain.replace("www.", "")

                        val dynamicLinkUtil = DynamicLinkUtil()
                        dynamicLinkUtil.createShortLink(link)
                        dynamicLinkUtil.onResultListener = { url ->
                            val data = applyProviderWhatsappMessage(data, url, customer)
                            val realName = newPhone
                            val url = "https://api.whatsapp.com/send?phone=$realName&text=$data"
                            val sendWhastappIntent = Intent(Intent.ACTION_VIEW)
                            sendWhastappIntent.data = url.toUri()
                            startActivity(sendWhastappIntent)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Any Throwable, including a failed number parse, shows the same no-SMS-support
            // message, whatever the cause.
            log.error("CustomerDetailActivity -> sendOnlineOrderSms -> error : $e")
            Toast.makeText(
                this,
                LoginActivity.stringResources.getString(R.string.nosupportsms),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
