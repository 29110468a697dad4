package com.fenmeria.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the screens that watch for an idle cash register (cashier, admin/service, online
 * settings). onCreate hands over to OnCreateWithIdleState; touches stamp AppData.lastClickTime
 * and the screen-saver timer tasks compare against it. startIdleState is each screen's reaction
 * to the idle state.
 */
abstract class IdleStateCheckFragmentAppCompactActivity : AppCompatActivity() {

    /** A runnable that calls startIdleState, kept while the screen is shown. */
    var idleStateRef: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OnCreateWithIdleState(savedInstanceState)
    }

    abstract fun OnCreateWithIdleState(savedInstanceState: Bundle?)

    abstract fun startIdleState()

    /** Drops the pending idle-state runnable, so no idle reaction runs for this screen. */
    fun clearIdleStateRef() {
        idleStateRef = null
    }
}
