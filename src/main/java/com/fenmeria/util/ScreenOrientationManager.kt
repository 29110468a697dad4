package com.fenmeria.util

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.view.ViewGroup
import com.sothree.slidinguppanel.SlidingUpPanelLayout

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

    /**
     * On a tablet a screen's sliding form stays open beside its list, in the right half of the
     * screen: the panel is held open over that half only, neither dimming the list nor dragged.
     */
    @JvmStatic
    fun holdPanelBeside(sliding: SlidingUpPanelLayout) {
        val half = sliding.resources.displayMetrics.widthPixels / 2
        (sliding.getChildAt(0).layoutParams as ViewGroup.MarginLayoutParams).rightMargin = half
        (sliding.getChildAt(1).layoutParams as ViewGroup.MarginLayoutParams).leftMargin = half
        sliding.getChildAt(1).layoutParams.width = half
        sliding.setOverlayed(true)
        sliding.setCoveredFadeColor(0)
        sliding.setTouchEnabled(false)
        sliding.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
    }
}
