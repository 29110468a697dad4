/*
 * Prepares one selected report for a ReportFragment: a non-cancelable spinner dialog is shown on
 * the UI thread, the fragment's calendar bounds are copied into its date fields on a worker
 * thread, then displayReport draws the chosen report and the dialog is dismissed.
 */
package com.fenmeria.activity.report

import android.app.ProgressDialog
import android.os.AsyncTask
import com.bupos.R

class LongOperationDetail(private val fragment: ReportFragment, private val selectedreport: Int) :
    AsyncTask<Any?, Any?, Any?>() {
    override fun onPreExecute() {
        val context = fragment.context
        fragment.progressDialog = ProgressDialog(context)
        fragment.progressDialog!!.setMessage(fragment.getString(R.string.readyreport))
        fragment.progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        fragment.progressDialog!!.show()
        fragment.progressDialog!!.setCancelable(false)
    }

    override fun doInBackground(vararg params: Any?): Any? {
        fragment.dateStart = fragment.beginCalendar.time
        fragment.dateEnd = fragment.endCalendar.time
        // onPostExecute does not read this returned string.
        return "Executed"
    }

    override fun onProgressUpdate(vararg values: Any?) {}
    override fun onPostExecute(result: Any?) {
        // selectedreport is passed through unchanged from the constructor.
        fragment.displayReport(selectedreport)
        if (fragment.progressDialog != null) {
            fragment.progressDialog!!.dismiss()
        }
    }
}
