/*
 * Serves three ChatActivity controls with one class, selected by the action code given at
 * construction. Code 0 closes the activity, and 1 sends only while a network connection is active.
 * Any other code opens the document picker.
 */
package com.fenmeria.chat

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.Toast

import com.bupos.R
import com.firebase.ui.auth.AuthCallback
import com.fenmeria.util.timeutil.TimeUtil

class ChatActivityClickListener(private val context: ChatActivity, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                context.finish()
            }
            1 -> {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                // When offline, nothing is sent; the user sees only the no-connection toast.
                if (networkInfo != null && networkInfo.isConnected) {
                    // The send runs through TimeUtil.fetchTimeOnce, with a callback built from the
                    // activity.
                    TimeUtil.fetchTimeOnce(AuthCallback(context, 27))
                } else {
                    Toast.makeText(context, context.getString(R.string.chatNoConnectionMessage), Toast.LENGTH_SHORT)
                        .show()
                }
            }
            else -> {
                // Uses the launcher that ChatActivity registered at construction, limited to image
                // MIME types.
                context.openDocument.launch(arrayOf("image/*"))
            }
        }
    }
}
