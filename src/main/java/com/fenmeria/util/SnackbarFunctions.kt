@file:JvmName("SnackbarFunctions")

package com.fenmeria.util

import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.snackbar.BaseTransientBottomBar

/**
 * Adds one more action button to the snackbar, after its text and its own action: the button
 * shows the text and runs the action when tapped.
 */
fun <T : BaseTransientBottomBar<T>> addActionToSnackbar(snackbar: T, button: Button, text: String, action: () -> Unit) {
    button.text = text
    button.isAllCaps = false
    button.setBackgroundColor(android.graphics.Color.TRANSPARENT)
    button.setTextColor(android.graphics.Color.WHITE)
    button.setOnClickListener { action() }
    val snackbarLayout = snackbar.view as ViewGroup
    val content = snackbarLayout.getChildAt(0)
    if (content is ViewGroup) {
        content.addView(button)
    } else {
        snackbarLayout.addView(button)
    }
}
