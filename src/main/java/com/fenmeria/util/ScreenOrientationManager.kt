package com.fenmeria.util

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources

/**
 * Applies the "switch_screen_orientation" setting (settings preferences, on by default): on, the
 * screen turns freely and the tablet layouts are used; off, it stays in landscape.
 */
object ScreenOrientationManager {

    @JvmField
    var isScreenSetForTablet: Boolean = true

    @JvmStatic
    fun setScreenOrientaion(activity: Activity) {
        val free = activity.getSharedPreferences("settings", Context.MODE_PRIVATE)
            .getBoolean("switch_screen_orientation", true)
        isScreenSetForTablet = free
        // The screen's diagonal in inches, measured once; the screens compare it with
        // AppData.screenSizeLimit to pick their small or large layouts.
        if (com.fenmeria.model.AppData.screenSize == null) {
            val dm = activity.resources.displayMetrics
            val x = Math.pow(dm.widthPixels.toDouble() / dm.xdpi, 2.0)
            val y = Math.pow(dm.heightPixels.toDouble() / dm.ydpi, 2.0)
            com.fenmeria.model.AppData.screenSize = Math.sqrt(x + y)
        }
        activity.requestedOrientation =
            if (free) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /** A phone-sized screen: its smallest side is under 600dp. */
    @JvmStatic
    fun isScreenSetForPhone(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp < 600

    /** The same flag for the callers that read it as a method. */
    @JvmStatic
    fun isScreenSetForTablet(): Boolean = isScreenSetForTablet
}
