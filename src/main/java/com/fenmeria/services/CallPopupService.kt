package com.fenmeria.services

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.telephony.TelephonyManager
import android.widget.Toast
import com.fenmeria.dao.PlatformApiHelper
import com.fenmeria.model.AppData
import com.fenmeria.model.Customer

/**
 * The caller-ID service: started at login when the caller-ID setting is on, and by the cash
 * register settings once its phone permissions are granted; stopped by the cashier and admin
 * screens and the settings. While it runs, the number of an incoming call is looked up among the
 * customers, and a stored customer's name and number pop up. It binds no client.
 */
class CallPopupService : Service() {

    private val callReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE) != TelephonyManager.EXTRA_STATE_RINGING) {
                return
            }
            val customer = findCustomer(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) ?: return
            Toast.makeText(context, customer.name + "\n" + customer.phone, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate() {
        super.onCreate()
        PlatformApiHelper.registerCallPopupReceiver(this, callReceiver, IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
    }

    override fun onDestroy() {
        unregisterReceiver(callReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /**
         * The customer whose stored phone the calling number ends with, so that "+90 532 111 22 33"
         * finds the customer kept as "5321112233"; null for an unknown or hidden number.
         */
        @JvmStatic
        fun findCustomer(number: String?): Customer? {
            val digits = number.orEmpty().filter { it.isDigit() }
            if (digits.isEmpty()) {
                return null
            }
            return AppData.mainApplication.component.getCustomerService().customerListInfo.firstOrNull {
                val phone = it.phone.orEmpty().filter { c -> c.isDigit() }
                phone.isNotEmpty() && digits.endsWith(phone)
            }
        }
    }
}
