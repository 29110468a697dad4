package com.fenmeria.activity

import android.app.ProgressDialog

import com.google.firebase.functions.FirebaseFunctions

import java.util.HashMap

class LoginActivity3(
    @JvmField val `this$0`: Any?,
    @JvmField val `val$payload`: Any?,
    @JvmField val `val$sendingDialog`: Any?,
    @JvmField val `val$didRetry`: Any?,
    @JvmField val `val$performCallableHolder`: Any?,
    classId: Int
) : Runnable {
    @JvmField val `$r8$classId`: Int = classId

    /**
     * The classId picks the job. Branch 0 makes a callable request (the password reset's code
     * request, also named PasswordResetRequestRunnable).
     */
    override fun run() {
        when (`$r8$classId`) {
            0 -> {
                // Passing this lets the failure listener reach the enclosing activity. The shared
                // didRetry flag and callable holder let it repeat the request at most once.
                FirebaseFunctions.getInstance().getHttpsCallable("requestPasswordResetCode").call(`val$payload` as HashMap<*, *>).addOnSuccessListener(LoginActivity3ExternalSyntheticLambda0(0, this, `val$sendingDialog` as ProgressDialog)).addOnFailureListener(LoginActivity3ExternalSyntheticLambda1(this, `val$didRetry` as BooleanArray, `val$performCallableHolder` as Array<Runnable>, `val$sendingDialog` as ProgressDialog, 0))
                return
            }
            // The other classIds (a retriable stream of grpc committing) stand in
            // LoginActivity3LibraryBranches.kt, out of the build.
        }
    }
}
