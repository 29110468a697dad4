package com.fenmeria.util

import java.text.SimpleDateFormat
import java.util.Locale

/** Helpers of the store (subscription) screens: the date format their dates are read with. */
object UtilPlayStore {

    @JvmStatic
    fun getSimpleDateFormat(pattern: String, locale: Locale): SimpleDateFormat = SimpleDateFormat(pattern, locale)
}
