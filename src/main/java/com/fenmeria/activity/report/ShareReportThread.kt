/*
 * Builds a spreadsheet of the orders in the fragment's begin to end range on a background thread
 * and offers it through the system share sheet. run loads the orders, posts them to the UI thread
 * to replace the fragment's orderList, and passes the same list to ReportServiceImpl to write the
 * file. It then sends message 1 to the fragment's handler whatever the outcome. Only when a file
 * was produced and the fragment still has an activity does it build an ACTION_SEND intent, with
 * subject and text chosen by flavor constants, start a chooser and log a report_share analytics
 * event.
 */
package com.fenmeria.activity.report

import android.content.Intent
import android.os.Bundle
import androidx.core.content.FileProvider
import com.bupos.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.fenmeria.activity.LoginActivity
import com.fenmeria.dao.ReportCloudTableDaoImpl
import com.fenmeria.model.Constants
import com.fenmeria.model.ReposException
import com.fenmeria.services.ReportServiceImpl
import com.fenmeria.util.Util
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat

/**
 * A Thread subclass, so the caller runs it with start() and the DAO and file work stay off the
 * starting thread.
 */
class ShareReportThread(private val owner: ReportFragment) : Thread() {
    override fun run() {
        // Kept local because SimpleDateFormat is not thread-safe. "HH" counts hours 0 to 23, so
        // the range's start at midnight prints as 00. The trailing space lands before " - " and
        // ")" in the subject.
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ")
        // Stays null when a ReposException cuts loading or writing short, and then the share step
        // below is skipped.
        var reportFile: File? = null
        try {
            // throws when the fragment is no longer attached
            owner.requireContext()
            // the orders of the report's range
            val orders = ReportCloudTableDaoImpl.getOrdersByDate(owner.beginCalendar.time, owner.endCalendar.time)
            // orderList is changed only on the UI thread. Because the block is posted from this
            // thread, it may run after createExcelReportFile has started.
            owner.requireActivity().runOnUiThread {
                owner.orderList.clear()
                owner.orderList.addAll(orders)
            }
            // The cast needs owner.reportService to be a ReportServiceImpl; otherwise it throws
            // ClassCastException, which the catch below does not handle.
            reportFile = (owner.reportService as ReportServiceImpl).createExcelReportFile(orders, owner.beginCalendar, owner.endCalendar)
        } catch (re: ReposException) {
            // Only ReposException is caught. It is recorded under the tag onCreateView, and run
            // continues with reportFile left null.
            ReportFragment.logger.recordException("onCreateView", Util.getErrorMsg(re), re)
        }
        // Sent on every path that reaches this line, after success or a ReposException, and before
        // any share intent is built.
        owner.handler.sendEmptyMessage(1)
        // The activity check guards the requireActivity and requireContext calls below, which
        // throw if the fragment has been detached in the meantime.
        if (reportFile != null && owner.activity != null) {
            // The authority must match a FileProvider declared in the manifest, and the file must
            // sit in a path that provider exposes; otherwise getUriForFile throws
            // IllegalArgumentException.
            val uri = FileProvider.getUriForFile(
                owner.requireActivity(),
                "com.bupos.provider", reportFile
            )
            val intent = Intent()
            // Both checks compare a flavor description with the same literal. A match selects the
            // report10 and report12 strings; otherwise report11 and report13 are used.
            if (Constants.FlavorType.REPOS_PLAY_STORE.description == "buposPlay" || Constants.FlavorType.REPOS.description == "buposPlay") {
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    LoginActivity.stringResources.getString(R.string.app_name) + " " + LoginActivity.stringResources.getString(
                        R.string.report10
                    ) + " (" + dateFormat.format(owner.beginCalendar.getTime()) + " - " + dateFormat.format(
                        owner.endCalendar.getTime()
                    ) + ")"
                )
                intent.putExtra(Intent.EXTRA_TEXT, LoginActivity.stringResources.getString(R.string.report12))
            } else {
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    LoginActivity.stringResources.getString(R.string.app_name) + " " + LoginActivity.stringResources.getString(
                        R.string.report11
                    ) + " (" + dateFormat.format(owner.beginCalendar.getTime()) + " - " + dateFormat.format(
                        owner.endCalendar.getTime()
                    ) + ")"
                )
                intent.putExtra(Intent.EXTRA_TEXT, LoginActivity.stringResources.getString(R.string.report13))
            }
            ReportFragment.log.info("ReportFragment-> ibtnShare.setOnClickListener Share Options Showing")
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.action = Intent.ACTION_SEND
            // The standard OOXML spreadsheet MIME type, so the chooser offers apps that accept
            // xlsx files.
            intent.type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            owner.startActivity(Intent.createChooser(intent, LoginActivity.stringResources.getString(R.string.report14)))
            val bundle = Bundle()
            bundle.putBoolean("state", true)
            // Logged after the chooser is started, so it records that the share sheet opened, not
            // that a target was chosen.
            FirebaseAnalytics.getInstance(owner.requireContext()).logEvent("report_share", bundle)
        }
    }
}
