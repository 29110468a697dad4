/*
 * Passes a failure to one of two handlers, chosen by `$r8$classId`. The four stored objects `f$0`
 * to `f$3` serve as that branch's arguments. For any classId other than 1 or 2, onFailure does
 * nothing. Branch 1 passes everything, plus the exception, on to a static method. Branch 2 either
 * reports the failure at once or, after a user collision, continues asynchronously through a
 * lookup of the account's providers.
 */
package com.fenmeria.activity

import android.os.CancellationSignal
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import com.firebase.ui.auth.data.model.FlowParameters
import com.firebase.ui.auth.data.model.Resource
import com.firebase.ui.auth.data.remote.GenericIdpSignInHandler
import com.firebase.ui.auth.data.remote.`GenericIdpSignInHandler$$ExternalSyntheticLambda4`
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.OAuthProvider
import java.util.concurrent.Executor
import jxl.biff.DoubleHelper
import com.google.firebase.auth.FirebaseAuth

/**
 * The branches of LoginActivity3ExternalSyntheticLambda1 that stay out of the build (this file is
 * in build/excluded.txt): 1 calls a private synthetic of credentials-play-services'
 * CredentialProviderPlayServicesImpl, 2 is FirebaseUI's generic IdP sign-in handler
 * (firebase-ui-auth is not served). Nothing in the app builds the listener with these classIds.
 */
internal class LoginActivity3ExternalSyntheticLambda1LibraryBranches(
    val `f$0`: Any?,
    val `f$1`: Any?,
    val `f$2`: Any?,
    val `f$3`: Any?,
    val `$r8$classId`: Int
) {
    fun onFailure(exc: Exception) {
        when (`$r8$classId`) {
            1 -> {
                // `f$1` may be null, since it is cast to a nullable CancellationSignal. The other
                // three fields must match their types exactly.
                CredentialProviderPlayServicesImpl.`$r8$lambda$DXdUqnt3NaHNieUz1yrHmEmv_IE`(`f$0` as CredentialProviderPlayServicesImpl, `f$1` as CancellationSignal?, `f$2` as Executor, `f$3` as CredentialManagerCallback<*, *>, exc)
                return
            }
            2 -> {
                val genericIdpSignInHandler = `f$0` as GenericIdpSignInHandler
                val firebaseAuth = `f$1` as FirebaseAuth
                val flowParameters = `f$2` as FlowParameters
                val oAuthProvider = `f$3` as OAuthProvider
                // Only a FirebaseAuthUserCollisionException goes on to the providers lookup. Every
                // other exception is set as a failed Resource straight away.
                if (exc !is FirebaseAuthUserCollisionException) {
                    genericIdpSignInHandler.setResult(Resource.forFailure(exc))
                } else {
                    // The collision exception supplies the updated credential and the e-mail that
                    // the lookup and its listener need. Both are typed as nullable.
                    val updatedCredential: AuthCredential? = exc.updatedCredential
                    val email: String? = exc.email
                    // The listener receives the handler, the provider, the updated credential and
                    // the e-mail. Only a success listener is attached to this lookup.
                    DoubleHelper.fetchSortedProviders(firebaseAuth, flowParameters, email)
                        .addOnSuccessListener(`GenericIdpSignInHandler$$ExternalSyntheticLambda4`(genericIdpSignInHandler, oAuthProvider, updatedCredential, email))
                }
                return
            }
        }
    }
}
