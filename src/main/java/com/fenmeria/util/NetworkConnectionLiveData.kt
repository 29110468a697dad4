package com.fenmeria.util

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.fenmeria.activity.AppBroadcastReceiver

/**
 * Whether the device is online, as live data: while observed, every connectivity change reaches
 * AppBroadcastReceiver (classId 8), which posts the new state.
 */
class NetworkConnectionLiveData(private val context: Context) : MutableLiveData<Boolean>() {

    val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val receiver = AppBroadcastReceiver(this, 8)

    @Suppress("DEPRECATION")
    override fun onActive() {
        super.onActive()
        ContextCompat.registerReceiver(
            context, receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onInactive() {
        super.onInactive()
        context.unregisterReceiver(receiver)
    }
}
