package com.fenmeria.services

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import com.fenmeria.activity.AppBroadcastReceiver
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.dao.PlatformApiHelper
import com.fenmeria.model.AppData
import com.fenmeria.util.LoggerUtil
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.Date

/**
 * Watches the licence: while it runs, every minute's time tick and every clock or time zone
 * change reach AppBroadcastReceiver (classId 7), which reloads the licence and payment state and
 * tells the screens when it is about to expire or has expired.
 */
class PaymentExpireService : Service() {

    lateinit var paymentService: PaymentServiceImpl
    lateinit var settingsService: SettingsService

    private var receiver: AppBroadcastReceiver? = null

    override fun onCreate() {
        super.onCreate()
        val component = AppData.mainApplication.component as DaggerAppComponent
        paymentService = component.paymentService as PaymentServiceImpl
        settingsService = component.settingsService
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED)
        receiver = AppBroadcastReceiver(this, 7)
        PlatformApiHelper.registerPaymentExpireReceiver(this, receiver, filter)
    }

    override fun onDestroy() {
        receiver?.let { unregisterReceiver(it) }
        receiver = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(PaymentExpireService::class.java)

        @JvmField
        val logger = LoggerUtil(PaymentExpireService::class.java)

        /** The time the licence dates are compared with (TrueTime's; here this machine's clock). */
        @JvmStatic
        val trueTime: Date
            get() = Date()
    }
}
