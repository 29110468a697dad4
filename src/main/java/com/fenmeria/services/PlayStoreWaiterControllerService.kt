package com.fenmeria.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The waiter subscription's former service (manifest entry). The subscription check moved to the
 * subscription worker (as ServiceUserActivity.onStart logs), so nothing starts it: the admin
 * screen only stops it when it still runs, and CreateAccountApiModelOutline4 takes it out of the
 * foreground.
 */
class PlayStoreWaiterControllerService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
