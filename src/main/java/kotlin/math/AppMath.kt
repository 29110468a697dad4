@file:JvmName("AppMathKt")

package kotlin.math

import com.fenmeria.cloud.dagger.MainApplication

/** The running application (the code imports it as kotlin.math.get). */
fun get(): MainApplication = MainApplication.get()
