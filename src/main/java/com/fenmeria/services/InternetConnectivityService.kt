package com.fenmeria.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The connectivity watcher the cashier and admin screens stop when they are destroyed. The app
 * starts it nowhere; it binds no client.
 */
class InternetConnectivityService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
