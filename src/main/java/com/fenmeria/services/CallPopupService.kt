package com.fenmeria.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The caller-ID service: started at login when the caller-ID setting is on, stopped by the
 * cashier and admin screens and the settings. It binds no client.
 */
class CallPopupService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
