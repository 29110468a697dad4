package com.fenmeria.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * The selection counter of the management screens (meals, stock, users): with entries selected it
 * shows their number beside the selection mark; with none selected both are hidden.
 */
fun configureTvBasedOnSelectedValue(imgSelection: ImageView?, tvSelectedValue: TextView?, selectedCount: Int) {
    if (selectedCount > 0) {
        tvSelectedValue?.text = selectedCount.toString()
        tvSelectedValue?.visibility = View.VISIBLE
        imgSelection?.visibility = View.VISIBLE
    } else {
        tvSelectedValue?.text = ""
        tvSelectedValue?.visibility = View.GONE
        imgSelection?.visibility = View.GONE
    }
}

/** The small icon of the app's notifications (auto opener, order notifications). */
fun getSmallIconForNotification(): Int = com.bupos.R.drawable.notification_badge
