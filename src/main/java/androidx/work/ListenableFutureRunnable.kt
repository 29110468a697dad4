package androidx.work

import android.content.Intent
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.credentials.CredentialManagerCallback
import com.bupos.R
import com.google.android.material.motion.MaterialBackOrchestrator
import com.google.firebase.firestore.ListenerRegistration
import com.fenmeria.accountdeletion.AccountDeletionActivity
import com.fenmeria.activity.IdleStateCheckFragmentAppCompactActivity
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.SplashScreenActivity
import com.fenmeria.util.PermissionUtil
import kotlinx.coroutines.Job

/**
 * Runnable that runs one branch chosen by classId and casts payload to the type that branch
 * expects; a payload of any other type throws ClassCastException when run.
 */
class `ListenableFutureKt$$ExternalSyntheticLambda1`(
    val payload: Any?,
    val classId: Int,
) : Runnable {
    override fun run() {
        when (classId) {
            // A null payload is allowed only here; the null-safe call makes the run do nothing.
            0 -> {
                (payload as Job?)?.cancel(null)
            }
            1 -> {
                (payload as ComponentActivity).invalidateMenu()
            }
            4 -> {
                (payload as CredentialManagerCallback<Any?, Any>).onResult(null)
            }
            14 -> {
                (payload as MaterialBackOrchestrator).startListeningForBackCallbacksWithPriorityOverlay()
            }
            16 -> {
                (payload as ListenerRegistration).remove()
            }
            20 -> {
                (payload as AccountDeletionActivity).checkPendingStatus()
            }
            22 -> {
                (payload as IdleStateCheckFragmentAppCompactActivity).startIdleState()
            }
            25 -> {
                val splashScreenActivity = payload as SplashScreenActivity
                // From API 33 the result of requestNotificationPermission decides whether login
                // starts; false leaves the splash screen open.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (splashScreenActivity.requestNotificationPermission()) {
                        splashScreenActivity.startLoginActivity()
                    }
                } else if (splashScreenActivity.checkIsNotificationAllowd()) {
                    // Without the required permissions the app goes to the permission screen, and
                    // finish() keeps the splash screen from staying underneath it.
                    if (!PermissionUtil.hasPermissions(splashScreenActivity.applicationContext)) {
                        splashScreenActivity.startActivity(
                            Intent(
                                splashScreenActivity.applicationContext,
                                PermissionUtil::class.java,
                            ),
                        )
                        splashScreenActivity.finish()
                    } else {
                        splashScreenActivity.startLoginActivity()
                    }
                } else {
                    // With notifications not allowed, the enable dialog is shown and nothing is
                    // started.
                    splashScreenActivity.getBuilderForEnableNotificationService().show()
                }
            }
            // The other classIds stand in ListenableFutureRunnableLibraryBranches.kt, out of the
            // build.
        }
    }
}
