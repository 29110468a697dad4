/*
 * Routes taps from settings and order dialogs to the matching work. It stores a chosen USB printer
 * or scale in AppData and the settings store, or opens an edit dialog for a payment type. It also
 * validates and saves an edited sale tax, asks to confirm a discount reset, or builds the online
 * ordering URL for a QR dialog. State lives in fields filled by whichever constructor is used, and
 * each onClick branch reads only its own set. Results flow out through AppData,
 * SettingsServiceImpl and the fragment or interactor methods they call.
 */
package com.fenmeria.activity.settings

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity

import com.bupos.R
import com.google.firebase.auth.FirebaseAuth
import com.fenmeria.activity.KitchenUserActivityClickListener
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityLogHelper
import com.fenmeria.activity.report.DialogCancelClickListener
import com.fenmeria.activity.tableorders.TableOrdersInteractor
import com.fenmeria.cloud.CreateAccountClickListener
import com.fenmeria.cloud.ServiceUtilApiHelper
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Payment_Type
import com.fenmeria.model.SaleTax
import com.fenmeria.model.TableModel
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.ReviewRatingClickListener
import com.fenmeria.util.Util
import com.fenmeria.util.printer.USBPrinter
import com.fenmeria.util.printer.UsbReceiverCash
import com.fenmeria.util.printer.UsbRecieverKitchen
import com.fenmeria.util.scale.ScaleHelper

import java.util.HashMap
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Handles a choice from one of several list dialogs, picked by kind: 0 kitchen USB printer, 1
 * payment type edit, 2 cash USB printer, any other value USB scale. map is keyed by the tapped
 * list index.
 *
 * One listener serves three dialogs, and the constructor used sets classId. 0 saves an edited sale
 * tax, 1 asks to confirm a discount reset, and 2 opens the online order QR dialog. Each branch
 * uses only the fields its own constructor sets and asserts them with !!.
 * The two onClick methods dispatch separately: the dialog one on kind, the view one on classId.
 */
class CashUserSettingsDialogClickListener : DialogInterface.OnClickListener, android.view.View.OnClickListener {
    /**
     * Set by the first two constructors; the QR constructor leaves it uninitialized.
     */
    private lateinit var fragment: CashUserSettingsFragment
    /**
     * Set only by the first constructor; the dialog onClick looks devices and payment types up in
     * it by list index.
     */
    private lateinit var map: HashMap<Any?, *>
    /**
     * Only the first constructor sets it.
     */
    private var kind: Int = 0
    /**
     * Set by the discount and QR constructors; the tax constructor leaves it null.
     */
    private var interactor: TableOrdersInteractor? = null
    private var _menuName: EditText? = null
    private var _menuRateValue: EditText? = null
    private var _selected: SaleTax? = null
    private var _selectedType: AtomicInteger? = null
    /**
     * Set by all three view-click constructors. The tax edit dismisses it on save, the discount
     * reset passes it on to the confirm listener, and the QR branch dismisses it after showing the
     * code.
     */
    private var dialog: AlertDialog? = null
    /**
     * Only the tax edit constructor sets it; it is dismissed after dialog once the tax is saved.
     */
    private var dialog2: AlertDialog? = null
    private var classId: Int = 0

    /**
     * Constructor for list-dialog choices: kind selects the branch of the dialog onClick and map
     * holds the listed items.
     */
    constructor(fragment: CashUserSettingsFragment, map: HashMap<Any?, *>, kind: Int) {
        this.fragment = fragment
        this.map = map
        this.kind = kind
    }

