/*
 * Passes a success result to one of several sign-in handlers, chosen by `$r8$classId`. `f$0` holds
 * the handler and `f$1` holds the extra argument that branch needs, such as an OAuthProvider, an
 * IdpResponse or an AuthCredential. obj is the task's result. Each branch casts its fields to the
 * types it expects, makes one call and returns. If a classId does not match the objects stored
 * with it, the first cast that fails throws a ClassCastException.
 */
package com.fenmeria.activity

import android.app.Application

import com.firebase.ui.auth.IdpResponse
import com.firebase.ui.auth.data.model.User
import com.firebase.ui.auth.data.remote.GenericIdpAnonymousUpgradeLinkingHandler
import com.firebase.ui.auth.util.data.EmailLinkPersistenceManager
import com.firebase.ui.auth.viewmodel.email.EmailLinkSignInHandler
import com.firebase.ui.auth.viewmodel.email.EmailProviderResponseHandler
import com.firebase.ui.auth.viewmodel.email.WelcomeBackPasswordHandler
import com.firebase.ui.auth.viewmodel.idp.LinkingSocialProviderResponseHandler
import com.firebase.ui.auth.viewmodel.phone.PhoneProviderResponseHandler
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.OAuthCredential
import com.google.firebase.auth.OAuthProvider
import com.fenmeria.model.CloudOperation
import io.grpc.okhttp.OkHttpFrameLogger

/**
 * The branches of LoginActivity3ExternalSyntheticLambda0 that stay out of the build (this file is
 * in build/excluded.txt): 1-8 are FirebaseUI's sign-in handlers (firebase-ui-auth is not served;
 * the handlers' members are the library's own), and else is the online orders presenter's cloud
 * operation of another version (the presenter in the tree, io.grpc.okhttp.OkHttpFrameLogger, has
 * no onSuccessListener). Nothing in the app builds the lambda with these classIds.
 */
internal class LoginActivity3ExternalSyntheticLambda0LibraryBranches(
    val `$r8$classId`: Int,
    val `f$0`: Any?,
    val `f$1`: Any?
) {
    /**
     * Branches 1, 2, 3, 5, 6 and 8 read obj as an AuthResult. Branches 4 and 7 ignore obj and
     * report a merge failure with the credential stored in `f$1`.
     */
    fun onSuccess(obj: Any?) {
        when (`$r8$classId`) {
            1 -> {
                (`f$0` as GenericIdpAnonymousUpgradeLinkingHandler).handleSuccess((`f$1` as OAuthProvider).providerId, (obj as AuthResult).user, obj.credential as OAuthCredential, true)
                return
            }
            2 -> {
                val emailLinkSignInHandler = `f$0` as EmailLinkSignInHandler
                val authResult = obj as AuthResult
                val application = emailLinkSignInHandler.getApplication<Application>()
                // The persisted email-link data for the handler's application is cleared before
                // the user is read. So it is already gone when the `!!` below throws because the
                // result carries no user.
                EmailLinkPersistenceManager.clearAllData(application)
                val user = authResult.user!!
                // The response is built under the provider id "emailLink" from the signed-in
                // user's e-mail, display name and photo URI. The raw AuthResult is handed over
                // alongside it.
                emailLinkSignInHandler.handleSuccess(IdpResponse.Builder(User.Builder("emailLink", user.email).setName(user.displayName).setPhotoUri(user.photoUrl).build()).build(), authResult)
                return
            }
            3 -> {
                (`f$0` as EmailProviderResponseHandler).handleSuccess(`f$1` as IdpResponse, obj as AuthResult)
                return
            }
            4 -> {
                (`f$0` as WelcomeBackPasswordHandler).handleMergeFailure(`f$1` as AuthCredential)
                return
            }
            5 -> {
                (`f$0` as WelcomeBackPasswordHandler).handleSuccess(`f$1` as IdpResponse, obj as AuthResult)
                return
            }
            6 -> {
                (`f$0` as LinkingSocialProviderResponseHandler).handleSuccess(`f$1` as IdpResponse, obj as AuthResult)
                return
            }
            7 -> {
                (`f$0` as LinkingSocialProviderResponseHandler).handleMergeFailure(`f$1` as AuthCredential)
                return
            }
            8 -> {
                (`f$0` as PhoneProviderResponseHandler).handleSuccess(`f$1` as IdpResponse, obj as AuthResult)
                return
            }
            else -> {
                // Any classId outside 1 to 8 ends up here, including 0 and negative values. `f$1`
                // must be a CloudOperation and `f$0` the object that receives it, or the casts
                // throw.
                val cloudOperation = `f$1` as CloudOperation
                (`f$0` as OkHttpFrameLogger).onSuccessListener(cloudOperation)
                return
            }
        }
    }
}
