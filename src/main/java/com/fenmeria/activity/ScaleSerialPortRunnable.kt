package com.fenmeria.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.fenmeria.model.AppData
import com.fenmeria.util.scale.SerialUsbService
import com.fenmeria.util.scale.UsbSerialPort
import java.util.concurrent.Executors

/**
 * Work started on its own thread; classId picks it. 1: open the USB scale's serial port on the
 * SerialUsbService's connection and read it, handing each reading to the scale observers on the
 * main thread (AppData.futureScale runs the reading).
 */
class ScaleSerialPortRunnable(private val target: Any, private val classId: Int) : Runnable {

    override fun run() {
        when (classId) {
            1 -> {
                val service = target as SerialUsbService
                val port = UsbSerialPort(AppData.usbScale, service.connection)
                if (!port.open(BAUD_RATE)) {
                    val notWorking = Intent("com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING")
                    notWorking.setPackage(service.packageName)
                    service.sendBroadcast(notWorking)
                    return
                }
                service.serialPort = port
                service.serialPortConnected = true
                val ready = Intent("com.felhr.connectivityservices.USB_READY")
                ready.setPackage(service.packageName)
                service.sendBroadcast(ready)
                val main = Handler(Looper.getMainLooper())
                val executor = Executors.newSingleThreadExecutor()
                AppData.futureScale = executor.submit {
                    port.readLoop { data ->
                        val reading = String(data)
                        main.post {
                            for (observer in ArrayList(AppData.mScaleObserver)) {
                                observer.onDataChanged(reading)
                            }
                        }
                    }
                }
                executor.shutdown()
            }
        }
    }

    companion object {
        /** Line speed of the scale's serial port. */
        const val BAUD_RATE = 9600
    }
}