    /**
     * index is the tapped row and is boxed to an Int key for the map, so entries must be keyed by
     * Integer position for lookups to hit.
     */
    override fun onClick(dialog: DialogInterface, index: Int) {
        when (kind) {

            // Kitchen USB printer chosen (showUSBDialogKitchen)
            0 -> {
                // This branch needs an entry at the index; a null entry fails at the !! on its
                // next use.
                val usbDevice = map[index] as UsbDevice?

                fragment.mUsbManager =
                    fragment.activity!!.getSystemService(Context.USB_SERVICE) as UsbManager
                // The device and its ids are kept in AppData, and the ids are also written to
                // settings as decimal strings, e.g. vendor 1155 becomes "1155".
                AppData.usbPrinterKitchen = usbDevice
                AppData.usbKitchenProductId = usbDevice!!.productId
                AppData.usbKitchenVendorId = usbDevice.vendorId

                (fragment.settingsService as SettingsServiceImpl)
                    .insertOrUpdate(
                        "usbKitchenProductId",
                        AppData.usbKitchenProductId.toString()
                    )
                (fragment.settingsService as SettingsServiceImpl)
                    .insertOrUpdate(
                        "usbKitchenVendorId",
                        AppData.usbKitchenVendorId.toString()
                    )

                // The same device is also saved to shared preferences through the kitchen receiver
                // helper.
                UsbRecieverKitchen(0)
                    .saveToSharedPreferences(usbDevice, fragment.activity)

                try {
                    // An existing kitchen receiver is unregistered from the application context
                    // and the field is set to null, so a later pass does not unregister it twice.
                    if (fragment.mUsbKitchenReceiver != null) {
                        AppData.mainApplication
                            .unregisterReceiver(fragment.mUsbKitchenReceiver!!)
                        fragment.mUsbKitchenReceiver = null
                    }
                } catch (e: Exception) {
                    // An unregister failure is only logged, so the printer is still initialized
                    // below.
                    LoginActivityLogHelper.logError(
                        e,
                        StringBuilder("CashUserSettingsFragment -> showUSBDialogKitchen -> "),
                        CashUserSettingsFragment.log
                    )
                }

                // Initializes the printer with the UsbManager fetched above and the label Kitchen.
                USBPrinter.getInstance(fragment.mUsbManager, fragment.activity)
                    .initPrinter(fragment.activity, "Kitchen")
            }

            // Edit the chosen payment type
            1 -> {
                // The payment type at the tapped row; its name fills the edit field, and it is
                // handed to the OK listener together with the field and the dialog.
                val rdata = map[index] as Payment_Type?

                val builder = AlertDialog.Builder(
                    fragment.activity!!,
                    R.style.AlertDialogTheme
                )

                val inflater = LayoutInflater.from(fragment.activity)
                val customLayout = inflater.inflate(R.layout.dialog_1edittext_2button, null)
                builder.setView(customLayout)

                val title = TextView(fragment.activity)
                title.text = LoginActivity.getStringResources()
                    .getString(R.string.paymenttypesedit)
                title.gravity = Gravity.CENTER
                title.textSize = 18f
                title.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                )
                // The custom typeface is applied only on API 26 and later; older devices keep the
                // default title font.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    title.setTypeface(
                        ServiceUtilApiHelper.createTypeface(
                            LoginActivity.getStringResources()
                        ),
                        Typeface.BOLD
                    )
                }
                builder.setCustomTitle(title)

                val txtMealCategory =
                    customLayout.findViewById<EditText>(R.id.txtMealCategory)
                txtMealCategory.setText(rdata!!.name)

                val btn_ok =
                    customLayout.findViewById<Button>(R.id.confirm_button)
                val btn_cancel =
                    customLayout.findViewById<Button>(R.id.cancel_button)
                btn_ok.text = LoginActivity.getStringResources()
                    .getString(R.string.ok)
                btn_cancel.text = LoginActivity.getStringResources()
                    .getString(R.string.cancel)

