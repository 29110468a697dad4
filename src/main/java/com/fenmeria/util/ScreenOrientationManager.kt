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
        activity.requestedOrientation =
            if (free) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /** A phone-sized screen: its smallest side is under 600dp. */
    @JvmStatic
    fun isScreenSetForPhone(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp < 600

    /** Java callers read the setting both as the field and through this method. */
    @JvmStatic
    fun isScreenSetForTablet(): Boolean = isScreenSetForTablet
}
