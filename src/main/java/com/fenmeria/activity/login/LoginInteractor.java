/*
 * Loads the app's startup configuration into the static fields of AppData and Constants. Each key
 * is read from the settings store, and a default is written back when the key is absent, so later
 * starts find it stored. initDefaultSettings first calls inject to take the settings, restaurant
 * data, payment and ad services from the Dagger component. It then walks a long fixed sequence of
 * keys, where later steps read fields set by earlier ones, such as isDevUser, issupportsms,
 * onlinerestaurantDomain and restaurantData. A few values come from the activity's "settings"
 * SharedPreferences, and the sale tax flags are read from both sources. Many steps record
 * exceptions through LoggerUtil and carry on, while the unguarded integer parses can abort the
 * whole run.
 */
package com.fenmeria.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.bupos.R;
import com.google.firebase.auth.FirebaseAuth;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Payment_Type;
import com.fenmeria.model.ReposException;
import com.fenmeria.model.SmsUtil;
import com.fenmeria.services.AdSettingsServiceImpl;
import com.fenmeria.services.CallPopupService;
import com.fenmeria.services.PaymentServiceImpl;
import com.fenmeria.services.RestaurantDataService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.util.DeviceUtils;
import com.fenmeria.util.FirebaseUtil;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.PhoneCodes;
import com.fenmeria.util.Util;
import com.fenmeria.util.printer.EthernetPrinter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import es.dmoral.toasty.Toasty;
import kotlin.ResultKt;
import kotlin.math.MathKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the injected services as public fields. Every method except
 * restoreBoolConfigParameterFromDB and showInitializeError reads settingsService, so inject must
 * have run before any of them is called; initDefaultSettings runs it itself as its first step.
 */
public final class LoginInteractor {

    /**
     * Two loggers are used side by side: log writes plain info and error lines, while logger is
     * the LoggerUtil that records caught exceptions together with the method name passed as its
     * first argument.
     */
    public static final Logger log = LoggerFactory.getLogger(LoginInteractor.class);
    public static final LoggerUtil logger = new LoggerUtil(LoginInteractor.class);
    /**
     * Key-value settings store behind every getValue and insertOrUpdate call here. A null from
     * getValue is treated as an unset key; the field stays null until inject assigns it.
     */
    public SettingsService settingsService;
    /**
     * Restaurant data service: its getData result becomes AppData.restaurantData, and update
     * persists that object when its country code is filled in near the end of initDefaultSettings.
     */
    public RestaurantDataService service;
    /**
     * Only handed on to FirebaseUtil.getFirebasePayments, together with the settings service, when
     * a Firebase user is signed in.
     */
    public PaymentServiceImpl paymentService;
    /**
     * Cast to the concrete implementation inside inject; read only for the AD_START_ORDER_COUNT
     * state.
     */
    public AdSettingsServiceImpl adSettingsService;

