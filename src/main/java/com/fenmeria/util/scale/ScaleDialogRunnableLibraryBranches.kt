/*
 * Carries out one action on the object passed in, chosen by its runtime type. The table fragments
 * get a connection-error dialog, the database screen gets its header and column widths matched,
 * and the reservation service marks its reservations. It also resets a drag helper's state and
 * cancels or reschedules gRPC retries. run keeps no state of its own: it reads and writes fields
 * of the given object and of AppData, and an object of none of the checked types passes every
 * branch and nothing happens.
 */
package com.fenmeria.util.scale

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.hardware.usb.UsbManager
import android.widget.Toast
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.menumanagement.MenuManagementFragment
import com.fenmeria.activity.quickorder.OrderCartItem
import com.fenmeria.activity.report.ReportDetailAdapter
import com.fenmeria.activity.report.ReportFragment
import com.fenmeria.activity.tableorders.ChangeTableFragment
import com.fenmeria.activity.tableorders.MergeTableFragment
import com.fenmeria.activity.vtd.Opened_Database_Activity
import com.fenmeria.chat.ChatActivity
import com.fenmeria.cloud.CreateAccountActivity
import com.fenmeria.model.AppData
import com.fenmeria.model.Meal
import com.fenmeria.model.OrderDataForPrint
import com.fenmeria.model.PocketOrder
import com.fenmeria.model.ReposException
import com.fenmeria.services.RestaurantDataServiceImpl
import com.fenmeria.services.RezervationControllerService
import com.fenmeria.services.RezervationControllerServiceJobIntent
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.GuiUtil
import com.fenmeria.util.Util
import com.fenmeria.util.doubleprint.DoublePrintChecker
import com.fenmeria.util.printer.BluetoothPrinter
import com.fenmeria.util.printer.PrinterServiceCash
import com.fenmeria.util.printer.PrinterServiceKitchen
import com.fenmeria.util.printer.USBPrinter
import com.fenmeria.util.printer.UsbReceiverCash
import com.fenmeria.util.printer.UsbRecieverKitchen
import com.fenmeria.util.slidinguppanel.ViewDragHelper
import io.grpc.SynchronizationContext
import io.grpc.internal.BackoffPolicyRetryScheduler
import io.grpc.internal.PickFirstLeafLoadBalancer
import io.grpc.internal.RetryingNameResolver
import io.grpc.okhttp.AsyncSink3
import java.util.Date
import java.util.LinkedList

/**
 * The branches of ScaleDialogRunnable.run() that do not compile with the build yet, in their
 * first-commit order; this file stays in build/excluded.txt:
 * - ChangeTableFragment and MergeTableFragment have no logout() or showInternetConnectionDialog
 *   (nothing posts this runnable with them);
 * - RezervationControllerServiceJobIntent and slidinguppanel.ViewDragHelper are not written;
 * - Opened_Database_Activity has no header/children text views, and AppData has no
 *   controlRezerveTable (nothing in the app sets one) for the reservation branch;
 * - BackoffPolicyRetryScheduler, PickFirstLeafLoadBalancer, RetryingNameResolver and
 *   SynchronizationContext.ManagedRunnable are grpc internals the served library keeps private.
 */
