/*
 * Handles every click on the report screen through one listener class, where the integer classId
 * picks the behaviour, so each view gets its own instance built with a fixed id. Ids 1 to 5, and
 * any id outside 0–10, open a report: they log the tap and an analytics event, hide the card grid,
 * show the detail panel, store the report type on the fragment, start LongOperationDetail for it
 * and relabel the column headers. Id 9 reverses those steps, id 0 toggles between list and chart,
 * and the remaining ids export, share, open help pages or forward the click to another button. All
 * state lives on the shared ReportFragment, whose fields this class reads and writes directly.
 */
package com.fenmeria.activity.report

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.res.ResourcesCompat

import com.bupos.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.LoginActivityLambda36
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util

import java.util.Locale
import java.util.concurrent.Executors

import kotlin.math.MathKt

/**
 * Holds no state of its own. classId is fixed at construction, and the fragment must be attached,
 * since several branches call requireContext(), which throws IllegalStateException otherwise.
 */
class ReportFragmentOnClickListener(
    private val fragment: ReportFragment,
    private val classId: Int
) : View.OnClickListener {


    /**
     * Dispatches on classId alone and ignores the clicked view, so a given id does the same thing
     * whichever view the listener is set on.
     */
    override fun onClick(view: View?) {
        when (classId) {
            0 -> {
                ReportFragment.logger.userAction("imgDetail Tiklandi")
                // The tag records the current mode. Any tag other than "List", including null
                // before the first click, falls to the else branch: a null tag becomes "List" and
                // shows layoutlist, and the next click then sees "List" and switches to the chart.
                if (fragment.imgDetail!!.getTag() == "List") {
                    fragment.imgDetail!!.setTag("Chart")
                    fragment.imgDetail!!.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),R.drawable.diagramopen,MathKt.get().getTheme()))
                    // layoutlist and layoutpie are always set as a pair, so exactly one of them is
                    // visible after each click.
                    fragment.layoutlist.visibility = View.GONE
                    fragment.layoutpie.visibility = View.VISIBLE
                } else {
                    fragment.imgDetail!!.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),R.drawable.ic_comment_black_24dp,MathKt.get().getTheme()))
                    fragment.imgDetail!!.setTag("List")
                    fragment.layoutlist.visibility = View.VISIBLE
                    fragment.layoutpie.visibility = View.GONE
                }
            }

            // Opens the date-based report. The "state" flag and the event name go to the analytics
            // log, and the card grid is hidden before the detail panel is shown; on tablet layouts
            // the second card grid is hidden too.
            1 -> {
                ReportFragment.logger.userAction("cardView2 Tıklandı")

                val bundle = Bundle()
                bundle.putBoolean("state", true)
                FirebaseAnalytics.getInstance(fragment.requireContext()).logEvent("report_timeBased", bundle)

                fragment.llCardScreen.visibility = View.GONE

                if (ScreenOrientationManager.isScreenSetForTablet) {
                    fragment.llCardScreen2.visibility = View.GONE
                }

                fragment.llReportDetail.visibility = View.VISIBLE
                // selectedReportType is written before LongOperationDetail starts and is passed to
                // it as its argument, so the loader and any later reader of the field see the same
                // report type.
                fragment.selectedReportType = Constants.ReportTypes.DATE_BASED.type
                LongOperationDetail(fragment, fragment.selectedReportType).execute("")

                // The headers are set after the loader has started; txtvalue1 is set to an empty
                // string, which leaves that header blank for this report.
                fragment.reportTitle.text = LoginActivity.getStringResources().getString(R.string.report2)
                fragment.txtName.text = LoginActivity.getStringResources().getString(R.string.Date)
                fragment.txtvalue1.text = ""
                fragment.txtvalue2.text = LoginActivity.getStringResources().getString(R.string.reportPurchasePrice)
                fragment.txtvalue3.text = LoginActivity.getStringResources().getString(R.string.reportOrderCount)

                // btnBack is made visible only while a detail report is open; the id 9 branch
                // hides it again.
                fragment.btnBack.visibility = View.VISIBLE
            }

            // Opens the critical stock report with the same steps as the date-based branch, but
            // all four headers are filled.
            2 -> {
                ReportFragment.logger.userAction("cardView3 Tıklandı")

                val bundle = Bundle()
                bundle.putBoolean("state", true)
                FirebaseAnalytics.getInstance(fragment.requireContext()).logEvent("report_stock", bundle)
                fragment.llCardScreen.visibility = View.GONE

                if (ScreenOrientationManager.isScreenSetForTablet) {
                    fragment.llCardScreen2.visibility = View.GONE
                }

                fragment.llReportDetail.visibility = View.VISIBLE
                fragment.selectedReportType = Constants.ReportTypes.CRITICAL_STOCK.type
                LongOperationDetail(fragment, fragment.selectedReportType).execute("")
                fragment.reportTitle.text = LoginActivity.getStringResources().getString(R.string.report3)

                fragment.txtName.text = LoginActivity.getStringResources().getString(R.string.reportProductName)
                fragment.txtvalue1.text = LoginActivity.getStringResources().getString(R.string.reportSockNumber)
                fragment.txtvalue2.text = LoginActivity.getStringResources().getString(R.string.reportCriticalStockNumber)
                fragment.txtvalue3.text = LoginActivity.getStringResources().getString(R.string.reportRemainingYuzde)
                fragment.btnBack.visibility = View.VISIBLE
            }

            // Opens the most-sold report with the same sequence; only the analytics event, the
            // report type and the header strings differ.
            3 -> {
                ReportFragment.logger.userAction("cardView4 Tıklandı")
                val bundle = Bundle()
                bundle.putBoolean("state", true)
                FirebaseAnalytics.getInstance(fragment.requireContext()).logEvent("report_mostSales", bundle)
                fragment.llCardScreen.visibility = View.GONE

                if (ScreenOrientationManager.isScreenSetForTablet) {
                    fragment.llCardScreen2.visibility = View.GONE
                }

                fragment.llReportDetail.visibility = View.VISIBLE
                fragment.selectedReportType = Constants.ReportTypes.MOST_SALED.type
                LongOperationDetail(fragment, fragment.selectedReportType).execute("")

                fragment.reportTitle.text = LoginActivity.getStringResources().getString(R.string.report4)
                fragment.txtName.text = LoginActivity.getStringResources().getString(R.string.reportProductName)

                fragment.txtvalue1.text = LoginActivity.getStringResources().getString(R.string.reportUnitPrice)
                fragment.txtvalue2.text = LoginActivity.getStringResources().getString(R.string.yuzde)
                fragment.txtvalue3.text = LoginActivity.getStringResources().getString(R.string.reportPurchaseCount)

                fragment.btnBack.visibility = View.VISIBLE
            }

            // Opens the most-profit report. This is the only branch that writes txtvalue4; the
            // other branches leave whatever text it already holds.
            4 -> {
                ReportFragment.logger.userAction("cardView5 Tıklandı")
                val bundle = Bundle()
                bundle.putBoolean("state", true)
                FirebaseAnalytics.getInstance(fragment.requireContext()).logEvent("report_mostProfit", bundle)
                fragment.llCardScreen.visibility = View.GONE

                if (ScreenOrientationManager.isScreenSetForTablet) {
                    fragment.llCardScreen2.visibility = View.GONE
                }

                fragment.llReportDetail.visibility = View.VISIBLE
                fragment.selectedReportType = Constants.ReportTypes.MOST_PROFIT.type
                LongOperationDetail(fragment, fragment.selectedReportType).execute("")

                fragment.reportTitle.text = LoginActivity.getStringResources().getString(R.string.report5)
                fragment.txtName.text = LoginActivity.getStringResources().getString(R.string.reportProductName)
                fragment.txtvalue1.text = LoginActivity.getStringResources().getString(R.string.reportPurchaseCount)

                fragment.txtvalue2.text = LoginActivity.getStringResources().getString(R.string.yuzde)
                fragment.txtvalue3.text = LoginActivity.getStringResources().getString(R.string.reportPurchasePrice)
                fragment.txtvalue4.text = LoginActivity.getStringResources().getString(R.string.ProductProfit)

                fragment.btnBack.visibility = View.VISIBLE
            }

            // Opens the user-based report with the same sequence and a blank txtvalue1 header.
            5 -> {
                ReportFragment.logger.userAction("cardView6 Tıklandı")
                val bundle = Bundle()
                bundle.putBoolean("state", true)
                FirebaseAnalytics.getInstance(fragment.requireContext()).logEvent("report_userBased", bundle)
                fragment.llCardScreen.visibility = View.GONE

                if (ScreenOrientationManager.isScreenSetForTablet) {
                    fragment.llCardScreen2.visibility = View.GONE
                }

                fragment.llReportDetail.visibility = View.VISIBLE
                fragment.selectedReportType = Constants.ReportTypes.USER_BASED.type
                LongOperationDetail(fragment, fragment.selectedReportType).execute("")

                fragment.reportTitle.text = LoginActivity.getStringResources().getString(R.string.report6)
                fragment.txtName.text = LoginActivity.getStringResources().getString(R.string.reportUserName)
                fragment.txtvalue1.text = ""
                fragment.txtvalue2.text = LoginActivity.getStringResources().getString(R.string.yuzde)
                fragment.txtvalue3.text = LoginActivity.getStringResources().getString(R.string.reportPurchasePrice)

                fragment.btnBack.visibility = View.VISIBLE
            }

            // Forwards the click to ibtnSelectBeginDateTime, so this view runs whatever that
            // button's own click handler does; nothing is logged here.
            6 -> {
                fragment.ibtnSelectBeginDateTime.performClick()

            }

            7 -> {
                ReportFragment.logger.userAction("ibtnExportExcel Tıklandı")

                try {
                    // A non-cancelable progress dialog is shown first. It is then handed, together
                    // with the fragment, to LoginActivityLambda36 with id 26 on a new
                    // single-thread executor, so that work runs off the calling thread.
                    val builder = AlertDialog.Builder(fragment.requireContext())
                    builder.setCancelable(false)

                    val vi: View = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_progress, null)
                    builder.setView(vi)
                    val dialog = builder.create()
                    dialog.show()

                    val executor = Executors.newSingleThreadExecutor()
                    executor.execute(LoginActivityLambda36(26,fragment, dialog))  //export to excel
                    // shutdown() lets the already queued task run to completion but stops the
                    // executor from accepting more, so its thread ends when the task finishes;
                    // each click creates a fresh executor.
                    executor.shutdown()
                } catch (e: Throwable) {
                    // This catch sees only Throwables raised while building the dialog or
                    // submitting the task; anything thrown inside the task runs on the executor
                    // thread and never reaches it.
                    ReportFragment.log.error("ibtnExportExcel error. " + Util.getErrorAndShowMsg(e, fragment.activity))
                }

            }

            8 -> {
                ReportFragment.logger.userAction("fbtnHelpReport Tıklandı")
                val customTabsIntent = CustomTabsIntent.Builder().addDefaultShareMenuItem().setToolbarColor(LoginActivity.getStringResources().getColor(R.color.login_text_color)).setSecondaryToolbarColor(LoginActivity.getStringResources().getColor(R.color.White)).setShowTitle(true).build()
                // set default share option and button color and title
                val langCode = Locale.getDefault().language
                // langCode comes from Locale.getDefault(), for example "tr", and selects the help
                // page. Every URL except the Turkish page on the second site also carries it as
                // the lang query value.
                try {
                    var url = ""

                    // The flavor check compares a fixed string against the two flavor
                    // descriptions. When either matches, the first help site is used; otherwise
                    // the second site is used.
                    if ("buposPlay" == Constants.FlavorType.BUPOS.description || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.description) {
                        if (langCode == "tr") {
                            url = "https://help-two.example/help-center/how-to-view-the-report/?lang=$langCode"
                        } else {
                            url = "https://help-two.example/help-center/how-to-view-the-report/?lang=$langCode"
                        }
                    } else {
                        if (langCode == "tr") {
                            url =
                                "https://help-one.example/tr/help-center/view-report/"
                        } else {
                            url =
                                "https://help-one.example/en-help-center/how-to-view-the-report/?lang=$langCode"
                        }
                    }

                    // launchUrl opens the page in a Custom Tab. If no activity can handle it, the
                    // ActivityNotFoundException is only logged; other exceptions are not caught
                    // here.
                    customTabsIntent.launchUrl(
                        fragment.requireContext(),
                        Uri.parse(url)
                    )
                } catch (e: ActivityNotFoundException) {
                    ReportFragment.log.error(e.message)
                }

            }

            9 -> {
                ReportFragment.logger.userAction("btnBack Tıklandı")
                // The detail panel's visibility at the moment of the tap decides
                // AppData.fragmentPos: 1000 when a report was open, and 5 when the card grid was
                // already showing. The value is set before LongOperation starts.
                if (fragment.llReportDetail.visibility == View.VISIBLE) {
                    AppData.fragmentPos = 1000
                } else {
                    AppData.fragmentPos = 5
                }

                LongOperation(fragment).execute("")
                // After LongOperation starts, the card grid (and the tablet grid) is restored, and
                // both the detail panel and btnBack are hidden, undoing what the report branches
                // did.
                fragment.llCardScreen.visibility = View.VISIBLE

                if (ScreenOrientationManager.isScreenSetForTablet) {
                    fragment.llCardScreen2.visibility = View.VISIBLE
                }

                fragment.llReportDetail.visibility = View.GONE
                fragment.btnBack.visibility = View.GONE

            }

            10 -> {
                ReportFragment.logger.userAction("ibtnShare Tıklandı")
                try {
                    // The dialog is stored on the fragment, so it stays reachable after this
                    // method returns while ShareReportThread runs. Cancelable is turned off only
                    // after show().
                    fragment.progressDialog = ProgressDialog( fragment.context)
                    fragment.progressDialog!!.setMessage(LoginActivity.getStringResources().getString(R.string.readyreport))
                    fragment.progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                    fragment.progressDialog!!.show()
                    fragment.progressDialog!!.setCancelable(false)
                    // ShareReportThread starts only after the dialog is showing, on a plain thread
                    // created for each click.
                    val bitmapThread = ShareReportThread(fragment)
                    bitmapThread.start()
                } catch (e: Throwable) {
                    ReportFragment.log.info("ReportFragment-> ibtnShare.setOnClickListener Error -> " + e.cause)
                    // The full exception is recorded through Util.getErrorMsg(e) under the label
                    // "onCreateView".
                    ReportFragment.logger.recordException("onCreateView", Util.getErrorMsg(e), e)
                }

            }

            else -> {
                // Any classId not listed above, including negative values and values above 10,
                // opens the payment types report with the same steps as the other report branches.
                ReportFragment.logger.userAction("cardView1 Tıklandı")
                val bundle = Bundle()
                bundle.putBoolean("state", true)
                FirebaseAnalytics.getInstance(fragment.requireContext()).logEvent("report_payment", bundle)
                fragment.llCardScreen.visibility = View.GONE

                if (ScreenOrientationManager.isScreenSetForTablet) {
                    fragment.llCardScreen2.visibility = View.GONE
                }
                fragment.llReportDetail.visibility = View.VISIBLE
                fragment.selectedReportType = Constants.ReportTypes.PAYMENT_TYPES.type
                LongOperationDetail(fragment, fragment.selectedReportType).execute("")

                fragment.reportTitle.text = LoginActivity.getStringResources().getString(R.string.report1)
                fragment.txtName.text = LoginActivity.getStringResources().getString(R.string.paymenType)
                fragment.txtvalue1.text = ""
                fragment.txtvalue2.text = LoginActivity.getStringResources().getString(R.string.yuzde)
                fragment.txtvalue3.text = LoginActivity.getStringResources().getString(R.string.paymentPrice)
                fragment.btnBack.visibility = View.VISIBLE
            }

        }
    }
}
