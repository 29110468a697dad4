/*
 * Handles button clicks in dialogs shown by ServiceUserActivity, with the classId given at
 * construction choosing the action. Each branch dismisses its dialog and then opens the next
 * screen: the subscription market screen, the system app details page for this package, or
 * LoginActivity. One branch first pushes every payment from the activity's payment service through
 * FirebaseUtil before going to LoginActivity. Another clicks the activity's llcash view and then
 * picks a view from AppData.defaultMenu and AppData.fragmentPos. When neither matches, it opens
 * the drawer and posts a ServiceUserActivityRunnable 500 ms later to finish the switch.
 */
package com.fenmeria.activity

import androidx.core.view.GravityCompat
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.widget.Toast

import com.bupos.R
import com.fenmeria.activity.market.ServiceMarketActivity
import com.fenmeria.model.AppData
import com.fenmeria.util.FirebaseUtil

/**
 * The dialog and classId are fixed per instance, so one listener object serves one button of one
 * dialog. Any classId outside 0 to 4 behaves exactly like id 2.
 */
class ServiceUserActivityClickListener(
    private val owner: ServiceUserActivity,
    private val alertDialog: AlertDialog,
    private val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (classId) {
            0 // startSubscriptionFlow
                -> {
                val activity = owner
                val logger = ServiceUserActivity.log
                alertDialog.dismiss()
                // The dialog is already dismissed at this point. If the subscription screen fails
                // to start, the error is logged and a short localized toast appears, and the user
                // stays on the current screen.
                try {
                    activity.startActivity(Intent(activity, ServiceMarketActivity::class.java))
                } catch (throwable: Throwable) {
                    logger.error("Failed to open subscription screen", throwable)
                    Toast.makeText(
                        activity,
                        LoginActivity.getStringResources().getString(R.string.waiter_license_modal_action_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return
            }

            1 // Show App's setting
                -> {
                val activity = owner
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A package: URI holding this app's package name makes the settings intent open
                // this app's own details page.
                intent.data = Uri.fromParts("package", activity.packageName, null)
                activity.startActivity(intent)
                alertDialog.dismiss()
                return
            }

            2 -> {
                val activity = owner
                activity.startActivity(Intent(activity.applicationContext, LoginActivity::class.java))
                alertDialog.dismiss()
                return
            }

            3 -> {
                val activity = owner
                // A new FirebaseUtil is created for each payment, and all activations are issued
                // before LoginActivity starts. With an empty list, the branch goes straight to the
                // login screen.
                val paymentList = activity.paymentService.getPaymentList()
                for (payment in paymentList) {
                    FirebaseUtil<Any>(activity.applicationContext).updatePaymentActivation(payment)
                }
                activity.startActivity(Intent(activity.applicationContext, LoginActivity::class.java))
                alertDialog.dismiss()
                return
            }

            4 -> {
                alertDialog.dismiss()
                val activity = owner
                // The llcash click runs before any view switch, so its handler's effects come
                // first.
                activity.llcash.performClick()
                // Both menu modes map fragmentPos 1001, 1002 and 1003 to views 11, 17 and 0. The
                // "already showing" position is 8 when defaultMenu is 0 and 11 otherwise. In the
                // second case, 11 only closes the drawer and never calls displayView.
                if (AppData.defaultMenu == 0) {
                    if (AppData.fragmentPos == 8) {
                        if (activity.drawer.isDrawerOpen(GravityCompat.START)) {
                            activity.drawer.closeDrawer(GravityCompat.START)
                        }
                        activity.displayView(8)
                    } else if (AppData.fragmentPos == 1001) {
                        activity.displayView(11)
                    } else if (AppData.fragmentPos == 1002) {
                        activity.displayView(17)
                    } else if (AppData.fragmentPos == 1003) {
                        activity.displayView(0)
                    } else {
                        activity.drawer.openDrawer(GravityCompat.START)
                        // Fallback path: the drawer opens now, and 500 ms later runnable id 4
                        // closes it again and shows view 8.
                        Handler().postDelayed(ServiceUserActivityRunnable(activity, 4), 500)
                    }
                } else {
                    if (AppData.fragmentPos == 11) {
                        if (activity.drawer.isDrawerOpen(GravityCompat.START)) {
                            activity.drawer.closeDrawer(GravityCompat.START)
                        }
                    } else if (AppData.fragmentPos == 1001) {
                        activity.displayView(11)
                    } else if (AppData.fragmentPos == 1002) {
                        activity.displayView(17)
                    } else if (AppData.fragmentPos == 1003) {
                        activity.displayView(0)
                    } else {
                        activity.drawer.openDrawer(GravityCompat.START)
                        // Runnable id 5 falls into that class's default branch, which closes the
                        // drawer and shows view 11.
                        Handler().postDelayed(ServiceUserActivityRunnable(activity, 5), 500)
                    }
                }
                return
            }

            else -> {
                // Reached by every classId other than 0 to 4. It does the same as id 2.
                val activity = owner
                activity.startActivity(Intent(activity.applicationContext, LoginActivity::class.java))
                alertDialog.dismiss()
                return
            }
        }
    }
}
