@file:JvmName("ScreenFunctions")

package com.fenmeria.activity

/** Runs the block with the value when there is one. */
inline fun <T : Any> T?.ifNotNull(block: (T) -> Unit) {
    if (this != null) {
        block(this)
    }
}
