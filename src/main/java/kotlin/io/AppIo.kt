@file:JvmName("AppIoKt")

package kotlin.io

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The current time as the database keeps dates, "yyyy-MM-dd HH:mm:ss". */
fun getCurrentDateString(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
