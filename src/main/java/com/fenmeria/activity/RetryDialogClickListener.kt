package com.fenmeria.activity

import android.app.AlertDialog
import android.view.View

/**
 * "Try again" of the cloud-check warnings (SplashCloudCheckSnapshotListener): closes the warning
 * and runs the splash cloud check again from its start. code names the warning (0 and 1 the side
 * apps, 2 another master device, 3 data not valid); it is kept for the log only.
 */
class RetryDialogClickListener(
    private val activity: SplashCloudCheckActivity,
    private val deviceID: String,
    private val alertDialog: AlertDialog,
    private val userkey: String,
    private val code: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.log.info("Devon : checkCloudState -> retry $code device $deviceID")
        alertDialog.dismiss()
        activity.recreate()
    }
}
