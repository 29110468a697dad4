package com.fenmeria.services

import android.content.Intent
import androidx.core.app.JobIntentService
import com.fenmeria.activity.report.LongOperation
import com.fenmeria.util.LoggerUtil

/**
 * The licence watch's job form (declared in the manifest with BIND_JOB_SERVICE): each run brings
 * in TrueTime's clock, which the licence dates are compared with (LongOperation's TrueTime branch
 * for this class, which logs its I/O failures here).
 */
class PaymentExpireServiceJobIntent : JobIntentService() {

    override fun onHandleWork(intent: Intent) {
        LongOperation(this, 2).execute()
    }

    companion object {
        @JvmField
        val logger = LoggerUtil(PaymentExpireServiceJobIntent::class.java)
    }
}