                // The dialog is created before the buttons are wired because both button listeners
                // receive it.
                val dialog = builder.create()
                btn_ok.setOnClickListener(
                    ReviewRatingClickListener(
                        fragment,
                        txtMealCategory,
                        rdata,
                        dialog,
                        9
                    )
                )
                btn_cancel.setOnClickListener(DialogCancelClickListener(dialog, 16))
                dialog.show()
            }

            // Cash USB printer chosen (showUSBDialogCash)
            2 -> {
                // Same steps as the kitchen branch with the cash fields, keys and receiver; here
                // any Throwable from unregistering is recorded through the fragment logger.
                val usbDevice = map[index] as UsbDevice?

                fragment.mUsbManager =
                    fragment.activity!!.getSystemService(Context.USB_SERVICE) as UsbManager
                AppData.usbPrinterCash = usbDevice
                AppData.usbCashProductId = usbDevice!!.productId
                AppData.usbCashVendorId = usbDevice.vendorId

                (fragment.settingsService as SettingsServiceImpl)
                    .insertOrUpdate(
                        "usbCashProductId",
                        AppData.usbCashProductId.toString()
                    )
                (fragment.settingsService as SettingsServiceImpl)
                    .insertOrUpdate(
                        "usbCashVendorId",
                        AppData.usbCashVendorId.toString()
                    )

                UsbReceiverCash(0)
                    .saveToSharedPreferences(usbDevice, fragment.activity)

                try {
                    if (fragment.mUsbCashReceiver != null) {
                        AppData.mainApplication
                            .unregisterReceiver(fragment.mUsbCashReceiver!!)
                        fragment.mUsbCashReceiver = null
                    }
                } catch (e: Throwable) {
                    CashUserSettingsFragment.logger.recordException(
                        "showUSBDialogCash",
                        Util.getErrorMsg(e),
                        e
                    )
                }

                USBPrinter.getInstance(fragment.mUsbManager, fragment.activity)
                    .initPrinter(fragment.activity, "Cash")
            }

            // USB scale chosen
            else -> {
                val log = CashUserSettingsFragment.log
                // Unlike the printer branches, a missing entry is logged and the click ends
                // without touching AppData.
                val selectedDevice = map[index] as UsbDevice? ?: run {
                    log.error("No USB device found for index: {}", index)
                    return
                }

                // requireActivity throws if the fragment is detached; the nullable cast lets a
                // missing service be logged instead.
                val usbManager = fragment.requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager?
                if (usbManager == null) {
                    log.error("UsbManager is NULL!")
                } else {
                    fragment.mUsbManager = usbManager

                    AppData.usbScale = selectedDevice
                    AppData.usbScaleProductId = selectedDevice.productId
                    AppData.usbScaleVendorId = selectedDevice.vendorId

                    // Ids are logged in hex, e.g. a vendor id of 1155 prints as 483.
                    log.info(
                        "AppData initialized with VID: {}, PID: {}",
                        Integer.toHexString(AppData.usbScaleVendorId),
                        Integer.toHexString(AppData.usbScaleProductId)
                    )

                    // One ScaleHelper is kept in AppData and reused across choices; init runs on
                    // every choice, whether the helper is new or reused.
                    if (AppData.scaleHelper == null) {
                        log.info("scaleHelper is NULL. Creating new instance.")
                        AppData.scaleHelper = ScaleHelper(fragment.requireActivity())
                    } else {
                        log.info("scaleHelper already exists. Reusing it.")
                    }

                    AppData.scaleHelper.init()
                }
            }
        }
    }

    /**
     * Tax edit constructor: dialog holds the name and rate fields, and dialog2 is the parent list,
     * which is also closed after a save.
     */
    constructor(fragment: CashUserSettingsFragment, menuName: EditText, menuRateValue: EditText, selected: SaleTax?, selectedType: AtomicInteger, dialog: AlertDialog?, dialog2: AlertDialog) {
        this.classId = 0
        this.fragment = fragment
        this._menuName = menuName
        this._menuRateValue = menuRateValue
        this._selected = selected
        this._selectedType = selectedType
        this.dialog = dialog
        this.dialog2 = dialog2
    }

    /**
     * Discount reset constructor; the fields it sets are passed on unchanged to the confirm
     * listener.
     */
    constructor(interactor: TableOrdersInteractor, activity: FragmentActivity?, _discountNameParam: EditText?, _discountRateParam: EditText?, loyverseSpinner: EditText?, listener: TableOrdersInteractor.OnProcessFinishedListener, dialog: AlertDialog?) {
        this.classId = 1
        this.interactor = interactor
        this._discountNameParam = _discountNameParam
        this._discountRateParam = _discountRateParam
        this.activity = activity
        this.loyverseSpinner = loyverseSpinner
        this.listener = listener
        this.dialog = dialog
    }

    /**
     * QR constructor; isTableOrderVisible is a holder that the click fills with the FirebaseAuth
     * instance.
     */
    constructor(interactor: TableOrdersInteractor, isTableOrderVisible: AtomicReference<FirebaseAuth>, selectTableOnline: LinearLayout?, hashmapTables: HashMap<*, *>, spinnerSelectTableOnline: Spinner?, activity: FragmentActivity?, mDialog: AlertDialog?) {
        this.classId = 2
        this.interactor = interactor
        this.isTableOrderVisible = isTableOrderVisible
        this.selectTableOnline = selectTableOnline
        this.activity = activity
        this.hashmapTables = hashmapTables
        this.dialog = mDialog
        this.spinnerSelectTableOnline = spinnerSelectTableOnline
    }
    override fun onClick(view: android.view.View) {
        when (classId) {
            0 -> {
                // flag gathers every failed check, so all field errors show together and the save
                // is skipped.
                var flag = false
                // check if empty or zero
                if (_menuName!!.text.toString() == "") {
                    _menuName!!.error = LoginActivity.getStringResources().getText(R.string.hintmenuDesc)
                    flag = true
                }
                // The rate is rejected when blank or exactly "0"; other spellings such as "0.0"
                // pass this check.
                if (_menuRateValue!!.text.toString() == "") {
                    _menuRateValue!!.error = LoginActivity.getStringResources().getText(R.string.hintRate)
                    flag = true
                } else {
                    if (_menuRateValue!!.text.toString() == "0") {
                        _menuRateValue!!.error = LoginActivity.getStringResources().getText(R.string.hintRate2)
                        flag = true
                    }
                }
                // check duplication of tax name.
                val saleTaxList = (fragment!!.settingsService as SettingsServiceImpl).saleTaxList
                // The selected tax's own entry is removed first, so keeping its current name is
                // not reported as a duplicate. Breaking right after remove ends the loop before
                // the iterator moves over the changed list.
                for (rateIndex in saleTaxList) {
                    if (_selected!!.name == rateIndex.name) {
                        saleTaxList.remove(rateIndex)
                        break
                    }
                }
                // Names are compared exactly, so "VAT" and "vat" count as different taxes.
                for (rateIndex in saleTaxList) {
                    if (_menuName!!.text.toString() == rateIndex.name) {
                        _menuName!!.error = LoginActivity.getStringResources().getText(R.string.saletaxDescError)
                        flag = true
                        break
                    }
                }


                if (!flag) {
                    // The selected SaleTax is changed in place and then written to the local
                    // database; the rate text must parse as a double, e.g. "7.5" gives 7.5.
                    val tax = _selected
                    tax!!.name = _menuName!!.text.toString()
                    tax.percent = java.lang.Double.parseDouble(_menuRateValue!!.text.toString())
                    tax.type = _selectedType!!.get()

                    val saleTaxService = fragment!!.settingsService as SettingsServiceImpl?
                    saleTaxService!!.updateSaleTax(tax, Constants.DataOperationAction.LOCALDB.action)
                    // The edit dialog closes, the fragment reloads and reselects the taxes, then
                    // the parent dialog closes.
                    dialog!!.dismiss()
                    fragment!!.configDefaultSaleTaxes()
                    fragment!!.selectSaleTax()
                    dialog2!!.dismiss()
                }
            }
            1 -> {
                interactor!!.log.debug("Button.setOnClickListener:showDiscountDialog->btnResetDiscount")
                interactor!!.log.info("CashRegisterQuickOrder-> showDiscountDialog-> btnResetDiscount.setOnClickListener")
                // Builds a confirm/cancel dialog; the confirm listener receives both the new
                // dialog and the original one.
                val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogTheme)
                val popUpDiscountView = activity!!.layoutInflater.inflate(R.layout.dialog_2button, null)
                builder.setView(popUpDiscountView)
                val renameDialogTxtView = popUpDiscountView.findViewById<TextView>(R.id.txtMessage)
                val yesRenameClassBtn = popUpDiscountView.findViewById<Button>(R.id.confirm_button)
                val cancelRenameClassBtn = popUpDiscountView.findViewById<Button>(R.id.cancel_button)
                renameDialogTxtView.text = LoginActivity.getStringResources().getString(R.string.Message1)
                yesRenameClassBtn.text = LoginActivity.getStringResources().getString(R.string.ok)
                cancelRenameClassBtn.text = LoginActivity.getStringResources().getString(R.string.cancel)
                val dialog2 = builder.create()

                yesRenameClassBtn.setOnClickListener(CreateAccountClickListener(interactor!!, _discountNameParam!!, _discountRateParam!!,
                        loyverseSpinner!!, activity!!,
                        listener!!, dialog2, dialog!!, 4))

                cancelRenameClassBtn.setOnClickListener(KitchenUserActivityClickListener(24, interactor, dialog2))

                dialog2.show()

            }
            else -> {

                Locale.getDefault().language
                // The shared reference is filled with the FirebaseAuth instance; when no user is
                // signed in the whole branch does nothing and shows no message.
                isTableOrderVisible!!.set(FirebaseAuth.getInstance())
                if (isTableOrderVisible!!.get().currentUser != null) {

                    // The stored domain replaces AppData's copy only when the setting exists;
                    // otherwise the earlier value stays.
                    if ((interactor!!.settingsService as SettingsServiceImpl).getValue("ONLINE_RESTAURANT_DOMAIN") != null) {
                        AppData.onlinerestaurantDomain = (interactor!!.settingsService as SettingsServiceImpl).getValue("ONLINE_RESTAURANT_DOMAIN")
                    }

                    // A table QR is built only when the table selector is visible and the QR order
                    // type is ONLINE_TABLE_ORDER_OPEN; otherwise a menu QR is built.
                    if (selectTableOnline!!.visibility == android.view.View.VISIBLE && AppData.qrOrderType == "ONLINE_TABLE_ORDER_OPEN") {
                        if ((AppData.onlinerestaurantDomain != null) && AppData.onlinerestaurantDomain != "" && isTableOrderVisible!!.get().currentUser != null) {
                            // The table is looked up by the spinner's selected position, so
                            // hashmapTables must be keyed by that position.
                            var  selectTableOnline = (hashmapTables as Map<Any?, *>)[spinnerSelectTableOnline!!.selectedItemPosition] as TableModel?

                            if(selectTableOnline!=null) {
                                val url = if (AppData.isDevUser) {
                                    if (Constants.FlavorType.BUPOS.description == "buposPlay"
                                            || Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay") {
                                            "https://" + AppData.onlinerestaurantDomain.replace(".retailhub.example", "").replace("www.", "") + ".dev.retailhub.example/table/" + selectTableOnline.tableId

                                    } else {
                                        "https://" + AppData.onlinerestaurantDomain.replace(".orderhub.example", "").replace("www.", "") + ".dev.orderhub.example/table/" + selectTableOnline.tableId
                                    }
                                } else {
                                    "https://" + AppData.onlinerestaurantDomain.replace("www.", "") + "/table/" + selectTableOnline.tableId
                                }

                                // QR_ORDER_TYPE is reloaded from settings after the URL is built
                                // and before the QR dialog opens.
                                AppData.qrOrderType = (interactor!!.settingsService as SettingsServiceImpl).getValue("QR_ORDER_TYPE")

                                interactor!!.showDialogTableOrderQr(activity!!, url, selectTableOnline)
                             }

                            (this.dialog)!!.dismiss()
                            // Returning here skips the domain warning; when no table exists at
                            // that position, the dialog still closes and no QR is shown.
                            return
                        }
                    } else {
                        if (AppData.onlinerestaurantDomain != null && AppData.onlinerestaurantDomain != "" && isTableOrderVisible!!.get().currentUser != null) {
                            var url: String

                            // The table at the spinner's position; with no table stored the
                            // spinner has no position, and the menu QR is shown with no table name.
                            var  selectTableOnline = (hashmapTables as Map<Any?, *>)[spinnerSelectTableOnline!!.selectedItemPosition] as TableModel?
                                    ?: TableModel().apply { tableName = "" }

                            // Menu URLs use the same domain rewriting as table URLs but end in
                            // /menu/ with no table id.
                            if (AppData.isDevUser) {
                                 url = if (Constants.FlavorType.BUPOS.description == "buposPlay"
                                            || Constants.FlavorType.BUPOS_PLAY_STORE.description == "buposPlay") {
                                        "https://" + AppData.onlinerestaurantDomain.replace(".retailhub.example", "").replace("www.", "") + ".dev.retailhub.example/menu/"
                                    } else {
                                        "https://" + AppData.onlinerestaurantDomain.replace(".orderhub.example", "").replace("www.", "") + ".dev.orderhub.example/menu/"
                                    }
                            } else {
                                url = "https://" + AppData.onlinerestaurantDomain.replace("www.", "") + "/menu/"
                            }

                            AppData.qrOrderType = (interactor!!.settingsService as SettingsServiceImpl).getValue("QR_ORDER_TYPE")
                            interactor!!.showDialogTableOrderQr(activity!!, url, selectTableOnline)
                           (this.dialog)!!.dismiss()
                            return
                        }
                    }
                    // Reached only when a user is signed in but no usable domain is stored.
                    Toast.makeText(activity, LoginActivity.getStringResources().getString(R.string.onlineMarketdomainalert), Toast.LENGTH_SHORT).show()

                }
            }
        }

    }

    /**
     * Set only by the discount constructor, which forwards them to the confirm listener.
     */
    private var _discountNameParam: EditText? = null
    private var _discountRateParam: EditText? = null
    /**
     * Set by the discount and QR constructors; the tax constructor leaves it null.
     */
    private var activity: FragmentActivity? = null
    private var loyverseSpinner: EditText? = null
    /**
     * Set only by the discount constructor and forwarded to the confirm listener.
     */
    private var listener: TableOrdersInteractor.OnProcessFinishedListener? = null
    /**
     * Fields from here down are set only by the QR constructor.
     */
    private var isTableOrderVisible: AtomicReference<FirebaseAuth>? = null
    private var selectTableOnline: LinearLayout? = null
    private var hashmapTables: HashMap<*, *>? = null
    private var spinnerSelectTableOnline: Spinner? = null
}