    /**
     * Runs the steps in a fixed order because several depend on earlier ones: the order size limit
     * needs isDevUser and the stored gift, the online order flag needs the domain, and the country
     * code step needs restaurantData. Most Integer.parseInt calls are outside any try, so one
     * non-numeric stored value throws NumberFormatException out of this method and leaves every
     * later field at its previous value.
     */
    public final void initDefaultSettings(Activity activity) {
        // Must come first: without it settingsService, service, paymentService and
        // adSettingsService are null and the first getValue call throws NullPointerException.
        inject();
        // Country part of the default locale, for example "TR" for a tr_TR device; it can be empty
        // for a locale that names only a language.
        AppData.country = Locale.getDefault().getCountry();
        try {
            // Currency.getInstance throws IllegalArgumentException when the locale has no
            // supported country, as with a language-only locale, and the catch then uses the en_US
            // symbol. Both lines share the try, so such a failure also skips the device ID, which
            // then keeps its previous value.
            AppData.symbollocale = Currency.getInstance(Locale.getDefault()).getSymbol();
            AppData.currentDeviceId = new DeviceUtils(MathKt.getAppContext()).generateUniqueID();
        } catch (NullPointerException | IllegalArgumentException e) {
            AppData.symbollocale = Currency.getInstance(new Locale("en", "US")).getSymbol();
        }

        // Phone dialing code is looked up from the same locale country read above.
        AppData.phoneCode = PhoneCodes.getPhone((Locale.getDefault().getCountry()));


        // dev user
        try {
            // Boolean.parseBoolean returns true only for "true" in any letter case, so a stored
            // "1" or "yes" counts as false. An absent key is seeded with "false" so later starts
            // find it, and any exception leaves the flag false; this flag later picks the order
            // size limit and the vote order count.
            if (settingsService.getValue("DEV_USER_WEB") != null)
                AppData.isDevUser = Boolean
                        .parseBoolean(settingsService.getValue("DEV_USER_WEB"));
            else {
                AppData.isDevUser = false;
                settingsService.insertOrUpdate("DEV_USER_WEB", "false");
            }
        } catch (Throwable e) {
            AppData.isDevUser = false;
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }
        // end dev user

        // dev timeout
        try {
            // The key includes spaces and a parenthesis, so any other code reading this setting
            // must use exactly the same string.
            if (settingsService.getValue("DEV_TIMEOUT_ACTIVE (5dk)") != null)
                AppData.isDevTimeoutActive = Boolean
                        .parseBoolean(settingsService.getValue("DEV_TIMEOUT_ACTIVE (5dk)"));
            else {
                AppData.isDevTimeoutActive = false;
                settingsService.insertOrUpdate("DEV_TIMEOUT_ACTIVE (5dk)", "false");
            }
        } catch (Throwable e) {
            AppData.isDevTimeoutActive = false;
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }
        // end dev timeout

        if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())) {

            // Reached only when "buposPlay" equals the BUPOS or REPOS flavor description;
            // otherwise the service flag, the Firebase fetches and these expire dates are skipped.
            try {
                // Kept as the raw stored string rather than parsed to a boolean, so callers
                // compare text.
                if (settingsService.getValue("IS_SERVICE_ENABLE") != null) {
                    AppData.isServiceEnable = settingsService.getValue("IS_SERVICE_ENABLE");
                } else {
                    AppData.isServiceEnable = "false";
                    settingsService.insertOrUpdate("IS_SERVICE_ENABLE", "false");
                }
            } catch (Throwable e) {
                logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
            }

            // The three Firebase fetches are skipped entirely when no Firebase user is signed in.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                FirebaseUtil.getPackagesFromFirebase();
                FirebaseUtil.getFirebasePayments(activity, paymentService, settingsService);
                FirebaseUtil.getFirebaseCurrency();
            }

            try {

                // All three dates share one try, so a stored value that does not match the pattern
                // throws ParseException and skips the keys after it: a bad EXPIRE_DATE stops the
                // online order and debt dates from loading.
                if (settingsService.getValue("EXPIRE_DATE") != null) {
                    // The pattern is four-digit year, two-digit month and day, then 24-hour time,
                    // parsed in the default time zone and locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    AppData.expireDate = (Date) dateFormat
                            .parse(settingsService.getValue("EXPIRE_DATE"));
                }

                if (settingsService.getValue("EXPIRE_DATE_ONLINE_ORDER") != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    AppData.expireDateOnlineOrder = (Date) dateFormat
                            .parse(settingsService.getValue("EXPIRE_DATE_ONLINE_ORDER"));
                }

                if (settingsService.getValue("DEBT_EXPIRE_DATE") != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    AppData.debtEndDate = (Date) dateFormat
                            .parse(settingsService.getValue("DEBT_EXPIRE_DATE"));
                }

            } catch (Throwable e) {
                logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
            }


        }

        // EXPIRE_DATE is read again here outside the flavor check, so expireDate is loaded for
        // every flavor. In this try a bad EXPIRE_DATE also skips ALERT_DATE and the OLD_SUB
        // default.
        try {
            if (settingsService.getValue("EXPIRE_DATE") != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                AppData.expireDate = (Date) dateFormat
                        .parse(settingsService.getValue("EXPIRE_DATE"));
            }
            if (settingsService.getValue("ALERT_DATE") != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                AppData.lastAlertDate = (Date) dateFormat
                        .parse(settingsService.getValue("ALERT_DATE"));
            }

            // IS_OLD_SUBSCRIPTION_USERS
            if (settingsService.getValue("OLD_SUB") == null)
                settingsService.insertOrUpdate("OLD_SUB", "false");
            // end IS_OLD_SUBSCRIPTION_USERS
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        // online order domain
        if (settingsService.getValue("ONLINE_RESTAURANT_DOMAIN") != null) {
            // The stored domain is read and written back unchanged; an absent key becomes an empty
            // string both in AppData and in the store.
            AppData.onlinerestaurantDomain = settingsService
                    .getValue("ONLINE_RESTAURANT_DOMAIN");
            settingsService.insertOrUpdate("ONLINE_RESTAURANT_DOMAIN",
                    AppData.onlinerestaurantDomain);
        } else {
            AppData.onlinerestaurantDomain = "";
            settingsService.insertOrUpdate("ONLINE_RESTAURANT_DOMAIN", "");
        }
        // end online order domain

        // KVKK
        if (settingsService.getValue("kvkkaccepted") != null) {
            // Stored as text, separate from the IS_KVKK_ACCEPTED boolean read further down; the
            // two keys are seeded independently.
            AppData.kvkkaccepted = settingsService.getValue("kvkkaccepted");
            settingsService.insertOrUpdate("kvkkaccepted", AppData.kvkkaccepted);
        } else {
            AppData.kvkkaccepted = "false";
            settingsService.insertOrUpdate("kvkkaccepted", "false");
        }
        // end KVKK

        // online order isInit
        if (settingsService.getValue("INIT_ONLINE") != null)
            AppData.isOnlineOrderInit = settingsService.getValue("INIT_ONLINE");
        // end online order isInit


        if (settingsService.getValue("SendReportEnable") == null)
            settingsService.insertOrUpdate("SendReportEnable", "0");

        // Both commerce keys are only seeded with "0" when absent; nothing in this file reads them
        // back.
        if (settingsService.getValue("COMMERCE_REPOS") == null)
            settingsService.insertOrUpdate("COMMERCE_REPOS", "0");

        if (settingsService.getValue("COMMERCE_AYPOS") == null)
            settingsService.insertOrUpdate("COMMERCE_AYPOS", "0");

        // ORDERSIZELIMITGIFT
        if (settingsService.getValue("ORDERSIZELIMITGIFT") == null)
            settingsService.insertOrUpdate("ORDERSIZELIMITGIFT",
                    String.valueOf(Constants.ORDERSIZELIMITGIFT));
        // end ORDERSIZELIMITGIFT

        if (settingsService.getValue("VOTE_NO_START_TIME") == null)
            settingsService.insertOrUpdate("VOTE_NO_START_TIME", String.valueOf(0));

        // The current epoch time in milliseconds is stored on the first start only; later starts
        // keep the first value because the key already exists.
        if (settingsService.getValue("IS_PREMIUM_OBTAINED_CONTROL_TIME") == null)
            settingsService.insertOrUpdate("IS_PREMIUM_OBTAINED_CONTROL_TIME", String.valueOf(System.currentTimeMillis()));
        if (settingsService.getValue("PREMIUM_NO_START_TIME") == null)
            settingsService.insertOrUpdate("PREMIUM_NO_START_TIME", String.valueOf(0));
        if (settingsService.getValue("PREMIUM_IS_STATE") == null)
            settingsService.insertOrUpdate("PREMIUM_IS_STATE", String.valueOf(0));
        if (settingsService.getValue("PREMIUM_REVIEW_STATE") == null)
            settingsService.insertOrUpdate("PREMIUM_REVIEW_STATE", String.valueOf(0));

        // ORDERSIZELIMITGIFT
        if (settingsService.getValue("ORDERSIZELIMITGIFT") == null)
            settingsService.insertOrUpdate("ORDERSIZELIMITGIFT",
                    String.valueOf(Constants.ORDERSIZELIMITGIFT));
        // end ORDERSIZELIMITGIFT

        if (settingsService.getValue("ORDERSIZELIMITGIFT") != null)
            Constants.ORDERSIZELIMITGIFT = Integer.parseInt(settingsService.getValue("ORDERSIZELIMITGIFT"));


        // restore print line lenght
        if (settingsService.getValue("CASH_PRINTER_LENGTH") != null)
            AppData.printLenghtCash = Integer
                    .parseInt(settingsService.getValue("CASH_PRINTER_LENGTH"));
        else {
            // Default line length of 33 is used when the key is absent. Only the write is guarded;
            // a stored non-numeric value throws from the parseInt above and aborts the method.
            AppData.printLenghtCash = 33;
            try {
                settingsService.insertOrUpdate("CASH_PRINTER_LENGTH",
                        String.valueOf(33));
            } catch (Throwable e) {
                logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
            }
        }
        // end restore print line lenght

        // restore print line lenght
        if (settingsService.getValue("KITCHEN_PRINTER_LENGTH") != null)
            AppData.printLenghtKitchen = Integer
                    .parseInt(settingsService.getValue("KITCHEN_PRINTER_LENGTH"));
        else {
            // Kitchen line length uses the same default of 33 and the same rule for non-numeric
            // values as the cash length.
            AppData.printLenghtKitchen = 33;
            try {
                settingsService.insertOrUpdate("KITCHEN_PRINTER_LENGTH",
                        String.valueOf(33));
            } catch (Throwable e) {
                logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
            }
        }
        // end restore print line lenght

        
        if (AppData.isDevUser)
            Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT = 10;
        else
            Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT = 100;

        // The stored gift is parsed just above, so the total is the base plus that gift: with a
        // stored gift of 20, a normal user gets 100 + 20 = 120 and a dev user 10 + 20 = 30.
        Constants.ORDERSIZELIMITPLAYSTORE = Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT + Constants.ORDERSIZELIMITGIFT;

        // IS_USE_RESTAURANT_LOGO
        if (settingsService.getValue("isUseRestLogo") != null)
            AppData.isUseRestLogo = settingsService.getValue("isUseRestLogo");
        // end IS_USE_RESTAURANT_LOGO

        // IS_PRINTER_MESSAGE_CENTERED
        if (settingsService.getValue("IS_PRINTER_MSG_CENTERED") == null)
            settingsService.insertOrUpdate("IS_PRINTER_MSG_CENTERED", "true");
        // The value is parsed after the default is written, so the field always matches what the
        // store now holds; an absent key ends as true.
        AppData.isPrinterMessageCentered = Boolean
                .parseBoolean(settingsService.getValue("IS_PRINTER_MSG_CENTERED"));
        // IS_PRINTER_MESSAGE_CENTERED

        // IS_KVKK_ACCEPTED
        if (settingsService.getValue("IS_KVKK_ACCEPTED") == null)
            settingsService.insertOrUpdate("IS_KVKK_ACCEPTED", "false");
        // Same read-after-seed order as the centered message flag; an absent key ends as false.
        AppData.isKvkkAccepted = Boolean
                .parseBoolean(settingsService.getValue("IS_KVKK_ACCEPTED"));
        // IS_KVKK_ACCEPTED

        AppData.initializeVariables(activity);

        // Kept in AppData and used again near the end, where its country code is filled in when
        // empty.
        AppData.restaurantData = service.getData();

        try {
            // Both calls can throw ReposException; a failure in the first skips the install time
            // as well.
            AppData.compileTime = Util.getCompileTime();
            AppData.installTime = Util.getInstallTime(activity);
        } catch (ReposException e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        // Resolved from the activity using AppData.dbName, which must already hold the database
        // name.
        AppData.databasePath = activity.getDatabasePath(AppData.dbName);
        try {

            // Written once with Date.toString, whose text differs from the yyyy/MM/dd pattern used
            // for the other dates, so it cannot be parsed with that format.
            if (settingsService.getValue("CONFIG_STATE_DATE") == null)
                settingsService.insertOrUpdate("CONFIG_STATE_DATE",
                        new Date(System.currentTimeMillis()).toString());

            // ALERT_DATE is parsed a second time here; a bad value throws ParseException and skips
            // both ISALERTED flags below.
            if (settingsService.getValue("ALERT_DATE") != null) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                AppData.lastAlertDate = (Date) dateFormat
                        .parse(settingsService.getValue("ALERT_DATE"));
            }

            if (settingsService.getValue("ISALERTED") != null)
                AppData.isAlerted = Boolean
                        .parseBoolean(settingsService.getValue("ISALERTED"));

            if (settingsService.getValue("ISALERTED_ONLINEORDER") != null)
                AppData.isAlertedOnlineOrderExpired = Boolean.parseBoolean(
                        settingsService.getValue("ISALERTED_ONLINEORDER"));

        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        // restore EthPrinterIpAddressCash
        AppData.EthPrinterIpAddressCash = settingsService.getValue("ETH_PRINTER_IP_ADDR_CASH");
        // When the key is absent a fixed default address is stored, and an empty stored value is
        // replaced by the same default, so after this block the field is neither null nor empty.
        if (null == AppData.EthPrinterIpAddressCash) {
            AppData.EthPrinterIpAddressCash = "10.2.32.111";
            settingsService.insertOrUpdate("ETH_PRINTER_IP_ADDR_CASH", AppData.EthPrinterIpAddressCash);
            log.info("EthPrinterIpAddressCash set to DEFAULT (" + AppData.EthPrinterIpAddressCash + ")");
        } else {
            if(AppData.EthPrinterIpAddressCash.isEmpty()) {
                AppData.EthPrinterIpAddressCash = "10.2.32.111";
                settingsService.insertOrUpdate("ETH_PRINTER_IP_ADDR_CASH", AppData.EthPrinterIpAddressCash);
            }
            log.info("EthPrinterIpAddressCash(" + AppData.EthPrinterIpAddressCash + ") restored form DB");
        }
        //end store EthPrinterIpAddressCash

        // restore EthPrinterCodePageCash
        AppData.EthPrinterCodePageCash = settingsService.getValue("ETH_PRINTER_CODE_PAGE_CASH");
        // Unlike the IP address, an empty stored code page is kept as it is; only an absent key
        // gets the default "39".
        if (null == AppData.EthPrinterCodePageCash) {
            AppData.EthPrinterCodePageCash = "39";
            settingsService.insertOrUpdate("ETH_PRINTER_CODE_PAGE_CASH", AppData.EthPrinterCodePageCash);
            log.info("EthPrinterCodePageCash set to DEFAULT (" + AppData.EthPrinterCodePageCash + ")");
        } else
            log.info("EthPrinterCodePageCash(" + AppData.EthPrinterCodePageCash + ") restored form DB");
        //end store EthPrinterCodePageCash

        // restore cashDrawerOption
        AppData.cashDrawerOption = settingsService.getValue("CASH_DRAWER_OPTION");
        // Default text for the drawer option is stored when the key is absent; other code compares
        // against this exact string.
        if (null == AppData.cashDrawerOption) {
            AppData.cashDrawerOption = "Cash Drawer Disable";
            settingsService.insertOrUpdate("CASH_DRAWER_OPTION", AppData.cashDrawerOption);
            log.info("CASH_DRAWER_OPTION set to DEFAULT (" + AppData.cashDrawerOption + ")");
        } else
            log.info("CASH_DRAWER_OPTION(" + AppData.cashDrawerOption + ") restored form DB");
        //end store cashDrawerOption

        // restore CashCharsetOption
        // which language is used in the system
        String s = Locale.getDefault().getLanguage();
        // Language is matched exactly for each code except Chinese, which uses contains. For
        // example a pt_BR device reports "pt" and falls to LATIN, while "tr" gets TR for both
        // printers.
        if (s.equals("tr")) {
            AppData.charsetOptionCash = Constants.PrinterCharsetOptionCode.TR.getDescription();
            AppData.charsetOptionKitchen = Constants.PrinterCharsetOptionCode.TR.getDescription();
        } else if (s.equals("ar")) {
            AppData.charsetOptionCash = Constants.PrinterCharsetOptionCode.AR.getDescription();
            AppData.charsetOptionKitchen = Constants.PrinterCharsetOptionCode.AR.getDescription();
        } else if (s.equals("ru")) {
            AppData.charsetOptionCash = Constants.PrinterCharsetOptionCode.RU.getDescription();
            AppData.charsetOptionKitchen = Constants.PrinterCharsetOptionCode.RU.getDescription();
        } else if (s.equals("th")) {
            AppData.charsetOptionCash = Constants.PrinterCharsetOptionCode.TH.getDescription();
            AppData.charsetOptionKitchen = Constants.PrinterCharsetOptionCode.TH.getDescription();
        } else if (s.equals("el")) {
            AppData.charsetOptionCash = Constants.PrinterCharsetOptionCode.EL.getDescription();
            AppData.charsetOptionKitchen = Constants.PrinterCharsetOptionCode.EL.getDescription();
        } else if (s.equals("az")) {
            AppData.charsetOptionCash = Constants.PrinterCharsetOptionCode.AZ.getDescription();
            AppData.charsetOptionKitchen = Constants.PrinterCharsetOptionCode.AZ.getDescription();
        } else if (s.contains("zh")) {
            AppData.charsetOptionCash = Constants.PrinterCharsetOptionCode.ZH.getDescription();
            AppData.charsetOptionKitchen = Constants.PrinterCharsetOptionCode.ZH.getDescription();
        } else {
            AppData.charsetOptionCash = Constants.PrinterCharsetOptionCode.LATIN.getDescription();
            AppData.charsetOptionKitchen = Constants.PrinterCharsetOptionCode.LATIN.getDescription();
        }

        // Both charset keys are overwritten from the system language on every start, so a charset
        // chosen earlier does not survive a restart here.
        settingsService.insertOrUpdate("CASH_CHARSET_OPTION", AppData.charsetOptionCash);
        log.info("CASH_CHARSET_OPTION set to DEFAULT (" + AppData.charsetOptionCash + ")");
        settingsService.insertOrUpdate("KITCHEN_CHARSET_OPTION", AppData.charsetOptionKitchen);
        log.info("KITCHEN_CHARSET_OPTION set to DEFAULT (" + AppData.charsetOptionKitchen + ")");

        // systemLanguage is refreshed on every start, while webLanguage is seeded only the first
        // time and then kept.
        settingsService.insertOrUpdate("systemLanguage", s);
        if (settingsService.getValue("webLanguage") == null)
            settingsService.insertOrUpdate("webLanguage", s);

        //end restore CashCharsetOption
        if (settingsService.getValue("PRINT_TABLE_ORDER_SELECTION_KITCHEN") != null)
            AppData.tableprintselectionKitchen = Integer
                    .parseInt(settingsService.getValue("PRINT_TABLE_ORDER_SELECTION_KITCHEN"));

        // Parsed only when present and outside any try, so a non-numeric stored menu throws out of
        // the method; an absent key leaves AppData's previous value.
        if (settingsService.getValue("DEFAULT_MENU") != null)
            AppData.defaultMenu = Integer
                    .parseInt(settingsService.getValue("DEFAULT_MENU"));

        if (settingsService.getValue("Purchase_Trial_Count") != null)
            AppData.purchasetrialcount = Integer
                    .parseInt(settingsService.getValue("Purchase_Trial_Count"));

        //restore tableprintselectionCash
        if (settingsService.getValue("PRINT_TABLE_ORDER_SELECTION_CASH") != null)
            AppData.tableprintselectionCash = Integer
                    .parseInt(settingsService.getValue("PRINT_TABLE_ORDER_SELECTION_CASH"));

        //restore debugMail
        AppData.debugMail = settingsService.getValue("DEBUG_MAIL");
        // An absent debug mail becomes an empty string in memory only; nothing is written back to
        // the store.
        if (AppData.debugMail == null)
            AppData.debugMail = "";

        //restore EthPrinterCodePageKitchen
        AppData.EthPrinterCodePageKitchen = settingsService.getValue("ETH_PRINTER__CODE_PAGE_KITCHEN");
        // The key has a double underscore, unlike the cash code page key; both must be used
        // exactly as written.
        if (null == AppData.EthPrinterCodePageKitchen) {
            AppData.EthPrinterCodePageKitchen = "39";
            settingsService.insertOrUpdate("ETH_PRINTER__CODE_PAGE_KITCHEN", AppData.EthPrinterCodePageKitchen);
            log.info("EthPrinterCodePageKitchen set to DEFAULT (" + AppData.EthPrinterCodePageKitchen + ")");
        } else
            log.info("EthPrinterCodePageKitchen(" + AppData.EthPrinterCodePageKitchen + ") restored form DB");
        //end EthPrinterCodePageKitchen

        //restore EthPrinterIpAddressKitchen
        AppData.EthPrinterIpAddressKitchen = settingsService.getValue("ETH_PRINTER_IP_ADDR_KITCHEN");
        // Kitchen address follows the cash address rule: absent or empty values are replaced by
        // the default and stored.
        if (null == AppData.EthPrinterIpAddressKitchen) {
            AppData.EthPrinterIpAddressKitchen = "10.2.32.111";
            settingsService.insertOrUpdate("ETH_PRINTER_IP_ADDR_KITCHEN", AppData.EthPrinterIpAddressKitchen);
            log.info("EthPrinterIpAddressKitchen set to DEFAULT (" + AppData.EthPrinterIpAddressKitchen + ")");
        } else {
            if(AppData.EthPrinterIpAddressKitchen.isEmpty()) {
                AppData.EthPrinterIpAddressKitchen = "10.2.32.111";
                settingsService.insertOrUpdate("ETH_PRINTER_IP_ADDR_KITCHEN", AppData.EthPrinterIpAddressKitchen);
            }
            log.info("EthPrinterIpAddressKitchen(" + AppData.EthPrinterIpAddressKitchen + ") restored form DB");
        }
        //end EthPrinterIpAddressKitchen

        //restore EthPrinterIpPortCash
        AppData.EthPrinterIpPortCash = settingsService.getValue("ETH_PRINTER_IP_PORT_CASH");
        // Port defaults to "9100" when absent or empty; the value stays a string and is checked
        // for digits further down.
        if (null == AppData.EthPrinterIpPortCash) {
            AppData.EthPrinterIpPortCash = "9100";
            settingsService.insertOrUpdate("ETH_PRINTER_IP_PORT_CASH", AppData.EthPrinterIpPortCash);
            log.info("EthPrinterIpPortCash set to DEFAULT (" + AppData.EthPrinterIpPortCash + ")");
        } else {
            if(AppData.EthPrinterIpPortCash.isEmpty()) {
                AppData.EthPrinterIpPortCash = "9100";
                settingsService.insertOrUpdate("ETH_PRINTER_IP_PORT_CASH", AppData.EthPrinterIpPortCash);
            }
            log.info("EthPrinterIpPortCash(" + AppData.EthPrinterIpPortCash + ") restored form DB");
        }
        //end EthPrinterIpPortCash

        //restore EthPrinterIpPortKitchen
        AppData.EthPrinterIpPortKitchen = settingsService.getValue("ETH_PRINTER_IP_PORT_KITCHEN");
        // Kitchen port uses the same default and the same empty-value rule as the cash port.
        if (null == AppData.EthPrinterIpPortKitchen) {
            AppData.EthPrinterIpPortKitchen = "9100";
            settingsService.insertOrUpdate("ETH_PRINTER_IP_PORT_KITCHEN", AppData.EthPrinterIpPortKitchen);
            log.info("EthPrinterIpPortKitchen set to DEFAULT (" + AppData.EthPrinterIpPortKitchen + ")");
        } else {
            if(AppData.EthPrinterIpPortKitchen.isEmpty()) {
                AppData.EthPrinterIpPortKitchen = "9100";
                settingsService.insertOrUpdate("ETH_PRINTER_IP_PORT_KITCHEN", AppData.EthPrinterIpPortKitchen);
            }
            log.info("EthPrinterIpPortKitchen(" + AppData.EthPrinterIpPortKitchen + ") restored form DB");
        }
        //end EthPrinterIpPortKitchen

        //restore printerTypeCash
        AppData.printerTypeCash = settingsService.getValue("PRINTER_TYPE_CASH");
        // Printer type defaults are plain strings stored on first start; other code matches
        // printers by these exact texts.
        if (null == AppData.printerTypeCash) {
            AppData.printerTypeCash = "NO Printer_Cash";
            settingsService.insertOrUpdate("PRINTER_TYPE_CASH", AppData.printerTypeCash);
            log.info("printerTypeCash Type set to DEFAULT (" + AppData.printerTypeCash + ")");
        } else
            log.info("printerTypeCash(" + AppData.printerTypeCash + ") restored form DB");
        //end printerTypeCash

        //restore printerTypeKitchen
        AppData.printerTypeKitchen = settingsService.getValue("PRINTER_TYPE_KITCHEN");
        if (null == AppData.printerTypeKitchen) {
            AppData.printerTypeKitchen = "NO Printer_Kitchen";
            settingsService.insertOrUpdate("PRINTER_TYPE_KITCHEN", AppData.printerTypeKitchen);
            log.info("printerTypeKitchen Type set to DEFAULT (" + AppData.printerTypeKitchen + ")");
        } else
            log.info("printerTypeKitchen(" + AppData.printerTypeKitchen + ") restored form DB");
        //end printerTypeKitchen

        // the stored ports must be numeric
        Integer.parseInt(AppData.EthPrinterIpPortCash);
        // The discarded parseInt results only check the ports: a non-numeric value such as "91a0"
        // throws NumberFormatException here, before either printer object is created.
        AppData.printerCash = new EthernetPrinter();
        Integer.parseInt(AppData.EthPrinterIpPortKitchen);
        AppData.printerKitchen = new EthernetPrinter();

        //settings sms option
        if (settingsService.getValue("SMS_SELECTION") == null) {
            // SMS selection defaults to 1 and is stored; a present non-numeric value throws out of
            // the method.
            AppData.pocketOrdersmsselection = 1;
            settingsService.insertOrUpdate("SMS_SELECTION", String.valueOf(1));
        } else
            AppData.pocketOrdersmsselection = Integer.parseInt(settingsService.getValue("SMS_SELECTION"));

        // SMS support
        if (SmsUtil.isSimAvailable(activity)) {
            // Only when a SIM is present are issupportsms and sendMessageEnable set; without one
            // both keep whatever AppData held before.
            AppData.issupportsms = true;
            log.info("issupportsms -> " + "true");
            log.info("sendMessageEnable is restoring.");
            AppData.sendMessageEnable = restoreBoolConfigParameterEnableFromDB(activity);
        }

        try {
            // A stored option wins. Otherwise it depends on issupportsms and the country: with a
            // SIM the option is 0 in any country, and without one it is 1 in TR and 2 elsewhere,
            // so a SIM-less tablet in Germany stores 2.
            if (settingsService.getValue("CONFIG_PARAM_SMS_OPTION_SELECTED") != null)
                AppData.selectedSmsOption = Integer.parseInt(settingsService.getValue("CONFIG_PARAM_SMS_OPTION_SELECTED"));
            else {
                if (AppData.issupportsms) {
                    if (Locale.getDefault().getCountry().equals("TR")) {
                        AppData.selectedSmsOption = 0;
                    } else {
                        AppData.selectedSmsOption = 0;
                    }
                } else {
                    if (Locale.getDefault().getCountry().equals("TR"))
                        AppData.selectedSmsOption = 1;
                    else
                        AppData.selectedSmsOption = 2;
                }
                settingsService.insertOrUpdate("CONFIG_PARAM_SMS_OPTION_SELECTED", String.valueOf(AppData.selectedSmsOption));
            }
            log.info("CONFIG_PARAM_SMS_OPTION_SELECTED is restoring.");
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        try {
            // The key ends with a space and must be used exactly. When absent, the current
            // in-memory count is stored rather than a fixed zero.
            if (settingsService.getValue("CASH_REGISTER_SMS_COUNT ") != null)
                AppData.smsCount = Integer.parseInt(settingsService.getValue("CASH_REGISTER_SMS_COUNT "));
            else
                settingsService.insertOrUpdate("CASH_REGISTER_SMS_COUNT ", String.valueOf(AppData.smsCount));
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        try {
            // Both order time statistics are parsed as long; when absent the current AppData
            // values are stored as their starting point.
            if (settingsService.getValue("statFastOrderTime") != null)
                AppData.statFastOrderTime = Long.parseLong(settingsService.getValue("statFastOrderTime"));
            else
                settingsService.insertOrUpdate("statFastOrderTime", String.valueOf(AppData.statFastOrderTime));
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        try {
            if (settingsService.getValue("statavgOrderTime") != null)
                AppData.statavgOrderTime = Long.parseLong(settingsService.getValue("statavgOrderTime"));
            else
                settingsService.insertOrUpdate("statavgOrderTime", String.valueOf(AppData.statavgOrderTime));
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        try {
            // The SMS limit is only read here; an absent key leaves AppData's built-in value and
            // stores nothing. The key also ends with a space.
            if (settingsService.getValue("CASH_REGISTER_SMS_LIMIT ") != null)
                AppData.SMS_LIMIT = Integer.parseInt(settingsService.getValue("CASH_REGISTER_SMS_LIMIT "));
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        //review setting
        if (settingsService.getValue("REVIEW_STATE") == null) {
            // Review state and next review count both start at 0; a stored non-numeric value
            // throws out of the method.
            AppData.reviewState = 0;
            settingsService.insertOrUpdate("REVIEW_STATE", String.valueOf(0));
        } else
            AppData.reviewState = Integer.parseInt(settingsService.getValue("REVIEW_STATE"));

        if (settingsService.getValue("NEXT_REVIEW_COUNT") == null) {
            AppData.nextreviewcount = 0;
            settingsService.insertOrUpdate("NEXT_REVIEW_COUNT", String.valueOf(0));
        } else
            AppData.nextreviewcount = Integer.parseInt(settingsService.getValue("NEXT_REVIEW_COUNT"));

        //restore vote_order_count
        if (settingsService.getValue("VOTE_ORDER_COUNT") == null) {

            // Seeded once when absent. If "buposPlay" matches a REPOS or BUPOS flavor the
            // REPOS_BUPOS code is used, if it matches WAITER or KITCHEN the WAITER_KITCHEN code is
            // used, and a dev user gets the DEV variant of either. If neither group matches,
            // nothing is written and the check repeats on the next start.
            if (("buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) || "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())) || ("buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()))) {

                // DEV
                if (AppData.isDevUser)
                    settingsService.insertOrUpdate("VOTE_ORDER_COUNT", String.valueOf(Constants.VOTE_INITIAL_ORDER.REPOS_BUPOS_DEV.getCode()));
                else
                    settingsService.insertOrUpdate("VOTE_ORDER_COUNT", String.valueOf(Constants.VOTE_INITIAL_ORDER.REPOS_BUPOS.getCode()));

            } else if (("buposPlay".equals(Constants.FlavorType.WAITER.getDescription()) || "buposPlay".equals(Constants.FlavorType.KITCHEN.getDescription()))) {
                // DEV
                if (AppData.isDevUser)
                    settingsService.insertOrUpdate("VOTE_ORDER_COUNT", String.valueOf(Constants.VOTE_INITIAL_ORDER.WAITER_KITCHEN_DEV.getCode()));
                else
                    settingsService.insertOrUpdate("VOTE_ORDER_COUNT", String.valueOf(Constants.VOTE_INITIAL_ORDER.WAITER_KITCHEN.getCode()));
            }
        }

        // Thresholds are set once from the order count: with 150 orders they become 150, 160, 170,
        // 180 and 190, and with 40 orders the base is 102, giving 102 through 142. Math.toIntExact
        // throws ArithmeticException past int range, and below API level N with more than 102
        // orders the base keeps AppData's previous value.
        if (settingsService.getValue("subcomshowordercount") == null) {
            if (settingsService.getOrderCount() > 102) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    AppData.subcomshowordercount = Math.toIntExact(settingsService.getOrderCount());
            } else
                AppData.subcomshowordercount = 102;

            // Each of the four later thresholds sits a further 10 orders above the base.
            AppData.subcom1showordercount = AppData.subcomshowordercount + 10;
            AppData.subcom2showordercount = AppData.subcomshowordercount + 20;
            AppData.subcom3showordercount = AppData.subcomshowordercount + 30;
            AppData.subcom4showordercount = AppData.subcomshowordercount + 40;


            // All five keys are written together, which the read branch below relies on.
            settingsService.insertOrUpdate("subcomshowordercount", String.valueOf(AppData.subcomshowordercount));
            settingsService.insertOrUpdate("subcom1showordercount", String.valueOf(AppData.subcom1showordercount));
            settingsService.insertOrUpdate("subcom2showordercount", String.valueOf(AppData.subcom2showordercount));
            settingsService.insertOrUpdate("subcom3showordercount", String.valueOf(AppData.subcom3showordercount));
            settingsService.insertOrUpdate("subcom4showordercount", String.valueOf(AppData.subcom4showordercount));

        } else {
            // Only the base key's presence is checked before all five are parsed; a missing or
            // non-numeric one throws NumberFormatException, since Integer.parseInt(null) throws
            // too.
            AppData.subcomshowordercount = Integer.parseInt(settingsService.getValue("subcomshowordercount"));
            AppData.subcom1showordercount = Integer.parseInt(settingsService.getValue("subcom1showordercount"));
            AppData.subcom2showordercount = Integer.parseInt(settingsService.getValue("subcom2showordercount"));
            AppData.subcom3showordercount = Integer.parseInt(settingsService.getValue("subcom3showordercount"));
            AppData.subcom4showordercount = Integer.parseInt(settingsService.getValue("subcom4showordercount"));
        }

        try {
            // Scale support starts off and is stored as "false" when absent; errors leave the flag
            // unset and are only recorded.
            if (settingsService.getValue("SCALE_ENABLED") != null) {
                AppData.isScaleEnabled = Boolean.parseBoolean(settingsService.getValue("SCALE_ENABLED"));
            } else {
                AppData.isScaleEnabled = false;
                settingsService.insertOrUpdate("SCALE_ENABLED", String.valueOf(false));
            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        log.info("isCashRegisterSMSVerification is restoring.");
        try {
            // SMS verification starts false; a read or parse failure is recorded and leaves the
            // previous value.
            if (settingsService.getValue("CASH_REGISTER_SMS_VERIFIED") != null) {
                AppData.isCashRegisterSMSVerified = Boolean.parseBoolean(settingsService.getValue("CASH_REGISTER_SMS_VERIFIED"));
            } else {
                AppData.isCashRegisterSMSVerified = false;
                settingsService.insertOrUpdate("CASH_REGISTER_SMS_VERIFIED", String.valueOf(false));
            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        log.info("cashRegisterDiscountLevel is restoring.");
        // The helper returns 5 both when the key is absent and when the stored text is not a
        // number.
        AppData.cashRegisterDiscountLevel = restoreConfigParameterFromDB(activity);

        log.info("isImmerseModeEnable is restoring.");
        // Read from SharedPreferences rather than the settings store, so this flag is never seeded
        // here.
        AppData.isImmerseModeEnable = restoreBoolConfigParameterFromDB(activity);

        // BLUETOOTH cash
        AppData.bluetoothprinterdiviceaddressCash = settingsService.getValue("CONFIG_PARAM_PRINTER_BLUETOOTH_ADD_CASH");
        // Bluetooth address and name fall back to empty strings in memory only; absent keys stay
        // absent in the store.
        if (null == AppData.bluetoothprinterdiviceaddressCash)
            AppData.bluetoothprinterdiviceaddressCash = "";
        AppData.bluetoothprinterdiviceNameCash = settingsService.getValue("CONFIG_PARAM_PRINTER_BLUETOOTH_NAME_CASH");
        if (null == AppData.bluetoothprinterdiviceNameCash)
            AppData.bluetoothprinterdiviceNameCash = "";
        // end BLUETOOTH cash

        // BLUETOOTH kitchen
        AppData.bluetoothprinterdiviceaddressKitchen = settingsService.getValue("CONFIG_PARAM_PRINTER_BLUETOOTH_ADD_KITCHEN");
        if (null == AppData.bluetoothprinterdiviceaddressKitchen)
            AppData.bluetoothprinterdiviceaddressKitchen = "";
        AppData.bluetoothprinterdiviceNameKitchen = settingsService.getValue("CONFIG_PARAM_PRINTER_BLUETOOTH_NAME_KITCHEN");
        if (null == AppData.bluetoothprinterdiviceNameKitchen)
            AppData.bluetoothprinterdiviceNameKitchen = "";
        // end BLUETOOTH kitchen

        if (settingsService.getValue("usbCashProductId") != null)
            AppData.usbCashProductId = Integer.parseInt(settingsService.getValue("usbCashProductId"));

        // Each USB ID is parsed only when present, so absent IDs keep their previous values and a
        // non-numeric one throws out of the method.
        if (settingsService.getValue("usbCashVendorId") != null)
            AppData.usbCashVendorId = Integer.parseInt(settingsService.getValue("usbCashVendorId"));

        if (settingsService.getValue("usbKitchenVendorId") != null)
            AppData.usbKitchenVendorId = Integer.parseInt(settingsService.getValue("usbKitchenVendorId"));

        if (settingsService.getValue("usbKitchenProductId") != null)
            AppData.usbKitchenProductId = Integer.parseInt(settingsService.getValue("usbKitchenProductId"));

        if (settingsService.getValue("usbScaleProductId") != null)
            AppData.usbScaleProductId = Integer.parseInt(settingsService.getValue("usbScaleProductId"));

        if (settingsService.getValue("usbScaleVendorId") != null)
            AppData.usbScaleVendorId = Integer.parseInt(settingsService.getValue("usbScaleVendorId"));

        // Both upgrade flags are only seeded with "false"; nothing in this file reads them back.
        if (settingsService.getValue("cloudUpgradeRequired") == null) {
            settingsService.insertOrUpdate("cloudUpgradeRequired", String.valueOf(false));
        }

        if (settingsService.getValue("localUpgradeRequired") == null) {
            settingsService.insertOrUpdate("localUpgradeRequired", String.valueOf(false));
        }
        // start CallPopupService
        SharedPreferences getPrefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // The caller ID switch lives in SharedPreferences; when on, the call popup service is
        // started from this activity and callReceiverState records that it was started.
        boolean isChecked = getPrefs.getBoolean("switch_caller_id", false);
        if (isChecked) {
            activity.startService(new Intent(activity, CallPopupService.class));
            AppData.callReceiverState = true;
        } else {
            AppData.callReceiverState = false;
        }

        // Each payment type flag comes back true unless its stored text is exactly "false".
        AppData.isCashEnable = restoreBoolConfigParameterPaymentTypeFromDB(activity, "CONFIG_PARAM_CASH_PAYMENT_ENABLE");
        AppData.isCreditCardEnable = restoreBoolConfigParameterPaymentTypeFromDB(activity, "CONFIG_PARAM_CREDITCARD_PAYMENT_ENABLE");
        AppData.isTicketEnable = restoreBoolConfigParameterPaymentTypeFromDB(activity, "CONFIG_PARAM_TICKET_PAYMENT_ENABLE");

        try {
            // A state of 0 means the start count was never set, so the current order count is
            // stored, cast to int: with 57 orders the ad start count becomes 57.
            if (adSettingsService.getState("AD_START_ORDER_COUNT") == 0)
                adSettingsService.insertOrUpdate((int) settingsService.getOrderCount(), "AD_START_ORDER_COUNT");
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        // print options
        try {
            // Cash printing defaults: on order off, on request on, on payment off; each default is
            // stored when its key is absent.
            if (settingsService.getValue("PRINT_WHEN_ORDER_CASH") != null)
                AppData.isPrintEnableWhenOrderCash = Boolean.parseBoolean(settingsService.getValue("PRINT_WHEN_ORDER_CASH"));
            else {
                AppData.isPrintEnableWhenOrderCash = false;
                settingsService.insertOrUpdate("PRINT_WHEN_ORDER_CASH", "false");
            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        try {
            if (settingsService.getValue("PRINT_WHEN_REQUESETED_CASH") != null)
                AppData.isPrintEnableWhenRequestedCash = Boolean.parseBoolean(settingsService.getValue("PRINT_WHEN_REQUESETED_CASH"));
            else {
                AppData.isPrintEnableWhenRequestedCash = true;
                settingsService.insertOrUpdate("PRINT_WHEN_REQUESETED_CASH", "true");
            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        try {
            if (settingsService.getValue("PRINT_WHEN_PAYMENT_CASH") != null)
                AppData.isPrintEnableWhenPaymentCash = Boolean.parseBoolean(settingsService.getValue("PRINT_WHEN_PAYMENT_CASH"));
            else {
                AppData.isPrintEnableWhenPaymentCash = false;
                settingsService.insertOrUpdate("PRINT_WHEN_PAYMENT_CASH", "false");
            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        try {
            // Kitchen print triggers are fixed on every start and never read from the store, so a
            // changed kitchen setting is replaced here each time.
            AppData.isPrintEnableWhenOrderKitchen = true;
            AppData.isPrintEnableWhenRequestedKitchen = false;
            AppData.isPrintEnableWhenPaymentKitchen = false;
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        try {
            // Each SMS trigger defaults to on and is stored as "true" when absent.
            if (settingsService.getValue("isSendSMSWhenCustomerAdded") != null)
                AppData.isSendSMSWhenCustomerAdded = Boolean.parseBoolean(settingsService.getValue("isSendSMSWhenCustomerAdded"));
            else {
                AppData.isSendSMSWhenCustomerAdded = true;
                settingsService.insertOrUpdate("isSendSMSWhenCustomerAdded", "true");
            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        try {
            // Currency symbol placement defaults to the right side, stored as "false".
            if (settingsService.getValue("isSymbolOnLeft") != null)
                AppData.isSymbolOnLeft = Boolean.parseBoolean(settingsService.getValue("isSymbolOnLeft"));
            else {
                AppData.isSymbolOnLeft = false;
                settingsService.insertOrUpdate("isSymbolOnLeft", "false");
            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        // Notification flags load here; that method catches its own failures, so a bad flag does
        // not stop the steps after it.
        initNotificationsForWaiterKitchen();

        try {
            if (settingsService.getValue("isSendSMSWhenOrderAccepted") != null)
                AppData.isSendSMSWhenOrderAccepted = Boolean.parseBoolean(settingsService.getValue("isSendSMSWhenOrderAccepted"));
            else {
                AppData.isSendSMSWhenOrderAccepted = true;
                settingsService.insertOrUpdate("isSendSMSWhenOrderAccepted", "true");
            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        try {
            if (settingsService.getValue("isSendSMSWhenOrderOnDelivery") != null)
                AppData.isSendSMSWhenOrderOnDelivery = Boolean.parseBoolean(settingsService.getValue("isSendSMSWhenOrderOnDelivery"));
            else {
                AppData.isSendSMSWhenOrderOnDelivery = true;
                settingsService.insertOrUpdate("isSendSMSWhenOrderOnDelivery", "true");
            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        try {
            if (settingsService.getValue("isSendSMSWhenOrderCanceled") != null)
                AppData.isSendSMSWhenOrderCanceled = Boolean.parseBoolean(settingsService.getValue("isSendSMSWhenOrderCanceled"));
            else {
                AppData.isSendSMSWhenOrderCanceled = true;
                settingsService.insertOrUpdate("isSendSMSWhenOrderCanceled", "true");
            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        // for printer
        AppData.printerMsg = settingsService.getValue("PRINTER_MESSAGE");
        if (null == AppData.printerMsg) {
            // The default message comes from a string resource through LoginActivity's static
            // resources, so that activity's resources must be available at this point.
            AppData.printerMsg = LoginActivity.getStringResources().getString(R.string.EthernetPrinter_Alert8);
            settingsService.insertOrUpdate("PRINTER_MESSAGE", AppData.printerMsg);
        }

        AppData.printerUseSingleLine = settingsService.getValue("PRINTER_USE_SINGLE_LINE");
        if (null == AppData.printerUseSingleLine) {
            // Single-line printing is stored and kept as the text "true", not a boolean.
            AppData.printerUseSingleLine = "true";
            settingsService.insertOrUpdate("PRINTER_USE_SINGLE_LINE", AppData.printerUseSingleLine);
        }

        // restore printerNumberState
        if (settingsService.getValue(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription()) == null)
            settingsService.insertOrUpdate(Constants.PrinterNumberState.PRINTER_NUMBER_STATE.getDescription(), Constants.PrinterNumberState.DEFAULT.getDescription());

        // A non-numeric value throws, since this block has no catch.
        if (settingsService.getValue("PRINTER_ORDER_NUMBER_INITIAL_VALUE") == null) {
            // First start stores 0 as the starting order number.
            AppData.printerOrderNumberInitialValue = 0;
            settingsService.insertOrUpdate("PRINTER_ORDER_NUMBER_INITIAL_VALUE", String
                    .valueOf(AppData.printerOrderNumberInitialValue));
        } else
            AppData.printerOrderNumberInitialValue = Integer
                    .parseInt(settingsService.getValue("PRINTER_ORDER_NUMBER_INITIAL_VALUE"));

        // PrinterCutOption
        if (settingsService.getValue("PRINTER_CUT_OPTION") == null) {
            // Cash paper cut defaults to on; any stored text other than "true" in any letter case
            // turns it off.
            AppData.printCutEnableCash = true;
            settingsService.insertOrUpdate("PRINTER_CUT_OPTION", "true");
        } else
            AppData.printCutEnableCash = Boolean
                    .parseBoolean(settingsService.getValue("PRINTER_CUT_OPTION"));
        // PrinterCutOption

        //ORDERSTATEDAILOG
        if (settingsService.getValue("ORDER_SUMMARY_DIALOG_NEVER_SHOW_AGAIN") == null){
            // Unlike most integer settings here, a bad stored value is replaced with "0" and
            // logged instead of aborting the method.
            settingsService.insertOrUpdate("ORDER_SUMMARY_DIALOG_NEVER_SHOW_AGAIN", "0");
            AppData.orderSummarySelectionVal = 0;
        }else {
            try {
                AppData.orderSummarySelectionVal = Integer.parseInt(settingsService.getValue("ORDER_SUMMARY_DIALOG_NEVER_SHOW_AGAIN"));
            } catch (Throwable e) {
                settingsService.insertOrUpdate("ORDER_SUMMARY_DIALOG_NEVER_SHOW_AGAIN", "0");
                AppData.orderSummarySelectionVal = 0;
                log.info("LoginInteractor -> orderSummarySelectionVal error -> " + e);

            }

        }
        //ORDERSTATEDAILOG

        // PrinterCutOptionKitchen
        if (settingsService.getValue("PRINTER_CUT_OPTION_KITCHEN") == null) {
            // Kitchen paper cut follows the same rule as the cash cut.
            AppData.printCutEnableKitchen = true;
            settingsService.insertOrUpdate("PRINTER_CUT_OPTION_KITCHEN", "true");
        } else
            AppData.printCutEnableKitchen = Boolean
                    .parseBoolean(settingsService.getValue("PRINTER_CUT_OPTION_KITCHEN"));
        // PrinterCutOptionKitchen

        // AllowOrderNote Cash
        if (settingsService.getValue("switch_PrintNoteCash") == null) {
            // Order notes print on both printers by default, each with its own key.
            AppData.allowOrderNoteCash = true;
            settingsService.insertOrUpdate("switch_PrintNoteCash", "true");
        } else
            AppData.allowOrderNoteCash = Boolean
                    .parseBoolean(settingsService.getValue("switch_PrintNoteCash"));
        // AllowOrderNote Cash

        // AllowOrderNote Kitchen
        if (settingsService.getValue("switch_PrintNoteKitchen") == null) {
            AppData.allowOrderNoteKitchen = true;
            settingsService.insertOrUpdate("switch_PrintNoteKitchen", "true");
        } else
            AppData.allowOrderNoteKitchen = Boolean
                    .parseBoolean(settingsService.getValue("switch_PrintNoteKitchen"));
        // AllowOrderNote Kitchen

        SharedPreferences pref = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        pref.edit();
        // These values come only from SharedPreferences with the defaults given; the three sale
        // tax flags read here are overwritten just below whenever the settings store has their
        // keys.
        AppData.isPrintBusinessInfoCash = pref.getBoolean("switch_PrintBusinessInfoCash", false);
        AppData.printEngCharsCash = pref.getBoolean("switch_language", true);
        AppData.isPrintBusinessInfoKitchen = pref.getBoolean("switch_PrintBusinessInfoKitchen", false);
        AppData.printEngCharsKitchen = pref.getBoolean("switch_language_kitchen", true);
        AppData.useOrderContentCourierSMS = pref.getBoolean("switch_info_courier_sms", false);
        AppData.useOrderContentCustomerSMS = pref.getBoolean("switch_info_customer_sms", false);
        AppData.minusStokState = pref.getBoolean("switch_stockstate", false);
        AppData.isDoublePrintCash = pref.getBoolean("switch_double_print", false);
        AppData.isDoublePrintKitchen = pref.getBoolean("switch_double_print_kitchen", false);
        AppData.isDoublePrintCashWait = pref.getBoolean("switch_double_print_wait", false);
        AppData.isDoublePrintKitchenWait = pref.getBoolean("switch_double_print_kitchen_wait", false);
        AppData.isSaleTaxEnable = pref.getBoolean("switch_saletax", false);
        AppData.isSaleTaxAutomatic = pref.getBoolean("switch_saletax_autoadded", true);
        AppData.isSaleTaxDeletable = pref.getBoolean("switch_saletax_deletable", true);


        // Two decimal digits by default; a stored non-numeric value throws out of the method.
        if (settingsService.getValue("decimal_preference") != null)
            AppData.decimalDigits = Integer.parseInt(settingsService.getValue("decimal_preference"));
        else {
            AppData.decimalDigits = 2;
            settingsService.insertOrUpdate("decimal_preference", String.valueOf(2));
        }

        //for saletax
        if (settingsService.getValue("isSaleTaxEnable") != null) {
            // The settings store wins when the key exists. Otherwise the SharedPreferences value
            // is copied into the store, so a device with switch_saletax on and no key gets true
            // and stores "true", and from then on the store is the source.
            AppData.isSaleTaxEnable = Boolean
                    .parseBoolean(settingsService.getValue("isSaleTaxEnable"));
        } else {
            AppData.isSaleTaxEnable = pref.getBoolean("switch_saletax", false);
            if (AppData.isSaleTaxEnable)
                settingsService.insertOrUpdate("isSaleTaxEnable", "true");
            else
                settingsService.insertOrUpdate("isSaleTaxEnable", "false");
        }

        // Automatic sale tax follows the same copy-once rule but defaults to true when the
        // preference is missing.
        if (settingsService.getValue("isSaleTaxAutomatic") != null) {
            AppData.isSaleTaxAutomatic = Boolean.parseBoolean(settingsService.getValue("isSaleTaxAutomatic"));
        } else {
            AppData.isSaleTaxAutomatic = pref.getBoolean("switch_saletax_autoadded", true);
            if (AppData.isSaleTaxAutomatic)
                settingsService.insertOrUpdate("isSaleTaxAutomatic", "true");
            else
                settingsService.insertOrUpdate("isSaleTaxAutomatic", "false");
        }

        // Deletable sale tax also defaults to true and is copied into the store on first start.
        if (settingsService.getValue("isSaleTaxDeletable") != null) {
            AppData.isSaleTaxDeletable = Boolean.parseBoolean(settingsService.getValue("isSaleTaxDeletable"));
        } else {
            AppData.isSaleTaxDeletable = pref.getBoolean("switch_saletax_deletable", true);
            if (AppData.isSaleTaxDeletable)
                settingsService.insertOrUpdate("isSaleTaxDeletable", "true");
            else
                settingsService.insertOrUpdate("isSaleTaxDeletable", "false");
        }

        //googleAccount
        try {
            // The literal text "null" counts as absent, so the Firebase lookup runs again on each
            // start until a real account is stored. With no signed-in user the text "null" is
            // stored and kept in AppData.
            if (settingsService.getValue("GOOGLE_ACCOUNT") != null && !settingsService.getValue("GOOGLE_ACCOUNT").equals("null")) {
                AppData.googleAccount = settingsService.getValue("GOOGLE_ACCOUNT");
                log.info("LoginActivity -> GOOGLE_ACCOUNT-> getValue ->" + AppData.googleAccount);
            } else {
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                if (mAuth.getCurrentUser() != null) {
                    log.info("LoginActivity -> GOOGLE_ACCOUNT-> (1)");
                    AppData.googleAccount = mAuth.getCurrentUser().getEmail();
                } else {
                    log.info("LoginActivity -> GOOGLE_ACCOUNT-> (2)");
                    AppData.googleAccount = "null";
                }
                settingsService.insertOrUpdate("GOOGLE_ACCOUNT", AppData.googleAccount);
                log.info("LoginActivity -> GOOGLE_ACCOUNT-> insertOrUpdate ->" + AppData.googleAccount);
            }

        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }
        //googleAccount

        //if onlinerestaurantDomain is null
        AppData.onlinerestaurantDomain = settingsService.getValue("ONLINE_RESTAURANT_DOMAIN");
        // Re-read so the domain is non-null before the equals check below; an absent key becomes
        // an empty string.
        if (null == AppData.onlinerestaurantDomain) {
            AppData.onlinerestaurantDomain = "";
            settingsService.insertOrUpdate("ONLINE_RESTAURANT_DOMAIN", "");
        }

        try {
            if (settingsService.getValue("ONLINE_ORDERS") != null) {
                AppData.isOnlineOrderActive = settingsService.getValue(("ONLINE_ORDERS"));

                // An empty domain forces online orders off and stores "false", even when "true"
                // was stored.
                if (AppData.onlinerestaurantDomain.equals("")) {
                    AppData.isOnlineOrderActive = "false";
                    settingsService.insertOrUpdate("ONLINE_ORDERS", "false");
                }
            } else {
                AppData.isOnlineOrderActive = "false";
                settingsService.insertOrUpdate("ONLINE_ORDERS", "false");
            }
            log.info("LoginActivity -> ONLINE_ORDERS isOnlineOrderActive ->" + AppData.isOnlineOrderActive);
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        try {
            // This key also ends with a space; an absent count is stored as 0 while the in-memory
            // count keeps its previous value.
            if (settingsService.getValue("ONLINE_ORDER_COUNT ") != null)
                AppData.OnlineOrderCount = Integer.parseInt(settingsService.getValue("ONLINE_ORDER_COUNT "));
            else
                settingsService.insertOrUpdate("ONLINE_ORDER_COUNT ", String.valueOf(0));
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        // QR order type, size and table info each get a stored text default on first start.
        AppData.qrOrderType = settingsService.getValue("QR_ORDER_TYPE");
        if (null == AppData.qrOrderType) {
            AppData.qrOrderType = "ONLINE_TABLE_ORDER_SHOW_MENU";
            settingsService.insertOrUpdate("QR_ORDER_TYPE", AppData.qrOrderType);
        }

        AppData.qrSize = settingsService.getValue("QR_SIZE");
        if (null == AppData.qrSize) {
            AppData.qrSize = "A5";
            settingsService.insertOrUpdate("QR_SIZE", AppData.qrSize);
        }

        AppData.qrTableName = settingsService.getValue("QR_TABLE_INFO");
        if (null == AppData.qrTableName) {
            AppData.qrTableName = "QR_DONT_SHOW_TABLE_NAME";
            settingsService.insertOrUpdate("QR_TABLE_INFO", AppData.qrTableName);
        }

        // PrinterFontSizeCash
        AppData.printFontSizeCash = settingsService.getValue("PRINT_FONT_SIZE_CASH");
        // Both printer font sizes default to "TXT_NORMAL".
        if (null == AppData.printFontSizeCash) {
            AppData.printFontSizeCash = "TXT_NORMAL";
            settingsService.insertOrUpdate("PRINT_FONT_SIZE_CASH", AppData.printFontSizeCash);
        }

        AppData.printFontSizeKitchen = settingsService.getValue("PRINT_FONT_SIZE_KITCHEN");
        if (null == AppData.printFontSizeKitchen) {
            AppData.printFontSizeKitchen = "TXT_NORMAL";
            settingsService.insertOrUpdate("PRINT_FONT_SIZE_KITCHEN", AppData.printFontSizeKitchen);
        }

        // currency code
        try {
            // A stored currency code wins, and symbollocale is then replaced by whatever its own
            // key holds, overriding the symbol set at the top of the method. Otherwise the code
            // and symbol come from the locale currency, with the en_US currency as fallback, and
            // both are stored.
            if (settingsService.getValue("currencyCode") != null) {
                AppData.currencyCode = settingsService.getValue("currencyCode");
                AppData.symbollocale = settingsService.getValue("symbollocale");
            } else {
                try {
                    AppData.currencylocale = Currency.getInstance(Locale.getDefault());
                } catch (NullPointerException | IllegalArgumentException e) {
                    AppData.currencylocale = Currency.getInstance(new Locale("en", "US"));
                }
                AppData.symbollocale = AppData.currencylocale.getSymbol();
                AppData.currencyCode = AppData.currencylocale.getCurrencyCode();

                settingsService.insertOrUpdate("currencyCode", AppData.currencyCode);
                settingsService.insertOrUpdate("symbollocale", AppData.symbollocale);
            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }
        // end currency code

        // country code
        try {
            // When no country code is stored and a network is connected, SmsUtil.AsyncTaskGetLang
            // is started; AppData.countryCode is not assigned on that path here.
            if (settingsService.getValue("countryCode") != null) {
                AppData.countryCode = settingsService.getValue("countryCode");
            } else {
                // getActiveNetworkInfo returns null when no network is active, which the check
                // below handles by skipping the task.
                ConnectivityManager connectivityManager = (ConnectivityManager) AppData.mainApplication.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    new SmsUtil.AsyncTaskGetLang(activity, settingsService).execute();
                }

            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }
        // end country code

        String localeCountryCode = ResultKt.getDefaultCountryCode(ResultKt.getUserCountry(activity));

        // An empty or null restaurant country code is filled from the user's country and persisted
        // with the INIT action; a present code is left unchanged.
        if (AppData.restaurantData.getCountryCode() == null || AppData.restaurantData.getCountryCode().equals("")) {
            AppData.restaurantData.setCountryCode(localeCountryCode);
            service.update(AppData.restaurantData, Constants.DataOperationAction.INIT.getAction());
        }

        // Tablet orientation mode starts off and is stored as "false".
        if (settingsService.getValue("orientation_mode_tablet") != null)
            AppData.isTabletMode = Boolean.parseBoolean(settingsService.getValue("orientation_mode_tablet"));
        else {
            AppData.isTabletMode = false;
            settingsService.insertOrUpdate("orientation_mode_tablet", "false");
        }

        // city
        try {
            // The same language task is started again when city is absent, so on a first start
            // with both keys absent it can be started twice.
            if (settingsService.getValue("city") != null)
                AppData.city = settingsService.getValue("city");
            else {
                ConnectivityManager connectivityManager = (ConnectivityManager) AppData.mainApplication.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    new SmsUtil.AsyncTaskGetLang(activity, settingsService).execute();
                }
            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }
        // end city

        try {
            // With a stored default, its code is looked up in the selectable list and the lending
            // flag follows that type's enabled value; if no type matches, the flag keeps its
            // previous value.
            AppData.paymentTypeList = settingsService.getPaymentTypeListSelectable();
            if (settingsService.getValue("DEFAULT_PAYMENT_TYPE") != null) {
                AppData.payment_type = settingsService.getValue("DEFAULT_PAYMENT_TYPE");
                AppData.payment_code = settingsService.getPaymentTypeCode(AppData.payment_type);

                for (Payment_Type payment : AppData.paymentTypeList) {
                    if (payment.getId() == AppData.payment_code) {
                        // 3 marks a payment type that is recorded as debt
                        if (payment.getEnabled() == 3) {

                            AppData.isPaymentTypeLending = true;
                            settingsService.insertOrUpdate("isPaymentTypeLending", "true");

                        } else {

                            AppData.isPaymentTypeLending = false;
                            settingsService.insertOrUpdate("isPaymentTypeLending", "false");

                        }
                        break;
                    }
                }

            } else {
                // This branch uses the full payment type list, not the selectable one read above.
                ArrayList<Payment_Type> paymentTypeList = settingsService.getPaymentTypeList();
                if ("buposPlay".equals(Constants.FlavorType.REPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())
                        || "buposPlay".equals(Constants.FlavorType.WAITER.getDescription()) || "buposPlay".equals(Constants.FlavorType.KITCHEN.getDescription())) {
                    // For the listed flavors the first type in the list becomes the default with
                    // lending off; an empty list only sets lending off and stores no default.
                    if (!(paymentTypeList.size() > 0)) {

                        AppData.isPaymentTypeLending = false;
                        settingsService.insertOrUpdate("isPaymentTypeLending", "false");

                    } else {

                        AppData.payment_type = paymentTypeList.get(0).getName();
                        settingsService.insertOrUpdate("DEFAULT_PAYMENT_TYPE", AppData.payment_type);
                        AppData.payment_code = settingsService.getPaymentTypeCode(AppData.payment_type);
                        AppData.isPaymentTypeLending = false;
                        settingsService.insertOrUpdate("isPaymentTypeLending", "false");
                    }
                } else
                    for (Payment_Type p : paymentTypeList) {
                        // For the other flavors the first type with enabled 3 becomes the default
                        // and turns lending on; if none has it, nothing is stored.
                        if (p.getEnabled() == 3) {
                            AppData.payment_type = p.getName();
                            settingsService.insertOrUpdate("DEFAULT_PAYMENT_TYPE", AppData.payment_type);
                            AppData.payment_code = settingsService.getPaymentTypeCode(AppData.payment_type);

                            AppData.isPaymentTypeLending = true;
                            settingsService.insertOrUpdate("isPaymentTypeLending", "true");

                            break;
                        }
                    }
            }
        } catch (Throwable e) {
            logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
        }

        AppData.onlinerestaurantState = settingsService.getValue("ONLINE_RESTAURANT_STATE");
        // The online restaurant state starts as "Closed".
        if (null == AppData.onlinerestaurantState) {
            AppData.onlinerestaurantState = "Closed";
            settingsService.insertOrUpdate("ONLINE_RESTAURANT_STATE", "Closed");
        }

        // default font
        AppData.typeface = ResourcesCompat.getFont(activity, R.font.gothambold);

        // The waiter and kitchen switch is read only when "buposPlay" equals a REPOS flavor
        // description; it starts off.
        if ("buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) || "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())) {
            try {
                if (settingsService.getValue("WAITER_KITCHEN_ENABLED") != null) {
                    AppData.isWaiterKitchenEnabled = Boolean.parseBoolean(settingsService.getValue(
                            "WAITER_KITCHEN_ENABLED"));
                } else {
                    AppData.isWaiterKitchenEnabled = false;
                    settingsService.insertOrUpdate("WAITER_KITCHEN_ENABLED", String.valueOf(
                            false));
                }
            } catch (Throwable e) {
                logger.recordException("initDefaultSettings", Util.getErrorMsg(e), e);
            }
        }
    }

    /**
     * Loads thirteen notification flags in one try, so the first failure skips every flag after
     * it. InsertWaiter, UpdateWaiter, RequestWaiter, CompleteKitchen and WaiterRelated default to
     * false; the other eight default to true, and each default is stored when absent.
     */
    public final void initNotificationsForWaiterKitchen() {

        try {

            // start notificationOnInsertWaiter
            if (settingsService.getValue("notificationOnInsertWaiter") != null)
                AppData.notificationOnInsertWaiter = Boolean.parseBoolean(settingsService.getValue(
                        "notificationOnInsertWaiter"));
            else {
                // Waiter insert, update and request notifications start off.
                AppData.notificationOnInsertWaiter = false;
                settingsService.insertOrUpdate("notificationOnInsertWaiter",
                        "false");
            }
            // end notificationOnInsertWaiter

            // start notificationOnUpdateWaiter
            if (settingsService.getValue("notificationOnUpdateWaiter") != null)
                AppData.notificationOnUpdateWaiter = Boolean.parseBoolean(
                        settingsService.getValue(
                                "notificationOnUpdateWaiter"));
            else {
                AppData.notificationOnUpdateWaiter = false;
                settingsService.insertOrUpdate("notificationOnUpdateWaiter"
                        , "false");
            }
            // end notificationOnUpdateWaiter

            // start notificationOnRequestWaiter
            if (settingsService.getValue("notificationOnRequestWaiter") != null)
                AppData.notificationOnRequestWaiter = Boolean.parseBoolean(
                        settingsService.getValue(
                                "notificationOnRequestWaiter"));
            else {
                AppData.notificationOnRequestWaiter = false;
                settingsService.insertOrUpdate(
                        "notificationOnRequestWaiter", "false");
            }
            // end notificationOnRequestWaiter

            // start notificationOnReadyPartial
            if (settingsService.getValue("notificationOnReadyPartial") != null)
                AppData.notificationOnReadyPartial = Boolean.parseBoolean(
                        settingsService.getValue(
                                "notificationOnReadyPartial"));
            else {
                // Ready notifications, partial and full, start on.
                AppData.notificationOnReadyPartial = true;
                settingsService.insertOrUpdate("notificationOnReadyPartial"
                        , "true");
            }
            // end notificationOnReadyPartial

            // start notificationOnReadyAll
            if (settingsService.getValue("notificationOnReadyAll") != null)
                AppData.notificationOnReadyAll = Boolean.parseBoolean(settingsService.getValue(
                        "notificationOnReadyAll"));
            else {
                AppData.notificationOnReadyAll = true;
                settingsService.insertOrUpdate("notificationOnReadyAll",
                        "true");
            }
            // end notificationOnReadyAll

            // start notificationOnInsertKitchen
            if (settingsService.getValue("notificationOnInsertKitchen")
                    != null)
                AppData.notificationOnInsertKitchen = Boolean.parseBoolean(
                        settingsService.getValue(
                                "notificationOnInsertKitchen"));
            else {
                // Kitchen insert and update notifications start on, while kitchen completion below
                // starts off.
                AppData.notificationOnInsertKitchen = true;
                settingsService.insertOrUpdate(
                        "notificationOnInsertKitchen", "true");
            }

            // end notificationOnInsertKitchen

            // start notificationOnUpdateKitchen
            if (settingsService.getValue("notificationOnUpdateKitchen")
                    != null)
                AppData.notificationOnUpdateKitchen = Boolean.parseBoolean(
                        settingsService.getValue(
                                "notificationOnUpdateKitchen"));
            else {
                AppData.notificationOnUpdateKitchen = true;
                settingsService.insertOrUpdate(
                        "notificationOnUpdateKitchen", "true");
            }

            // end notificationOnUpdateKitchen

            // start notificationOnCompleteKitchen
            if (settingsService.getValue("notificationOnCompleteKitchen")
                    != null) {
                AppData.notificationOnCompleteKitchen = Boolean.parseBoolean(
                        settingsService.getValue(
                                "notificationOnCompleteKitchen"));
            } else {
                AppData.notificationOnCompleteKitchen = false;
                settingsService.insertOrUpdate(
                        "notificationOnCompleteKitchen", "false");
            }
            // end notificationOnCompleteKitchen

            // start notificationWaiterAll
            if (settingsService.getValue("notificationWaiterAll")
                    != null) {
                AppData.notificationWaiterAll = Boolean.parseBoolean(settingsService.getValue(
                        "notificationWaiterAll"));
            } else {
                // All-waiter notifications start on and related-waiter notifications start off.
                AppData.notificationWaiterAll = true;
                settingsService.insertOrUpdate("notificationWaiterAll",
                        "true");
            }
            // end notificationWaiterAll

            // start notificationWaiterRelated
            if (settingsService.getValue("notificationWaiterRelated")
                    != null) {
                AppData.notificationWaiterRelated = Boolean.parseBoolean(
                        settingsService.getValue(
                                "notificationWaiterRelated"));
            } else {
                AppData.notificationWaiterRelated = false;
                settingsService.insertOrUpdate("notificationWaiterRelated",
                        "false");
            }
            // end notificationWaiterRelated

            // start notificationWithSound
            if (settingsService.getValue("notificationWithSound") != null) {
                AppData.notificationWithSound = Boolean.parseBoolean(settingsService.getValue(
                        "notificationWithSound"));
            } else {
                // Sound, vibration and detail start on.
                AppData.notificationWithSound = true;
                settingsService.insertOrUpdate("notificationWithSound",
                        "true");
            }
            // end notificationWithSound

            // start notificationWithVibration
            if (settingsService.getValue("notificationWithVibration")
                    != null) {
                AppData.notificationWithVibration = Boolean.parseBoolean(
                        settingsService.getValue(
                                "notificationWithVibration"));
            } else {
                AppData.notificationWithVibration = true;
                settingsService.insertOrUpdate("notificationWithVibration",
                        "true");
            }
            // end notificationWithVibration

            // start notificationWithDetail
            if (settingsService.getValue("notificationWithDetail") != null) {
                AppData.notificationWithDetail = Boolean.parseBoolean(settingsService.getValue(
                        "notificationWithDetail"));
            } else {
                AppData.notificationWithDetail = true;
                settingsService.insertOrUpdate("notificationWithDetail",
                        "true");
            }
            // end notificationWithDetail

        } catch (Throwable e) {
            // Failures are recorded under this method's own name.
            String msg = Util.getErrorMsg(e);
            logger.recordException("initNotificationsForWaiterKitchen", msg, e);
        }
    }

    /**
     * Only four lookups are kept: the settings, restaurant data, payment and ad services. The
     * component is cast to DaggerAppComponent, so a component of another type throws
     * ClassCastException.
     */
    public final void inject() {
        // resolves the services from the application's Dagger graph
        DaggerAppComponent component = (DaggerAppComponent) AppData.mainApplication.component;
        settingsService = component.getSettingsService();
        component.getOrderService();
        service = component.getRestaurantDataService();
        component.getUserService();
        component.providegetPreferenceServiceProvider.get();
        component.getPlayStoreHistoryService();
        component.getRecordDbOperationService();
        component.providegetSubscriptionServiceProvider.get();
        paymentService = component.getPaymentService();
        component.getPrinterSelectionService();
        component.getTableService();
        component.getSurveyService();
        component.getRestaurantDataService();
        // Cast to the implementation class, so the provider must yield an AdSettingsServiceImpl.
        adSettingsService = (AdSettingsServiceImpl) component.providegetAdSettingsServiceProvider.get();
    }

    /**
     * Maps the stored SMS option: "1" gives true and "0" gives false. An absent key is seeded with
     * "1" and returns true, and any other text such as "yes" is rewritten as "1" and returns true.
     * On an exception an error toast is shown and the value reached so far is returned; the
     * activity is used only for that toast.
     */
    public final boolean restoreBoolConfigParameterEnableFromDB(Activity activity) {
        boolean value = true;
        try {
            String param = settingsService.getValue("CONFIG_PARAM_SMS_OPTION");
            if(param == null) {
                settingsService.insertOrUpdate("CONFIG_PARAM_SMS_OPTION", "1");
                log.info("Param is NULL so set to DEFAULT (true)");
                return true;
            }
            if (param.equals("1")) {
                settingsService.insertOrUpdate("CONFIG_PARAM_SMS_OPTION", "1");
            } else if(param.equals("0")) {
                value = false;
                settingsService.insertOrUpdate("CONFIG_PARAM_SMS_OPTION", "0");
            } else {
                settingsService.insertOrUpdate("CONFIG_PARAM_SMS_OPTION", "1");
                log.info("Param is UNKNOWN set to DEFAULT (true)");
            }
            log.info("Param(" + value + ") restored form DB");
        } catch (Throwable e) {
            showInitializeError(activity, e);
        }
        return value;
    }
    
    /**
     * The full screen (immersive) mode: "switch_full_screen_enable" in the "settings" preferences
     * file, where the admin, waiter and kitchen settings keep it. Off until set.
     */
    public final boolean restoreBoolConfigParameterFromDB(Activity activity) {
        return activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("switch_full_screen_enable", false);
    }

    /**
     * Same rule as the SMS option, but the stored text must be exactly "true" or "false": a stored
     * "TRUE" counts as unknown, is rewritten as "true" and returns true. The param argument is the
     * settings key to read and write.
     */
    public final boolean restoreBoolConfigParameterPaymentTypeFromDB(Activity activity, String param) {
        boolean value = true;
        try {
            // param is the settings key of a payment type switch
            String param_s = settingsService.getValue(param);
            if(param_s == null) {
                settingsService.insertOrUpdate(param, String.valueOf(true));
                log.info("Param is NULL so set to DEFAULT (true)");
                return true;
            }
            if (param_s.equals("true")) {
                settingsService.insertOrUpdate(param, String.valueOf(true));
            } else if(param_s.equals("false")) {
                value = false;
                settingsService.insertOrUpdate(param, String.valueOf(false));
            } else {
                settingsService.insertOrUpdate(param, String.valueOf(true));
                log.info("Param is UNKNOWN set to DEFAULT (true)");
            }
            log.info("Param(" + value + ") restored form DB");
        } catch (Throwable e) {
            showInitializeError(activity, e);
        }
        return value;
    }

    /**
     * A number is parsed and returned, so "10" gives 10. An absent key stores and returns 5, and
     * non-numeric text throws NumberFormatException, which shows the error toast and returns 5
     * without changing the stored value.
     */
    public final int restoreConfigParameterFromDB(Activity activity) {
        int value = 5;
        try {
            // max discount level for the cashier, default 5
            String param = settingsService.getValue("CASH_REGISTER_MAX_DISCOUNT_LEVEL");
            if(param == null) {
                settingsService.insertOrUpdate("CASH_REGISTER_MAX_DISCOUNT_LEVEL", Integer.toString(value));
                log.info("Param is NULL, set to DEFAULT (5)");
            } else {
                value = Integer.parseInt(param);
                log.info("Param(" + value + ") restored form DB");
            }
        } catch (Throwable e) {
            showInitializeError(activity, e);
            value = 5;
        }
        return value;
    }

    /**
     * The message includes the exception's message, which becomes the text "null" when the
     * exception has none; the same text goes to the toast and to the error log.
     */
    private static void showInitializeError(Activity activity, Throwable e) {
        String msg = "Initialize error. " + e.getMessage();
        Toasty.error(activity, msg, Toast.LENGTH_SHORT, true).show();
        log.error(msg);
    }

}
