package com.fenmeria.activity

import android.view.View

/** "Close the app" of the cloud-check warnings: finishes every screen of the app. */
class CloseAppClickListener(private val activity: SplashCloudCheckActivity, private val code: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.log.info("Devon : checkCloudState -> close app $code")
        activity.finishAffinity()
    }
}
