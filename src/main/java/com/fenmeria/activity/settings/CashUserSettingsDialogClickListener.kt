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
import android.widget.TextView

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityLogHelper
import com.fenmeria.activity.report.ReportDismissClickListener
import com.fenmeria.cloud.ServiceUtilApiHelper
import com.fenmeria.model.AppData
import com.fenmeria.model.Payment_Type
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.PaymentTypeSaveClickListener
import com.fenmeria.util.Util
import com.fenmeria.util.printer.USBPrinter
import com.fenmeria.util.printer.UsbReceiverCash
import com.fenmeria.util.printer.UsbRecieverKitchen
import com.fenmeria.util.scale.ScaleHelper

import java.util.HashMap

/**
 * Handles a choice from one of several list dialogs, picked by kind: 0 kitchen USB printer, 1
 * payment type edit, 2 cash USB printer, any other value USB scale. map is keyed by the tapped
 * list index.
 */
class CashUserSettingsDialogClickListener(
    private val fragment: CashUserSettingsFragment,
    private val map: HashMap<Any?, *>,
    private val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, index: Int) {
        when (kind) {

            // Kitchen USB printer chosen (showUSBDialogKitchen)
            0 -> {
                // A missing key gives null here, and the !! below then throws
                // NullPointerException. Only the scale branch checks for null and returns.
                val usbDevice = map[index] as UsbDevice?

                fragment.mUsbManager =
                    fragment.activity!!.getSystemService(Context.USB_SERVICE) as UsbManager?
                AppData.usbPrinterKitchen = usbDevice
                // The product and vendor IDs go into both AppData and the settings store (as
                // decimal strings), so the two always hold the same pair.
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

                UsbRecieverKitchen(0)
                    .saveToSharedPreferences(usbDevice, fragment.activity)

                // The old receiver is unregistered and cleared before the printer is initialised.
                // A failed unregister is logged and does not stop the setup below. This branch
                // catches only Exception, unlike the cash branch.
                try {
                    if (fragment.mUsbKitchenReceiver != null) {
                        AppData.mainApplication
                            .unregisterReceiver(fragment.mUsbKitchenReceiver!!)
                        fragment.mUsbKitchenReceiver = null
                    }
                } catch (e: Exception) {
                    LoginActivityLogHelper.logError(
                        e,
                        StringBuilder("CashUserSettingsFragment -> showUSBDialogKitchen -> "),
                        CashUserSettingsFragment.log
                    )
                }

                // Runs last, after mUsbManager and the AppData device fields have been set above.
                USBPrinter.getInstance(fragment.mUsbManager, fragment.activity)
                    .initPrinter(fragment.activity, "Kitchen")
            }

            // Edit the chosen payment type
            1 -> {
                // A null entry makes the !! on rdata throw before the dialog is shown.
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
                // The bold custom typeface is applied only on API 26 (O) and later. Older versions
                // keep the default typeface at 18sp.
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

                // The dialog is created before the buttons are wired, because both listeners take
                // it as an argument.
                val dialog = builder.create()
                btn_ok.setOnClickListener(
                    PaymentTypeSaveClickListener(
                        fragment,
                        txtMealCategory,
                        rdata,
                        dialog,
                        9
                    )
                )
                btn_cancel.setOnClickListener(ReportDismissClickListener(dialog, 16))
                dialog.show()
            }

            // Cash USB printer chosen (showUSBDialogCash)
            2 -> {
                val usbDevice = map[index] as UsbDevice?

                fragment.mUsbManager =
                    fragment.activity!!.getSystemService(Context.USB_SERVICE) as UsbManager?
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
                // With no device at this index, nothing is changed: no manager, no AppData fields,
                // no scale init.
                val selectedDevice = map[index] as UsbDevice? ?: run {
                    log.error("No USB device found for index: {}", index)
                    return
                }

                // requireActivity throws IllegalStateException when the fragment is detached,
                // where the other branches throw from activity!!.
                val usbManager = fragment.requireActivity().getSystemService(Context.USB_SERVICE) as UsbManager?
                if (usbManager == null) {
                    log.error("UsbManager is NULL!")
                } else {
                    fragment.mUsbManager = usbManager

                    AppData.usbScale = selectedDevice
                    AppData.usbScaleProductId = selectedDevice.productId
                    AppData.usbScaleVendorId = selectedDevice.vendorId

                    // IDs are logged in hex, e.g. vendor ID 1234 logs as "4d2".
                    log.info(
                        "AppData initialized with VID: {}, PID: {}",
                        Integer.toHexString(AppData.usbScaleVendorId),
                        Integer.toHexString(AppData.usbScaleProductId)
                    )

                    // One ScaleHelper is kept in AppData and reused across selections. init() runs
                    // on every selection, whether the helper is new or reused.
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
}
