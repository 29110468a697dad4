/*
 * One-line @JvmStatic helpers, each making a single platform call: a cast to an image decoder
 * source, short-edge cutout mode for a window, zero outline shadow colours on a bottom app bar,
 * and the low-RAM decoding policy. They share no state.
 */
package com.fenmeria.cloud

import android.graphics.ImageDecoder
import android.view.WindowManager

import com.google.android.material.bottomappbar.BottomAppBar

object CreateAccountApiModelOutline3 {
    @JvmStatic
    fun castToImageSource(obj: Any) {
        obj as ImageDecoder.Source
    }

    @JvmStatic
    fun enableCutoutModeShortEdges(layoutParams: WindowManager.LayoutParams) {
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }

    @JvmStatic
    fun resetAmbientShadowColor(fab: BottomAppBar) {
        // Colour 0 is fully transparent, so the ambient outline shadow shows no tint.
        fab.setOutlineAmbientShadowColor(0)
    }

    @JvmStatic
    fun resetSpotShadowColor(fab: BottomAppBar) {
        fab.setOutlineSpotShadowColor(0)
    }

    @JvmStatic
    fun setMemorySizePolicyLowRam(decoder: ImageDecoder) {
        decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM)
    }
}
