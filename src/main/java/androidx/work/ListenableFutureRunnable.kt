/*
 * Defines a Runnable that carries one payload and a classId, and run() casts the payload and
 * performs the one action that id selects. The actions include cancelling a Job, invalidating a
 * menu, answering a credential callback with null, removing a Firestore listener, starting
 * back-callback listening, and screen steps such as the splash permission flow, saving a customer
 * payment and showing "no activity found" messages. An id with no case of its own falls to the
 * else branch, which casts the payload to MealManagementFragment. An unlisted id paired with any
 * other payload therefore throws ClassCastException.
 */
package androidx.work

import android.widget.Toast
import com.fenmeria.activity.CashierUserActivity
import com.fenmeria.activity.ResourceTextHelper
import com.fenmeria.activity.ServiceUserActivity
import com.fenmeria.activity.WaiterUserActivity
import com.fenmeria.activity.`WaiterUserActivity$6`
import com.fenmeria.activity.customermanagement.CustomerDetailActivity
import com.fenmeria.activity.kitchen.KitchenReportDialog
import com.fenmeria.activity.mealmanagement.MealManagementFragment
import com.fenmeria.util.GuiUtil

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

class `ListenableFutureKt$$ExternalSyntheticLambda1`(
    val payload: Any?,
    val classId: Int,
) : Runnable {
    override fun run() {
        when (classId) {
            // A null Job is skipped by the safe call, so nothing is cancelled.
            0 -> {
                (payload as Job?)?.cancel(null)
            }
            1 -> {
                (payload as ComponentActivity).invalidateMenu()
            }
            // The callback receives a null result.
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
                // On API 33 and above, login starts only when requestNotificationPermission
                // returns true; otherwise this runnable does nothing more.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (splashScreenActivity.requestNotificationPermission()) {
                        splashScreenActivity.startLoginActivity()
                    }
                } else if (splashScreenActivity.checkIsNotificationAllowd()) {
                    // Below API 33 with notifications allowed, missing permissions open an Intent
                    // targeting PermissionUtil and finish the splash screen, so back navigation
                    // does not return to it.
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
                    // When notifications are not allowed, only the dialog is shown, and login is
                    // not started here.
                    splashScreenActivity.getBuilderForEnableNotificationService().show()
                }
            }
            // The other classIds stand in ListenableFutureRunnableLibraryBranches.kt, out of the
            // build.
            21 -> {
                // The this$0 of the WaiterUserActivity$6 payload is cast to CashierUserActivity,
                // so this id works only when that object belongs to a cashier screen. Ids 24 and
                // 26 follow the same pattern for the service and waiter screens.
                val cashierUserActivity = (payload as `WaiterUserActivity$6`).`this$0` as CashierUserActivity
                Toast.makeText(
                    cashierUserActivity,
                    LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                    Toast.LENGTH_LONG,
                ).show()
            }
            23 -> {
                val loginActivity = payload as LoginActivity
                // Default settings are initialised through the presenter's interactor, with the
                // activity passed in.
                val loginInteractor = loginActivity.loginPresenter.loginInteractor
                loginInteractor.initDefaultSettings(loginActivity)
            }
            24 -> {
                val serviceUserActivity = (payload as `WaiterUserActivity$6`).`this$0` as ServiceUserActivity
                Toast.makeText(
                    serviceUserActivity,
                    LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                    Toast.LENGTH_LONG,
                ).show()
            }
            26 -> {
                val waiterUserActivity = (payload as `WaiterUserActivity$6`).`this$0` as WaiterUserActivity
                Toast.makeText(
                    waiterUserActivity,
                    LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                    Toast.LENGTH_LONG,
                ).show()
            }
            27 -> {
                val customerDetailActivity = payload as CustomerDetailActivity
                // Payment is attempted only when cash plus credit covers the debt. For example,
                // with a debt of 100, cash 60 and credit 40 give 100 <= 100, so the payment
                // proceeds; credit 30 gives 90, so Error9 is shown. orderSelected must be non-null
                // here.
                if (customerDetailActivity.debtAmount <= customerDetailActivity.cashPaymentAmount + customerDetailActivity.creditPaymentAmount) {
                    // a payment that could not be saved shows the error and leaves the screen as it is
                    if (customerDetailActivity.setPayments(customerDetailActivity.orderSelected!!, "Single")) {
                        // The payment screen is cleared before the completion dialog opens.
                        customerDetailActivity.clearPaymentScreen()
                        customerDetailActivity.orderCompleteDialog()
                    } else {
                        GuiUtil.showAlert(customerDetailActivity, LoginActivity.getStringResources().getString(R.string.some_error_on_try))
                    }
                } else {
                    GuiUtil.showAlert(customerDetailActivity, LoginActivity.getStringResources().getString(R.string.Error9))
                }
            }
            28 -> {
                // The toast is shown in the dialog's activity.
                Toast.makeText(
                    (payload as KitchenReportDialog).activity,
                    LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                    Toast.LENGTH_LONG,
                ).show()
            }
            else -> {
                // Every id without its own case lands here, and the payload must be a
                // MealManagementFragment whose requireContext succeeds.
                val mealManagementFragment = payload as MealManagementFragment
                ResourceTextHelper.showToast(
                    R.string.noActivityFoundError,
                    mealManagementFragment.requireContext(),
                    Toast.LENGTH_LONG,
                )
            }
        }
    }
}
