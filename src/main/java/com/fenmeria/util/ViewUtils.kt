package com.fenmeria.util

import com.bupos.R

/** The small (status bar) icon of the app's notifications. */
fun getSmallIconForNotification(): Int = R.drawable.notification_badge