internal object ScaleDialogRunnableLibraryBranches {
    /**
     * The branches are tested in order with is, so an object matching more than one type only gets
     * the first matching branch.
     */
    fun run(runnable: Any) {
        if (runnable is ChangeTableFragment) {
            // The dialog cannot be cancelled by back or outside taps, so the user must choose one
            // of the two buttons.
            val dialog = AlertDialog.Builder(runnable.requireContext())
                .setTitle(runnable.getString(R.string.activity_main_connecterr))
                .setMessage(runnable.getString(R.string.connection_error_message))
                .setCancelable(false)
            // OK logs out from this fragment, while "try again" only raises
            // showInternetConnectionDialog so the fragment can show the dialog again on the next
            // failure.
            dialog.setPositiveButton(runnable.getString(R.string.ok)) { _, _ -> runnable.logout() }
            dialog.setNegativeButton(runnable.getString(R.string.tryagain)) { _, _ ->
                runnable.showInternetConnectionDialog = true
            }
            val alert = dialog.create()
            // Showing a dialog on an activity that is finishing or destroyed makes Android throw a
            // window token error, so the dialog is built but only shown while the activity is
            // alive.
            if (!runnable.requireActivity().isFinishing && !runnable.requireActivity().isDestroyed) {
                alert.show()
            }
        } else if (runnable is MergeTableFragment) {
            val dialog = AlertDialog.Builder(runnable.requireContext())
                .setTitle(runnable.getString(R.string.activity_main_connecterr))
                .setMessage(runnable.getString(R.string.connection_error_message))
                .setCancelable(false)
            // Unlike the change-table branch, OK here runs an empty lambda: the dialog just
            // closes, with no logout.
            dialog.setPositiveButton(runnable.getString(R.string.ok)) { _, _ -> }
            dialog.setNegativeButton(runnable.getString(R.string.tryagain)) { _, _ ->
                runnable.showInternetConnectionDialog = true
            }
            val alert = dialog.create()
            if (!runnable.requireActivity().isFinishing && !runnable.requireActivity().isDestroyed) {
                alert.show()
            }
        } else if (runnable is Opened_Database_Activity) {
            // Each header and its column cell end up with the wider of the two widths. For
            // example, a header of 120 and a cell of 90 sets the cell to 120, and a header of 80
            // and a cell of 100 sets the header to 100. childrenTextViews needs at least as many
            // entries as headerTextViews, or the index runs out of range.
            for (i in runnable.headerTextViews.indices) {
                val width = runnable.headerTextViews[i].width
                val childWidth = runnable.childrenTextViews[i]
                    .measuredWidth
                // The header is read through width but the cell through measuredWidth, so the cell
                // must already have been measured for the comparison to hold.
                if (childWidth < width) {
                    runnable.childrenTextViews[i].width = width
                } else {
                    runnable.headerTextViews[i].width = childWidth
                }
            }
        } else if (runnable is RezervationControllerService) {
            // The start and end log lines carry the thread name and time, so a run can be matched
            // up in the log.
            val logger = (runnable as RezervationControllerService).log
            logger.info("" + Thread.currentThread().name + " RezervationControllerService  Start. Time = " + Date())
            val rezervationList = runnable
                .rezervationService.rezervationList
            for (rez in rezervationList) {
                val dif = System.currentTimeMillis()
                // dif holds the current time, not a difference. A reservation whose start has
                // passed is released with false, and one starting within the next 30 minutes is
                // held with true. With the time at 10:00, a 10:20 reservation gives 20 minutes and
                // true, 09:50 gives false, and 11:00 is left alone. A reservation with a null date
                // throws at the !!.
                if (dif > rez.date!!.time) {
                    val controlRezerveTable =
                        AppData.controlRezerveTable
                    // With no controlRezerveTable set, the safe call skips the update, and the
                    // loop still runs through the list.
                    controlRezerveTable?.setRezerveTable(rez, false)
                } else if (rez.date!!.time - dif < 30 * 60 * 1000) {
                    // reservations starting within 30 minutes
                    val controlRezerveTable =
                        AppData.controlRezerveTable
                    controlRezerveTable?.setRezerveTable(rez, true)
                }
            }
            logger.info("" + Thread.currentThread().name + " RezervationControllerService  End. Time = " + Date())
        } else if (runnable is RezervationControllerServiceJobIntent) {
            val rezervationList = (runnable as RezervationControllerServiceJobIntent)
                .rezervationService.rezervationList
            for (rez in rezervationList) {
                System.currentTimeMillis()
                rez.date!!.getTime()
            }
        } else if (runnable is ViewDragHelper) {
            (runnable as ViewDragHelper).setDragState(ViewDragHelper.STATE_IDLE)
        } else if (runnable is BackoffPolicyRetryScheduler) {
            val retryScheduler = runnable as BackoffPolicyRetryScheduler
            // A pending retry is cancelled only if its task has neither started nor been
            // cancelled; then the policy is dropped. The cast to ManagedRunnable throws if the
            // handle holds any other kind of task.
            val future = retryScheduler.scheduledHandle
            if (future != null) {
                val task = future!!.zzb as SynchronizationContext.ManagedRunnable
                if (!task!!.hasStarted && !task!!.isCancelled) {
                    future!!.cancel()
                }
            }
            retryScheduler.policy = null
        } else if (runnable is PickFirstLeafLoadBalancer) {
            (runnable as PickFirstLeafLoadBalancer).requestConnection()
        } else if (runnable is RetryingNameResolver.RetryingListener) {
            // A new AsyncSink3 for the outer resolver is scheduled on its retry scheduler, and the
            // !! throws if that scheduler is null.
            val outer = (runnable as RetryingNameResolver.RetryingListener).outer
            outer.retryScheduler!!.schedule(AsyncSink3(outer, 10))
        }
    }
}
