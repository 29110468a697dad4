/*
 * Switches to the main thread, hides the loading indicator and shows a short generic error toast.
 */
package com.fenmeria.activity

import android.widget.Toast
import com.bupos.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun WaiterPlaySubscriptionAcitivity.showGenericError() {
    withContext(Dispatchers.Main) {
        showLoading(false)
        Toast.makeText(applicationContext, R.string.somethingwentwrong, Toast.LENGTH_SHORT).show()
    }
}
