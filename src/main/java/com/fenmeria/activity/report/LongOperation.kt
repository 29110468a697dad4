/*
 * Runs either report preparation for a ReportFragment or TrueTime setup, chosen by classId, as an
 * AsyncTask: doInBackground runs on a worker thread, while the pre and post steps run on the UI
 * thread. For classId 0, onPreExecute puts a spinner dialog on the fragment, doInBackground copies
 * the fragment's calendar bounds into its date fields, and onPostExecute runs the card jobs and
 * then dismisses the dialog. classId 1 delegates to initTrueTime, and any other id repeats the
 * same setup inline.
 */
package com.fenmeria.activity.report

import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import com.bupos.R
import com.instacart.library.truetime.TrueTime
import com.fenmeria.services.PaymentExpireService
import com.fenmeria.services.PaymentExpireServiceJobIntent
import com.fenmeria.util.Util
import java.io.IOException

/**
 * Shared task: classId 0 prepares the report for the owning fragment,
 * any other classId initialises TrueTime with the owning context.
 */
class LongOperation private constructor(private val owner: Any, private val classId: Int) :
    AsyncTask<Any?, Any?, Any?>() {
    constructor(context: Context, classId: Int) : this(context as Any, classId)

    /**
     * Fragment callers always get classId 0, the report path.
     */
    constructor(fragment: ReportFragment) : this(fragment, 0)

    override fun onPreExecute() {
        when (classId) {
            0 -> {
                val fragment = owner as ReportFragment
                fragment.progressDialog = ProgressDialog(fragment.context)
                fragment.progressDialog!!.setMessage(fragment.getString(R.string.readyreport))
                fragment.progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                fragment.progressDialog!!.show()
                // Made non-cancelable after it is shown, so the spinner stays up until
                // onPostExecute dismisses it.
                fragment.progressDialog!!.setCancelable(false)
            }
            else -> super.onPreExecute()
        }
    }

    override fun doInBackground(vararg params: Any?): Any? {
        when (classId) {
            0 -> {
                val fragment = owner as ReportFragment
                // Both calendars are captured as Date values before the UI-thread step runs the
                // card jobs.
                fragment.dateStart = fragment.beginCalendar.time
                fragment.dateEnd = fragment.endCalendar.time
                return "Executed"
            }
            // The setup's result is always null.
            1 -> return initTrueTime(owner as Context)
            else -> {
                try {
                    val time = TrueTime.INSTANCE
                    time.withSharedPreferencesCache(owner as Context)
                    // The host is assigned while holding the lock of the shared TrueTime instance.
                    synchronized(time) {
                        time._ntpHost = "time.google.com"
                    }
                    time.withLoggingEnabled()
                    time.withConnectionTimeout()
                    // Only an IOException from this chain is caught and recorded; the task returns
                    // null whether or not initialisation succeeded.
                    time.initialize()
                } catch (e: IOException) {
                    PaymentExpireServiceJobIntent.logger.recordException("doInBackground", Util.getErrorMsg(e), e)
                }
                return null
            }
        }
    }

    override fun onProgressUpdate(vararg values: Any?) {
        when (classId) {
            // The report path publishes no progress, so updates are ignored.
            0 -> {}
            else -> super.onProgressUpdate(*values)
        }
    }

    override fun onPostExecute(result: Any?) {
        when (classId) {
            0 -> {
                val fragment = owner as ReportFragment
                // The card jobs are called one after another in this fixed order, card5 first, and
                // the dialog is dismissed only after all six calls return.
                fragment.card5Thread.run()
                fragment.card1Thread.run()
                fragment.card2Thread.run()
                fragment.card3Thread.run()
                fragment.card4Thread.run()
                fragment.card6Thread.run()
                if (fragment.progressDialog != null) {
                    fragment.progressDialog!!.dismiss()
                }
            }
            else -> super.onPostExecute(result)
        }
    }

    companion object {
        // Initialises TrueTime against the NTP host, logging I/O failures
        @JvmStatic
        private fun initTrueTime(context: Context): Any? {
            try {
                val time = TrueTime.INSTANCE
                time.withSharedPreferencesCache(context)
                synchronized(time) {
                    time._ntpHost = "time.google.com"
                }
                time.withLoggingEnabled()
                time.withConnectionTimeout()
                time.initialize()
            } catch (e: IOException) {
                // Records through PaymentExpireService.logger, whereas the inline path records
                // through PaymentExpireServiceJobIntent.logger.
                PaymentExpireService.logger.recordException("doInBackground", Util.getErrorMsg(e), e)
            }
            return null
        }
    }
}
