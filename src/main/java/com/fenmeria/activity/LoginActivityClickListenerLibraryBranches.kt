package com.fenmeria.activity

import android.content.Context
import android.net.ConnectivityManager
import com.bupos.R
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import com.firebase.ui.auth.viewmodel.ProviderSignInBase
import com.google.android.material.snackbar.Snackbar

/**
 * The view branch of LoginActivityClickListener that stays out of the build (this file is in
 * build/excluded.txt): classId 1 is FirebaseUI's provider picker, which starts a sign-in through
 * the library's own screen, provider handler and its AuthUI's private FirebaseAuth (mAuth);
 * firebase-ui-auth is not served and its sign-in screens are not rebuilt here. Nothing in the app
 * builds the listener with this classId for a view.
 */
internal class LoginActivityClickListenerLibraryBranches(
    val first: Any?,
    val classId: Int,
    val second: Any?,
    val third: Any?
) {
    fun onClick() {
        when (classId) {
            1 -> {
            // AuthMethodPickerActivity: start the provider sign in when online
                val instance = first as AuthMethodPickerActivity
                val provider = second as ProviderSignInBase
                val internetCheck = third as AuthUI.IdpConfig

                val cm = instance.applicationContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

                val isConnected = cm != null && cm.activeNetworkInfo != null && cm.activeNetworkInfo!!.isConnectedOrConnecting
                if (isConnected) {
                    provider.startSignIn(instance.authUI.mAuth, instance, internetCheck.providerId)
                } else {
                    val snackbar = Snackbar
                            .make(instance.findViewById(android.R.id.content),
                                    instance.getString(R.string.fui_no_internet), Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
            }
        }
    }
}
