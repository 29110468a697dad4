package com.fenmeria.util

import java.util.Date

/** Epoch milliseconds as a Date (the store screen's record dates). */
fun Long.toDate(): Date = Date(this)
