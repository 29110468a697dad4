/*
 * Runs one of several deferred actions, picked by classId, on the single payload object, which
 * each branch casts to the type it needs. A payload of another type fails with a
 * ClassCastException at the cast. A classId with no branch here, such as 4, 14 or 16, makes run()
 * return without doing anything. Most branches only forward the payload to a method of the owning
 * library class. A few branches work directly on the payload's fields.
 */
package androidx.work

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.ComponentDialog
import androidx.credentials.exceptions.CreateCredentialCustomException
import androidx.credentials.exceptions.NoCredentialException
import androidx.credentials.playservices.controllers.BeginSignIn.CredentialProviderBeginSignInController
import androidx.credentials.playservices.controllers.CreatePassword.CredentialProviderCreatePasswordController
import androidx.credentials.playservices.controllers.GetSignInIntent.CredentialProviderGetSignInIntentController
import androidx.room.InvalidationTracker
import com.bupos.R
import com.firebase.ui.auth.`KickoffActivity$1`
import com.firebase.ui.auth.ui.InvisibleFragmentBase
import com.firebase.ui.auth.ui.email.EmailLinkFragment
import com.firebase.ui.auth.ui.phone.SubmitConfirmationCodeFragment
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.firebase.appcheck.internal.DefaultTokenRefresher
import com.google.firebase.firestore.core.TransactionRunner
import com.google.firebase.inappmessaging.internal.ForegroundNotifier
import com.google.firebase.installations.FirebaseInstallations
import com.fenmeria.activity.CashierUserActivity
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.ResourceTextHelper
import com.fenmeria.activity.ServiceUserActivity
import com.fenmeria.activity.WaiterUserActivity
import com.fenmeria.activity.`WaiterUserActivity$6`
import com.fenmeria.activity.customermanagement.CustomerDetailActivity
import com.fenmeria.activity.kitchen.KitchenReportDialog
import com.fenmeria.activity.login.LoginInteractor
import com.fenmeria.activity.mealmanagement.MealManagementFragment
import com.fenmeria.util.GuiUtil

/**
 * The branches of `ListenableFutureKt$$ExternalSyntheticLambda1` that stay out of the build
 * (this file is in build/excluded.txt), in their first-commit order:
 * - 2, 3, 5-13, 15, 17-19: library internals (activity, credentials play-services, room,
 *   FirebaseUI, datatransport, material, app check, firestore core, in-app messaging,
 *   installations) that the served libraries keep private or don't serve. Nothing in the app
 *   builds this lambda with these classIds.
 */
internal class ListenableFutureRunnableLibraryBranches(val payload: Any?, val classId: Int) : Runnable {
    override fun run() {
        when (classId) {
            2 -> {
                // The stored runnable runs at most once, because mRunnable is cleared after the
                // call. A later run finds null and the safe call skips it.
                with (payload as ComponentActivity.ReportFullyDrawnExecutorApi16Impl) {
                    mRunnable?.run()
                    mRunnable = null
                }
            }
            // The dialog is passed to a static method of ComponentDialog. Branches 12, 13, 15, 17,
            // 18 and 19 have the same shape, each with its own owner class.
            3 -> {
                ComponentDialog.`$r8$lambda$qrzmfDOyDuplJFtpJLozn3P9EZI`(payload as ComponentDialog)
            }
            // Branches 5, 6 and 7 each report a failed selector launch to their controller's
            // callback. Branch 6 uses a create-credential exception, while 5 and 7 use a
            // no-credential one. All three pass the same message and the value 5.
            5 -> {
                (payload as CredentialProviderBeginSignInController).callback.onError(NoCredentialException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.",5));
            }
            6 -> {
                (payload as CredentialProviderCreatePasswordController).callback.onError(CreateCredentialCustomException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.",5));
            }
            7 -> {
                (payload as CredentialProviderGetSignInIntentController).callback.onError(NoCredentialException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.",5));
            }
            8 -> {
                // The three resets happen inside trackerLock. Code that synchronizes on the same
                // lock therefore never sees initialized false while the trigger state is still
                // set. When cleanupStatement is null, the safe call skips the close.
                with (payload as InvalidationTracker) {
                    synchronized(trackerLock) {
                        initialized = false
                        observedTableTracker.resetTriggerState()
                        val openHelper = cleanupStatement
                        openHelper?.close()
                    }
                }
            }
            9 -> {
                // Clears the last shown time and hides both the progress bar and the frame layout.
                // The fragment then shows neither.
                with (payload as InvisibleFragmentBase) {
                    mLastShownTime = 0L
                    mProgressBar.visibility = View.GONE
                    mFrameLayout.visibility = View.GONE
                }
            }
            10 -> {
                // The payload's outer instance is read as an EmailLinkFragment, and that
                // fragment's top-level view is made visible.
                val emailLinkFragment = (payload as `KickoffActivity$1`).`this$0` as EmailLinkFragment
                emailLinkFragment.mTopLevelView.visibility = View.VISIBLE
            }
            // Advances the confirmation-code countdown by one tick on the fragment itself.
            11 -> {
                (payload as SubmitConfirmationCodeFragment).processCountdownTick()
            }
            12 -> {
                WorkInitializer.`$r8$lambda$tpvOkK6TzmDn8PHPQtWD9jX7_wo`(payload as WorkInitializer)
            }
            13 -> {
                CarouselLayoutManager.`$r8$lambda$EVyYoVT11DpL60suE9bxns8qbCM`(payload as CarouselLayoutManager)
            }
            15 -> {
                DefaultTokenRefresher.`$r8$lambda$_dZVoZ23_LIrOTcPhIqW8Yl5d8M`(payload as DefaultTokenRefresher)
            }
            17 -> {
                TransactionRunner.`$r8$lambda$if_TeLTl8biXSLKMHzoGjsNaHY8`(payload as TransactionRunner)
            }
            18 -> {
                ForegroundNotifier.`$r8$lambda$EaGv09bmFlz37RCNGUAbN6LmhHc`(payload as ForegroundNotifier)
            }
            19 -> {
                FirebaseInstallations.`$r8$lambda$jX0pccJHLZRoBEZDXzgxla0Cc58`(payload as FirebaseInstallations)
            }
        }
    }
}
