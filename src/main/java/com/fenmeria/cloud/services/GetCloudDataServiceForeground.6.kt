package com.fenmeria.cloud.services

import android.app.Service
import android.content.Context
import com.bupos.R
import com.google.firebase.firestore.DocumentSnapshot
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.dagger.MainApplication
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.LoggerUtil
import com.fenmeria.util.Util
import java.util.Currency
import java.util.Locale
import org.slf4j.Logger

// This file shows part 6 of 10 of the GetCloudDataServiceForeground class. This part
// copies the global settings found in a cloud document snapshot into AppData and the
// local settings database, and then reports that the cloud update is done.
//
// Listed members used by this part, declared in other parts:
//   fun notifyObservers(s: String)
class GetCloudDataServiceForeground : Service() {
    lateinit var settingsService: SettingsService
    val log: Logger by LoggerDelegate()
    val logger: LoggerUtil by LoggerDelegateLocalizedStrings()

    /**
     * Copies each global setting from the cloud snapshot into AppData and the local settings
     * store. A key is handled only when the snapshot holds a non-null value for it, so an absent
     * key leaves both untouched. A present value of the wrong type, or one that cannot be parsed,
     * falls into that key's catch. The catch writes a default to both places and records the
     * exception, and the remaining keys still run. The completion steps at the end run after every
     * key, including ones that fell back.
     */
    fun insertGlobalSettingsFromCloudToLacalDb(dataObject: DocumentSnapshot) {
        if (dataObject.get("symbollocale") != null) {
            try {
                AppData.symbollocale =
                    dataObject.get("symbollocale") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "symbollocale",
                    AppData.symbollocale
                )
            } catch (e: Exception) {
                // Fall back to the device currency, or to US dollars if that is unavailable
                val currency: Currency = try {
                    // The symbol comes from the device locale, for example "$" for en-US. It is
                    // used only when the cloud value is present but is not a String.
                    Currency.getInstance(Locale.getDefault())
                } catch (npe: NullPointerException) {
                    log.error("Error -> globalSettingsData symbollocale" + Util.getErrorMsg(e))
                    Currency.getInstance(Locale("en", "US"))
                }
                AppData.symbollocale = currency.symbol
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "symbollocale",
                    AppData.symbollocale
                )
                // The exception is recorded only after the fallback value has been written.
                logger.recordException("Error -> globalSettingsData symbollocale", Util.getErrorMsg(e), e)
            }
        }
        if (dataObject.get("currencyCode") != null) {
            try {
                AppData.currencyCode =
                    dataObject.get("currencyCode") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate("currencyCode", AppData.currencyCode)
            } catch (e: Exception) {
                // Only a NullPointerException switches to the en-US currency. Any other exception
                // from the device locale lookup propagates out of this method. The error log in
                // that branch reports the original exception e, not npe.
                val currencyCode: String = try {
                    Currency.getInstance(Locale.getDefault()).currencyCode
                } catch (npe: NullPointerException) {
                    log.error("Error -> globalSettingsData currencyCode" + Util.getErrorMsg(e))
                    Currency.getInstance(Locale("en", "US"))
                        .currencyCode
                }
                AppData.currencyCode = currencyCode
                (settingsService as SettingsServiceImpl).insertOrUpdate("currencyCode", AppData.currencyCode)
                logger.recordException("Error -> globalSettingsData currencyCode", Util.getErrorMsg(e), e)
            }
        }
        if (dataObject.get("isCashEnable") != null) {
            try {
                // The value must be a String. String.toBoolean() is true only for "true" in any
                // case, so "yes" gives false without an error, and the raw string "yes" is still
                // stored. A Firestore boolean fails the cast and takes the fallback below.
                val isCashEnable = dataObject.get("isCashEnable") as String
                AppData.isCashEnable = isCashEnable.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CONFIG_PARAM_CASH_PAYMENT_ENABLE",
                    isCashEnable
                )
            } catch (e: Exception) {
                // Cash payment is enabled when the cloud value is unusable.
                AppData.isCashEnable = true
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CONFIG_PARAM_CASH_PAYMENT_ENABLE",
                    "true"
                )
                logger.recordException("Error -> globalSettingsData isCashEnable", Util.getErrorMsg(e), e)
            }
        }
        if (dataObject.get("isCreditCardEnable") != null) {
            try {
                val isCreditCardEnable = dataObject.get("isCreditCardEnable") as String
                AppData.isCreditCardEnable = isCreditCardEnable.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CONFIG_PARAM_CREDITCARD_PAYMENT_ENABLE",
                    isCreditCardEnable
                )
            } catch (e: Exception) {
                // Card payment is enabled when the cloud value is unusable.
                AppData.isCreditCardEnable = true
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CONFIG_PARAM_CREDITCARD_PAYMENT_ENABLE",
                    "true"
                )
                logger.recordException("Error -> globalSettingsData isCreditCardEnable", Util.getErrorMsg(e), e)
            }
        }
        if (dataObject.get("isTicketEnable") != null) {
            try {
                val isTicketEnable = dataObject.get("isTicketEnable") as String
                AppData.isTicketEnable = isTicketEnable.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CONFIG_PARAM_TICKET_PAYMENT_ENABLE",
                    isTicketEnable
                )
            } catch (e: Exception) {
                // Ticket payment is enabled when the cloud value is unusable.
                AppData.isTicketEnable = true
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CONFIG_PARAM_TICKET_PAYMENT_ENABLE",
                    "true"
                )
                logger.recordException("Error -> globalSettingsData isTicketEnable", Util.getErrorMsg(e), e)
            }
        }
        if (dataObject.get("maxDiscountLevel") != null) {
            try {
                // Going through toString() accepts both numbers and strings. A Long 10 or a string
                // "10" gives 10, but a Double 10.0 becomes "10.0" and throws
                // NumberFormatException, which falls back to 5.
                AppData.cashRegisterDiscountLevel =
                    dataObject.get("maxDiscountLevel").toString().toInt()
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CASH_REGISTER_MAX_DISCOUNT_LEVEL",
                    AppData.cashRegisterDiscountLevel.toString()
                )
            } catch (e: Exception) {
                AppData.cashRegisterDiscountLevel = 5
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "CASH_REGISTER_MAX_DISCOUNT_LEVEL",
                    AppData.cashRegisterDiscountLevel.toString()
                )
                logger.recordException("Error -> globalSettingsData maxDiscountLevel", Util.getErrorMsg(e), e)
            }
        }

        if (dataObject.get("printerMsg") != null) {
            try {
                AppData.printerMsg = dataObject.get("printerMsg") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "PRINTER_MESSAGE",
                    AppData.printerMsg
                )
            } catch (e: Exception) {
                // The fallback message is taken from a string resource, so it follows the app's
                // current locale.
                AppData.printerMsg = LoginActivity.getStringResources().getString(R.string.EthernetPrinter_Alert8)
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "PRINTER_MESSAGE",
                    AppData.printerMsg
                )
                logger.recordException("Error -> globalSettingsData printerMsg", Util.getErrorMsg(e), e)
            }
        }
        if (dataObject.get("printerUseSingleLine") != null) {
            try {
                // This value is kept as a string in AppData, and the fallback stores the literal
                // "true".
                AppData.printerUseSingleLine = dataObject.get("printerUseSingleLine") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "PRINTER_USE_SINGLE_LINE",
                    AppData.printerUseSingleLine
                )
            } catch (e: Exception) {
                AppData.printerUseSingleLine = "true"
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "PRINTER_USE_SINGLE_LINE",
                    AppData.printerUseSingleLine
                )
                logger.recordException("Error -> globalSettingsData printerUseSingleLine", Util.getErrorMsg(e), e)
            }
        }
        if (dataObject.get("isPrinterMessageCentered") != null) {
            try {
                val isPrinterMessageCentered = dataObject.get("isPrinterMessageCentered") as String
                AppData.isPrinterMessageCentered = isPrinterMessageCentered.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "IS_PRINTER_MSG_CENTERED",
                    isPrinterMessageCentered
                )
            } catch (e: Exception) {
                AppData.isPrinterMessageCentered = true
                (settingsService as SettingsServiceImpl).insertOrUpdate("IS_PRINTER_MSG_CENTERED", "true")
                logger.recordException("Error -> globalSettingsData isPrinterMessageCentered", Util.getErrorMsg(e), e)
            }
        }
        // A failed cast here records the exception but writes no default, so BUSINESS_NAME keeps
        // its previous value.
        if (dataObject.get("businessTypeName") != null) {
            try {
                AppData.businessTypeName = dataObject.get("businessTypeName") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "BUSINESS_NAME",
                    AppData.businessTypeName
                )
            } catch (e: Exception) {
                logger.recordException("Error -> globalSettingsData businessTypeName", Util.getErrorMsg(e), e)
            }
        } else {
            // Without a cloud value, the business name follows the build flavor
            try {
                // The branch taken depends only on how the flavor descriptions compare with the
                // literal "buposPlay". If neither pair matches, BUSINESS_NAME is not written.
                if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.REPOS.description) {
                    (settingsService as SettingsServiceImpl).insertOrUpdate("BUSINESS_NAME", "REPOS")
                } else if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description || "buposPlay" == Constants.FlavorType.BUPOS.description) {
                    (settingsService as SettingsServiceImpl).insertOrUpdate("BUSINESS_NAME", "MARKETPOS")
                }
            } catch (e: Exception) {
                logger.recordException("Error -> globalSettingsData businessTypeName", Util.getErrorMsg(e), e)
            }
        }

        if (dataObject.get("decimal_preference") != null) {
            try {
                val decimalPref = dataObject.get("decimal_preference") as String
                // "true" and "false" are mapped to digit counts and any other string is parsed as
                // one. For example, "true" gives 2, "false" gives 0, "3" gives 3, and "abc" throws
                // and falls back to 2. The store receives the resulting count, so "true" is saved
                // as "2".
                AppData.decimalDigits = when (decimalPref) {
                    "true" -> {
                        2
                    }
                    "false" -> {
                        0
                    }
                    else -> {
                        decimalPref.toInt()
                    }
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "decimal_preference",
                    AppData.decimalDigits.toString()
                )
            } catch (e: Exception) {
                AppData.decimalDigits = 2
                (settingsService as SettingsServiceImpl).insertOrUpdate("decimal_preference", "2")
                logger.recordException("Error -> globalSettingsData decimal_preference", Util.getErrorMsg(e),e)
            }
        }

        if (dataObject.get("isSaleTaxEnable") != null) {
            try {
                val isSaleTaxEnable = dataObject.get("isSaleTaxEnable") as String
                AppData.isSaleTaxEnable = isSaleTaxEnable.toBoolean()
                // Sale tax flags are mirrored into the "settings" SharedPreferences as well as the
                // settings store. If appContext is null, the preference write is skipped without
                // error and only the store is updated. apply() commits the preference
                // asynchronously.
                val sharedPref = MainApplication.appContext?.getSharedPreferences(
                    "settings",
                    Context.MODE_PRIVATE
                )
                // with() on a nullable editor relies on the safe calls inside, so no put or apply
                // happens when the editor is null.
                with(sharedPref?.edit()) {
                    this?.putBoolean("switch_saletax", AppData.isSaleTaxEnable)
                    this?.apply()
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "isSaleTaxEnable",
                    isSaleTaxEnable
                )
            } catch (e: Exception) {
                // A failed value turns sale tax off. The automatic and deletable flags below fall
                // back to true instead.
                AppData.isSaleTaxEnable = false
                val sharedPref =
                    MainApplication.appContext?.getSharedPreferences(
                        "settings",
                        Context.MODE_PRIVATE
                    )
                with(sharedPref?.edit()) {
                    this?.putBoolean("switch_saletax", AppData.isSaleTaxEnable)
                    this?.apply()
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate("isSaleTaxEnable", "false")
                logger.recordException("Error -> globalSettingsData switch_saletax", Util.getErrorMsg(e), e)
            }
        }
        if (dataObject.get("isSaleTaxAutomatic") != null) {
            try {
                val isSaleTaxAutomatic = dataObject.get("isSaleTaxAutomatic") as String
                AppData.isSaleTaxAutomatic = isSaleTaxAutomatic.toBoolean()
                val sharedPref =
                    MainApplication.appContext?.getSharedPreferences(
                        "settings",
                        Context.MODE_PRIVATE
                    )
                with(sharedPref?.edit()) {
                    this?.putBoolean("switch_saletax_autoadded", AppData.isSaleTaxAutomatic)
                    this?.apply()
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "isSaleTaxAutomatic",
                    isSaleTaxAutomatic
                )
            } catch (e: Exception) {
                AppData.isSaleTaxAutomatic = true
                val sharedPref =
                    MainApplication.appContext?.getSharedPreferences(
                        "settings",
                        Context.MODE_PRIVATE
                    )
                with(sharedPref?.edit()) {
                    this?.putBoolean("switch_saletax_autoadded", AppData.isSaleTaxAutomatic)
                    this?.apply()
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate("isSaleTaxAutomatic", "true")
                logger.recordException("Error -> globalSettingsData isSaleTaxAutomatic", Util.getErrorMsg(e), e)
            }
        }

        if (dataObject.get("isSaleTaxDeletable") != null) {
            try {
                val isSaleTaxDeletable = dataObject.get("isSaleTaxDeletable") as String
                AppData.isSaleTaxDeletable = isSaleTaxDeletable.toBoolean()
                val sharedPref =
                    MainApplication.appContext?.getSharedPreferences(
                        "settings",
                        Context.MODE_PRIVATE
                    )
                with(sharedPref?.edit()) {
                    this?.putBoolean("switch_saletax_deletable", AppData.isSaleTaxDeletable)
                    this?.apply()
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "isSaleTaxDeletable",
                    isSaleTaxDeletable
                )
            } catch (e: Exception) {
                AppData.isSaleTaxDeletable = true
                val sharedPref =
                    MainApplication.appContext?.getSharedPreferences(
                        "settings",
                        Context.MODE_PRIVATE
                    )
                with(sharedPref?.edit()) {
                    this?.putBoolean("switch_saletax_deletable", AppData.isSaleTaxDeletable)
                    this?.apply()
                }
                (settingsService as SettingsServiceImpl).insertOrUpdate("isSaleTaxDeletable", "true")
                logger.recordException("Error -> globalSettingsData isSaleTaxDeletable", Util.getErrorMsg(e), e)
            }
        }


        if(dataObject.get("notificationWaiterAll") != null) {
            try {
                val notificationWaiterAll = dataObject.get("notificationWaiterAll") as String
                AppData.notificationWaiterAll = notificationWaiterAll.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate("notificationWaiterAll", notificationWaiterAll)
            }
            catch (e : Exception){
                AppData.notificationWaiterAll = true
                (settingsService as SettingsServiceImpl).insertOrUpdate("notificationWaiterAll", "true")
                logger.recordException("Error -> globalSettingsData notificationWaiterAll", Util.getErrorMsg(e), e)
            }
        }
        if(dataObject.get("notificationWaiterRelated") != null) {
            try {
                val notificationWaiterRelated = dataObject.get("notificationWaiterRelated") as String
                AppData.notificationWaiterRelated = notificationWaiterRelated.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate("IS_PRINTER_MSG_CENTERED", notificationWaiterRelated)
            }
            catch (e : Exception){
                AppData.notificationWaiterRelated = false
                (settingsService as SettingsServiceImpl).insertOrUpdate("IS_PRINTER_MSG_CENTERED", "false")
                logger.recordException("Error -> globalSettingsData notificationWaiterRelated", Util.getErrorMsg(e), e)
            }
        }

        if(dataObject.get("isDayEndOnMaster") != null) {
            try {
                val isDayEndOnMaster = dataObject.get("isDayEndOnMaster") as String
                AppData.isDayEndOnMaster = isDayEndOnMaster.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate("isDayEndOnMaster", isDayEndOnMaster)
            }
            catch (e : Exception){
                AppData.isDayEndOnMaster = false
                (settingsService as SettingsServiceImpl).insertOrUpdate("isDayEndOnMaster", "false")
                logger.recordException("Error -> globalSettingsData isDayEndOnMaster", Util.getErrorMsg(e), e)
            }
        }


        // The fallback is the device language code, such as "en". It applies only when the field
        // is present but is not a String.
        if (dataObject.get("webLanguage") != null) {
            try {
                val webLanguage = dataObject.get("webLanguage") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "webLanguage", webLanguage
                )
            } catch (e: Exception) {
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "webLanguage", Locale.getDefault().language
                )
                logger.recordException("Error -> globalSettingsData webLanguage", Util.getErrorMsg(e), e)
            }
        }

        if (dataObject.get("systemLanguage") != null) {
            try {
                val systemLanguage = dataObject.get("systemLanguage") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "systemLanguage", systemLanguage
                )
            } catch (e: Exception) {
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "systemLanguage", Locale.getDefault().language
                )
                logger.recordException("Error -> globalSettingsData systemLanguage", Util.getErrorMsg(e), e)
            }
        }

        if(dataObject.get("onlineOrders") != null){
            try {
                // Online order activity is kept in AppData as a string, not parsed to a boolean.
                AppData.isOnlineOrderActive = dataObject.get("onlineOrders") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_ORDERS", AppData.isOnlineOrderActive
                )
            }catch (e : Exception){
                AppData.isOnlineOrderActive  = "false"
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_ORDERS",  "false"
                )
                logger.recordException("Error -> globalSettingsData onlineOrders", Util.getErrorMsg(e),e)
            }
        }

        if(dataObject.get("onlineRestaurantState") != null){
            try {
                AppData.onlinerestaurantState = dataObject.get("onlineRestaurantState") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_RESTAURANT_STATE", AppData.onlinerestaurantState
                )
            }catch (e : Exception){
                // An unusable state is treated as "Closed".
                AppData.onlinerestaurantState  = "Closed"
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_RESTAURANT_STATE",  "Closed"
                )
                logger.recordException("Error -> globalSettingsData onlineRestaurantState", Util.getErrorMsg(e),e)
            }
        }

        if(dataObject.get("onlineRestaurantDomain") != null){
            try {
                AppData.onlinerestaurantDomain = dataObject.get("onlineRestaurantDomain") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_RESTAURANT_DOMAIN", AppData.onlinerestaurantDomain
                )
            }catch (e : Exception){
                AppData.onlinerestaurantDomain  = ""
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "ONLINE_RESTAURANT_DOMAIN",  ""
                )
                logger.recordException("Error -> globalSettingsData onlineRestaurantDomain", Util.getErrorMsg(e),e)
            }
        }

        if(dataObject.get("qrOrderType") != null){
            try {
                AppData.qrOrderType = dataObject.get("qrOrderType") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "QR_ORDER_TYPE", AppData.qrOrderType
                )
            }catch (e : Exception){
                // An unusable type falls back to "ONLINE_TABLE_ORDER_SHOW_MENU", which is also
                // what gets stored.
                AppData.qrOrderType  = "ONLINE_TABLE_ORDER_SHOW_MENU"
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "QR_ORDER_TYPE",  AppData.qrOrderType
                )
                logger.recordException("Error -> globalSettingsData qrOrderType", Util.getErrorMsg(e),e)
            }
        }

        // The start value is stored as it arrives, with no parsing. A numeric Firestore value
        // fails the String cast and stores "0" instead.
        if(dataObject.get("orderNumberStartValue") != null){
            try {
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                        "PRINTER_ORDER_NUMBER_INITIAL_VALUE", (dataObject.get("orderNumberStartValue") as String)
                )
            }catch (e : Exception){
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    "PRINTER_ORDER_NUMBER_INITIAL_VALUE",  "0"
                )
                logger.recordException("Error -> globalSettingsData orderNumberStartValue", Util.getErrorMsg(e),e)
            }
        }

        // Both the store key and the fallback value come from the Constants.PrinterNumberState
        // descriptions.
        if(dataObject.get("orderNumberType") != null){
            try {
                val orderNumberType = dataObject.get("orderNumberType") as String
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    Constants.PrinterNumberState.PRINTER_NUMBER_STATE.description, orderNumberType
                )
            }catch (e : Exception){
                (settingsService as SettingsServiceImpl).insertOrUpdate(
                    Constants.PrinterNumberState.PRINTER_NUMBER_STATE.description,  Constants.PrinterNumberState.DEFAULT.description
                )
                logger.recordException("Error -> globalSettingsData orderNumberType", Util.getErrorMsg(e),e)
            }
        }

        // A missing or unusable value places the currency symbol on the right (false).
        if(dataObject.get("isSymbolOnLeft") != null){
            try {
                val isSymbolOnLeft = dataObject.get("isSymbolOnLeft") as String
                AppData.isSymbolOnLeft = isSymbolOnLeft.toBoolean()
                (settingsService as SettingsServiceImpl).insertOrUpdate("isSymbolOnLeft", isSymbolOnLeft)
            }catch (e : Exception){
                AppData.isSymbolOnLeft = false
                (settingsService as SettingsServiceImpl).insertOrUpdate("isSymbolOnLeft", "false")
                logger.recordException("Error -> globalSettingsData isSymbolOnLeft", Util.getErrorMsg(e),e)
            }
        }

        // These writes come before stopping and notifying, so an observer that reacts to "DONE"
        // finds the state already marked Completed. They happen even when some keys fell back to
        // defaults.
        log.info("SuccessFull -> insertGlobalSettings")
        (settingsService as SettingsServiceImpl).insertOrUpdate(
            "CloudUpdateState",
            Constants.ProgressState.Completed.code
        )
        (settingsService as SettingsServiceImpl).insertOrUpdate("cloudUpdateRequired", "false")
        // Removes the foreground notification before the service stops itself. notifyObservers
        // still runs after stopSelf within this same call.
        stopForeground(true)
        stopSelf()
        notifyObservers("DONE")
    }
    
}
