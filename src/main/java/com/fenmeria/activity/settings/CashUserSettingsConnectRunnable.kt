/*
 * Connects to a Bluetooth printer over an insecure RFCOMM socket and records the result in AppData
 * and the settings store. Kind 0 handles the cash printer and any other value the kitchen printer.
 * The device must already be held in AppData when run is called. The socket it opens stays in
 * AppData. Success and failure reach the fragment's handler as empty messages 0 and 1, and that is
 * how the caller learns the outcome.
 */
package com.fenmeria.activity.settings

import com.fenmeria.model.AppData
import com.fenmeria.util.Util

import java.io.IOException

class CashUserSettingsConnectRunnable(
    private val fragment: CashUserSettingsFragment,
    private val kind: Int
) : Runnable {

    /**
     * Both branches run the same steps on different AppData fields; connect() blocks until the
     * link is made or fails.
     */
    override fun run() {
        when (kind) {

            0 -> {

                val mHandler = fragment.mHandler

                try {
                    AppData.mBluetoothDeviceCash.uuids
                    // The socket targets the service record UUID from Util, so the printer must
                    // offer that service.
                    val uuid = Util.getUUID()
                    AppData.mBluetoothSocketCash = AppData
                        .mBluetoothDeviceCash
                        .createInsecureRfcommSocketToServiceRecord(uuid)
                    // Discovery is cancelled before connect because an ongoing scan slows or
                    // breaks the RFCOMM connection.
                    AppData.mBluetoothAdapter.cancelDiscovery()
                    AppData.mBluetoothSocketCash.connect()

                    // The handler is told of success before the device name is stored and saved.
                    mHandler.sendEmptyMessage(0)

                    AppData.bluetoothprinterdiviceNameCash = AppData
                        .mBluetoothDeviceCash.name
                    // Only the name is written on success; the address fields are left as they
                    // were.
                    fragment.insertOrUpdate(
                        "CONFIG_PARAM_PRINTER_BLUETOOTH_NAME_CASH",
                        AppData.bluetoothprinterdiviceNameCash
                    )
                } catch (connectException: IOException) {
                    // On failure the socket is closed and the stored address, name and printer
                    // type are reset, so the cash printer reads as absent until a new device is
                    // chosen.
                    CashUserSettingsFragment.log.info("CouldNotConnectToSocket", connectException)
                    CashUserSettingsFragment.closeSocket(AppData.mBluetoothSocketCash)

                    AppData.bluetoothprinterdiviceaddressCash = ""
                    AppData.bluetoothprinterdiviceNameCash = ""
                    AppData.printerTypeCash = "NO Printer_Cash"

                    // A failure while saving the reset type is only logged, so message 1 is still
                    // sent below.
                    try {
                        fragment.insertOrUpdate("PRINTER_TYPE_CASH", "NO Printer_Cash")
                    } catch (e: Throwable) {
                        CashUserSettingsFragment.logger.recordException(
                            "onActivityResult",
                            Util.getErrorMsg(e),
                            e
                        )
                    }

                    mHandler.sendEmptyMessage(1)
                }
            }

            else -> {
                val mHandler = fragment.mHandler

                // Same sequence as the cash branch, using the kitchen device, socket and setting
                // keys.
                try {
                    AppData.mBluetoothDeviceKitchen.uuids
                    val uuid = Util.getUUID()
                    AppData.mBluetoothSocketKitchen = AppData
                        .mBluetoothDeviceKitchen
                        .createInsecureRfcommSocketToServiceRecord(uuid)
                    AppData.mBluetoothAdapter.cancelDiscovery()
                    AppData.mBluetoothSocketKitchen.connect()

                    mHandler.sendEmptyMessage(0)

                    AppData.bluetoothprinterdiviceNameKitchen = AppData
                        .mBluetoothDeviceKitchen.name
                    fragment.insertOrUpdate(
                        "CONFIG_PARAM_PRINTER_BLUETOOTH_NAME_KITCHEN",
                        AppData.bluetoothprinterdiviceNameKitchen
                    )
                } catch (connectException: IOException) {
                    // Failure resets the kitchen address, name and type to "NO Printer_Kitchen"
                    // and saves that type before message 1 is sent.
                    CashUserSettingsFragment.log
                        .info("CouldNotConnectToSocket", connectException)
                    CashUserSettingsFragment.closeSocket(AppData.mBluetoothSocketKitchen)

                    AppData.bluetoothprinterdiviceaddressKitchen = ""
                    AppData.bluetoothprinterdiviceNameKitchen = ""
                    AppData.printerTypeKitchen = "NO Printer_Kitchen"

                    try {
                        fragment.insertOrUpdate("PRINTER_TYPE_KITCHEN", "NO Printer_Kitchen")
                    } catch (e: Throwable) {
                        CashUserSettingsFragment.logger.recordException(
                            "onActivityResult",
                            Util.getErrorMsg(e),
                            e
                        )
                    }

                    mHandler.sendEmptyMessage(1)
                }
            }
        }
    }
}
